package oracle.javatools.parser;

import oracle.javatools.buffer.ReadTextBuffer;

/** A lexer: reads the tokens of a text buffer one by one, from a position. */
public interface Lexer {
  void setTextBuffer(ReadTextBuffer buffer);

  void setPosition(int offset);

  /** Reads the next token into token (when given) and returns its code; 0 at the end of the text. */
  int lex(LexerToken token);

  void backup();
}

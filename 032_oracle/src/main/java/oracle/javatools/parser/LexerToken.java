package oracle.javatools.parser;

/** A token a {@link Lexer} read: its code and its range of the text (the end exclusive). */
public interface LexerToken {
  int getToken();

  int getStartOffset();

  int getEndOffset();
}

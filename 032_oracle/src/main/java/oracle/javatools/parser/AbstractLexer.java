/*
 * Holds the buffer and the offset that a lexer reads from. Concrete subclasses still implement lex
 * and backup, reading textBuffer from currentPos. DefaultLexerToken is a plain mutable token whose
 * code and offsets a lexer sets.
 */
package oracle.javatools.parser;

import oracle.javatools.buffer.ReadTextBuffer;

/** A lexer over a text buffer, reading from its current position. */
public abstract class AbstractLexer implements Lexer {
  protected ReadTextBuffer textBuffer;
  protected int currentPos;

  public void setTextBuffer(ReadTextBuffer buffer) {
    textBuffer = buffer;
  }

  /**
   * Only stores the offset; nothing is read or checked here, so a negative or out-of-range offset
   * is kept as given.
   */
  public void setPosition(int offset) {
    currentPos = offset;
  }

  /** The token a lexer fills. */
  public static class DefaultLexerToken implements LexerToken {
    private int token;
    private int startOffset;
    private int endOffset;

    public int getToken() {
      return token;
    }

    public void setToken(int token) {
      this.token = token;
    }

    public int getStartOffset() {
      return startOffset;
    }

    public void setStartOffset(int offset) {
      startOffset = offset;
    }

    public int getEndOffset() {
      return endOffset;
    }

    public void setEndOffset(int offset) {
      endOffset = offset;
    }
  }
}

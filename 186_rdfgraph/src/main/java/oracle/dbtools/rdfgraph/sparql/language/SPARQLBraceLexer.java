/*
 * Scans text for brackets only, so brace matching ignores brackets inside quoted literals or #
 * comments. Each lex call resumes at currentPos and skips other characters. It returns 80 for '(',
 * 92 for ')', 78 for '[' or '{', and 91 for ']' or '}', each with a one-character span;
 * SPARQLBraceProvider recognises these codes. Reaching the end of the text yields 0 with an empty
 * span at the buffer length.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.LexerToken;
import oracle.javatools.parser.plsql.SqlTokens;

public class SPARQLBraceLexer
  extends AbstractLexer
  implements SqlTokens
{
  protected int startOffset = -1;
  protected int endOffset = -1;
  protected int lastToken;

  public SPARQLBraceLexer() {
    setTextBuffer(null);
    setPosition(0);
  }

  public int lex(LexerToken lexerToken)
  {
    lastToken = 0;
    // The loop has no length check: it ends when a getChar past the end raises
    // IndexOutOfBoundsException, which the catch turns into end of text.
    try
    {
      while (true)
      {
        // startOffset is taken before the read, so for the text a(b scanned from 0, the '(' gets
        // the span 1..2.
        startOffset = currentPos;
        char ch = textBuffer.getChar(currentPos++);
        switch (ch)
        {
        case '\'':
          skipSingleQuoteLiteral();
          break;
        case '"':
          skipDoubleQuoteLiteral();
          break;
        case '(':
          lastToken = 80;
          break;
        case ')':
          lastToken = 92;
          break;
        case '[':
          lastToken = 78;
          break;
        case '{':
          lastToken = 78;
          break;
        case '}':
          lastToken = 91;
          break;
        case ']':
          lastToken = 91;
          break;
        case '#':
          skipSingleLineComment();
          // continue re-enters the scan at the line break, which the next pass reads as an
          // ordinary character.
          continue;
        }
        if (lastToken != 0) {
          break;
        }
      }
 
    } catch (IndexOutOfBoundsException iobe) {
      currentPos = textBuffer.getLength();
      if (lastToken == 0)
        startOffset = currentPos;
    }

    endOffset = currentPos;
    return fillLexerToken(lexerToken);
  }

  private int fillLexerToken(LexerToken token) {
    if (token == null) {
      return lastToken;
    }
    DefaultLexerToken t = (DefaultLexerToken)token;
    t.setToken(lastToken);
    t.setStartOffset(startOffset);
    t.setEndOffset(endOffset);

    return lastToken;
  }

  public void backup()
  {
  }

  private void skipSingleLineComment() {
    while (true) {
      char ch = textBuffer.getChar(currentPos);
      switch (ch)
      {
      case '\n':
      case '\r':
        return;
      default:
        currentPos++;
        break;
      }
    }
  }

  private void skipDoubleQuoteLiteral() {
    while (true) {
      char ch = textBuffer.getChar(currentPos++);
      switch (ch)
      {
      // A doubled quote stays inside the literal: in "a""b" the middle pair is consumed and
      // scanning goes on; an unterminated literal runs to the end of the text.
      case '"':
        if (textBuffer.getChar(currentPos) != '"') {
          return;
        }
        currentPos++;
        break;
      }
    }
  }
  
    /**
     * Applies the same doubled-quote rule to single-quoted literals.
     */
    private void skipSingleQuoteLiteral() {
    while (true) {
      char ch = textBuffer.getChar(currentPos++);
      switch (ch)
      {
      case '\'':
        if (textBuffer.getChar(currentPos) != '\'') {
          return;
        }
        currentPos++;
        break;
      }
    }
  }
}

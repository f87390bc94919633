/* Stand-in for the IDE platform's AbstractBraceProvider: a language's brace provider over a lexer
   that reads its braces (tokens of brace codes, paired by their text as its brace helper says). */
package oracle.javatools.editor.language;

import java.util.ArrayDeque;
import java.util.Deque;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.generic.BraceHelper;

public abstract class AbstractBraceProvider implements BraceProvider {
  protected abstract TextBuffer getTextBuffer();

  protected abstract BraceHelper getBraceHelper();

  protected abstract Lexer getLexer();

  protected abstract boolean isBraceToken(int token);

  protected abstract String getBraceCharacters();

  /** Reads the braces from the text's start, each closing one paired with the innermost open one when that opens its pair. */
  public int findMatchingBrace(int offset) {
    TextBuffer buffer = getTextBuffer();
    if (offset < 0 || offset >= buffer.getLength() || getBraceCharacters().indexOf(buffer.getChar(offset)) < 0) {
      return -1;
    }
    Lexer lexer = getLexer();
    lexer.setTextBuffer(buffer);
    lexer.setPosition(0);
    Deque<int[]> open = new ArrayDeque<>();
    AbstractLexer.DefaultLexerToken t = new AbstractLexer.DefaultLexerToken();
    for (int token; (token = lexer.lex(t)) != 0;) {
      int at = t.getStartOffset();
      String brace = isBraceToken(token) ? buffer.getString(at, t.getEndOffset() - at) : null;
      if (brace != null && getBraceHelper().isOpening(brace)) {
        open.push(new int[] {at, t.getEndOffset()});
      } else if (brace != null && !open.isEmpty() && brace.equals(getBraceHelper().getMatch(buffer.getString(open.peek()[0], open.peek()[1] - open.peek()[0])))) {
        int start = open.pop()[0];
        if (start == offset || at == offset) {
          return start == offset ? at : start;
        }
      }
    }
    return -1;
  }
}

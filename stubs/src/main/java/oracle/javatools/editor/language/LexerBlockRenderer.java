/* Stand-in for the IDE platform's LexerBlockRenderer: styles a block by the tokens its lexer reads
   from the start of the text (kept until the text changes), each token in the style its code maps to. */
package oracle.javatools.editor.language;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.Lexer;

public abstract class LexerBlockRenderer implements BlockRenderer {
  private final TextBuffer textBuffer;
  private String lexed;
  private final List<int[]> tokens = new ArrayList<>();

  protected LexerBlockRenderer(TextBuffer textBuffer) {
    this.textBuffer = textBuffer;
  }

  protected abstract Lexer createLexer();

  protected abstract String mapTokenToStyleName(int token);

  public synchronized void renderBlock(int start, int end, StyledFragmentsList list) {
    String text = textBuffer.getString();
    if (!text.equals(lexed)) {
      tokens.clear();
      Lexer lexer = createLexer();
      lexer.setTextBuffer(textBuffer);
      AbstractLexer.DefaultLexerToken token = new AbstractLexer.DefaultLexerToken();
      while (lexer.lex(token) != 0) {
        tokens.add(new int[] { token.getToken(), token.getStartOffset(), token.getEndOffset() });
      }
      lexed = text;
    }
    for (int[] t : tokens) {
      if (t[1] < end && t[2] > start) {
        list.add(mapTokenToStyleName(t[0]), Math.max(start, t[1]), Math.min(end, t[2]));
      }
    }
  }
}

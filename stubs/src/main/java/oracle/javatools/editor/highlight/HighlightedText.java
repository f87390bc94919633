/* Stand-in for the IDE platform's HighlightedText: a highlighted range of an editor's text. */
package oracle.javatools.editor.highlight;

public class HighlightedText {
  final Object tag;
  private final int start;
  private final int end;
  private final HighlightStyle style;

  HighlightedText(Object tag, HighlightStyle style, int start, int end) {
    this.tag = tag;
    this.style = style;
    this.start = start;
    this.end = end;
  }

  public int getStartOffset() { return start; }
  public int getEndOffset() { return end; }
  public HighlightStyle getStyle() { return style; }
}

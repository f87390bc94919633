/* Stand-in for the IDE platform's HighlightLayer: highlights of an editor pane's text (drawn in
   their style's background color, or a style of an underline color only as a wavy underline) that
   are added and removed together. */
package oracle.javatools.editor.highlight;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class HighlightLayer {
  private final JTextComponent pane;
  private final List<HighlightedText> texts = new ArrayList<>();

  public HighlightLayer(JTextComponent pane) {
    this.pane = pane;
  }

  public synchronized HighlightedText addHighlight(HighlightStyle style, int start, int end) {
    Color c = style == null || style.getBackground() == null ? new Color(0xff, 0xf0, 0xa0) : style.getBackground();
    try {
      Highlighter.HighlightPainter painter = style != null && style.getBackground() == null && style.getUnderlineColor() != null
          ? underline(style.getUnderlineColor()) : new DefaultHighlighter.DefaultHighlightPainter(c);
      Object tag = pane.getHighlighter().addHighlight(start, end, painter);
      HighlightedText t = new HighlightedText(tag, style, start, end);
      texts.add(t);
      return t;
    } catch (BadLocationException e) {
      return null;
    }
  }

  public synchronized void removeHighlight(HighlightedText text) {
    if (text != null && texts.remove(text)) {
      pane.getHighlighter().removeHighlight(text.tag);
    }
  }

  public synchronized void removeAllHighlights() {
    Highlighter h = pane.getHighlighter();
    for (HighlightedText t : texts) {
      h.removeHighlight(t.tag);
    }
    texts.clear();
  }

  /** A wavy line under the text, to the end of its first line. */
  private static Highlighter.HighlightPainter underline(Color color) {
    return (g, p0, p1, bounds, c) -> {
      try {
        java.awt.Rectangle a = c.modelToView2D(p0).getBounds();
        java.awt.Rectangle b = c.modelToView2D(p1).getBounds();
        int end = b.y == a.y ? b.x : bounds.getBounds().x + bounds.getBounds().width;
        int y = a.y + a.height - 1;
        g.setColor(color);
        for (int x = a.x; x < end; x += 4) {
          g.drawLine(x, y, x + 2, y - 2);
          g.drawLine(x + 2, y - 2, x + 4, y);
        }
      } catch (BadLocationException e) {
        // the range left the text
      }
    };
  }
}

/* Stand-in for the IDE platform's HighlightLayer: highlights of an editor pane's text (drawn in
   their style's background color) that are added and removed together. */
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
      Object tag = pane.getHighlighter().addHighlight(start, end, new DefaultHighlighter.DefaultHighlightPainter(c));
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
}

/* Stand-in for the IDE platform's LineHighlightPlugin: highlights the caret's line. */
package oracle.javatools.editor.plugins;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import oracle.javatools.editor.BasicEditorPane;

public class LineHighlightPlugin {
  private static final Color LINE = new Color(232, 242, 254);

  /** Keeps a highlight on the caret's line of the pane. */
  public void install(BasicEditorPane pane) {
    try {
      pane.getHighlighter().addHighlight(0, 0, new Highlighter.HighlightPainter() {
        public void paint(Graphics g, int p0, int p1, java.awt.Shape bounds, JTextComponent c) {
          try {
            Rectangle r = c.modelToView2D(c.getCaretPosition()).getBounds();
            g.setColor(LINE);
            g.fillRect(0, r.y, c.getWidth(), r.height);
          } catch (BadLocationException e) {
            // no caret line to show
          }
        }
      });
      pane.addCaretListener(e -> pane.repaint());
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }
}

/* Stand-in for the IDE platform's JMultiLineLabel: read-only wrapped text that looks like a label. */
package oracle.ide.controls;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class JMultiLineLabel extends JTextArea {
  public JMultiLineLabel() {
    this("");
  }

  public JMultiLineLabel(String text) {
    super(text);
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
    setFont(UIManager.getFont("Label.font"));
    setBorder(null);
  }

  /** Shows at most that many lines before the text is cut. */
  public void setMaximumRows(int rows) {
    setRows(Math.min(rows, Math.max(1, getLineCount())));
  }

  /**
   * The size of the text wrapped at the label's width; before it is laid out, at its columns' width
   * (a dialog sized it to the unwrapped lines, and the wrapped ones pushed its buttons out of sight).
   */
  @Override
  public java.awt.Dimension getPreferredSize() {
    if (getLineWrap() && getColumns() > 0 && getWidth() == 0) {
      setSize(getColumns() * getColumnWidth(), Short.MAX_VALUE);
    }
    return super.getPreferredSize();
  }

  /** The width to height the label prefers when it wraps (width = ratio * height). */
  public void setPreferredAspectRatio(float ratio) {
    java.awt.FontMetrics fm = getFontMetrics(getFont());
    int h = fm.getHeight() * Math.max(1, getRows());
    setColumns(Math.max(20, (int) (ratio * h) / Math.max(1, fm.charWidth('m'))));
  }
}

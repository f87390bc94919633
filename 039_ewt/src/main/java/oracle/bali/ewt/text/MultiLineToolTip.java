/*
 * MultiLineToolTip wraps its tip text at the fixed `MAXIMUM_WIDTH`, whatever size it is given.
 * `getPreferredSize` and `paint` share `_lines`, so they see the same lines. `paint` does all
 * drawing itself: background, then border, then text, with each line shifted right by `_GAP`.
 */
package oracle.bali.ewt.text;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JToolTip;

/**
 * A tool tip whose tip text is broken into lines by a word wrapper, no
 * wider than <tt>MAXIMUM_WIDTH</tt> pixels.
 */
public class MultiLineToolTip extends JToolTip
{
  public static final int MAXIMUM_WIDTH = 400;

  public MultiLineToolTip()
  {
    _wrapper = WordWrapper.getTextWrapper();
  }

  public void setTextWrapper(WordWrapper wrapper)
  {
    _wrapper = wrapper;
    revalidate();
  }

  public WordWrapper getTextWrapper()
  {
    return _wrapper;
  }

  @Override
  public Dimension getPreferredSize()
  {
    FontMetrics metrics = getFontMetrics(getFont());
    Insets insets = getInsets();
    String[] lines = _lines(metrics);

    int width = 0;
    for (String line : lines)
      width = Math.max(width, metrics.stringWidth(line));

    // The preferred width is the widest line plus the insets plus a `_GAP` on each side. A
    // 200-pixel line with 1-pixel insets gives 200 + 2 + 6 = 208.
    return new Dimension(width + insets.left + insets.right + 2 * _GAP,
                         lines.length * metrics.getHeight() +
                         insets.top + insets.bottom);
  }

  @Override
  public void paint(Graphics g)
  {
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    paintBorder(g);

    g.setFont(getFont());
    g.setColor(getForeground());

    FontMetrics metrics = g.getFontMetrics();
    Insets insets = getInsets();
    int y = insets.top + metrics.getAscent();

    for (String line : _lines(metrics))
    {
      g.drawString(line, insets.left + _GAP, y);
      y += metrics.getHeight();
    }
  }

  private String[] _lines(FontMetrics metrics)
  {
    String text = getTipText();
    if (text == null || text.isEmpty())
      return new String[0];
    if (_wrapper == null)
      return text.split("\r?\n");
    // Only the text is held to 400 pixels; the gap and insets are added outside it, so the tip can
    // be wider.
    return _wrapper.wrapText(text, metrics, MAXIMUM_WIDTH);
  }

  /**
   * These are the pixels of padding between the insets and the text on each side.
   */
  private static final int _GAP = 3;

  private WordWrapper _wrapper;
}

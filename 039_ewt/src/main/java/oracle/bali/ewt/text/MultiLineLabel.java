/*
 * MultiLineLabel splits its text into lines through `_lines`, and both sizing and painting use
 * that method, so the measured lines and the drawn lines match for the same width.
 * `getPreferredSize` wraps at the current inner width once the label has been laid out, and at
 * `PREFERRED_WIDTH` before that. `paintComponent` then draws the lines downward from the top
 * inset. `setText` and `setTextWrapper` call revalidate and repaint, so the layout asks for a new
 * size.
 */
package oracle.bali.ewt.text;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A read-only label whose text is broken into lines by a word wrapper to
 * fit the label's width.
 * <p>
 * Its preferred size wraps the text at <tt>PREFERRED_WIDTH</tt> pixels (or
 * at the text's own width when that is less); once laid out it wraps at the
 * width it got.
 */
public class MultiLineLabel extends JComponent
{
  public static final int PREFERRED_WIDTH = 400;

  public MultiLineLabel()
  {
    this(null);
  }

  public MultiLineLabel(String text)
  {
    this(WordWrapper.getTextWrapper(), text);
  }

  public MultiLineLabel(WordWrapper wrapper, String text)
  {
    _wrapper = wrapper;
    _text = text;
    setFont(UIManager.getFont("Label.font"));
    setForeground(UIManager.getColor("Label.foreground"));
  }

  public void setText(String text)
  {
    String old = _text;
    _text = text;
    firePropertyChange("text", old, text);
    revalidate();
    repaint();
  }

  public String getText()
  {
    return _text;
  }

  public void setTextWrapper(WordWrapper wrapper)
  {
    _wrapper = wrapper;
    revalidate();
    repaint();
  }

  public WordWrapper getTextWrapper()
  {
    return _wrapper;
  }

  @Override
  public Dimension getPreferredSize()
  {
    if (isPreferredSizeSet())
      return super.getPreferredSize();

    FontMetrics metrics = getFontMetrics(getFont());
    Insets insets = getInsets();
    // The inner width excludes the left and right insets, so a 300-pixel label with 5-pixel insets
    // wraps at 290. Before layout the width is 0, so the text wraps at 400 and the insets are not
    // subtracted.
    int width = (getWidth() > 0) ? getWidth() - insets.left - insets.right
                                 : PREFERRED_WIDTH;
    String[] lines = _lines(metrics, width);

    // The width is that of the widest wrapped line, not the wrap width, so short text yields a
    // narrow label; lines of 120 and 80 pixels give 120 plus insets.
    int textWidth = 0;
    for (String line : lines)
      textWidth = Math.max(textWidth, metrics.stringWidth(line));

    return new Dimension(textWidth + insets.left + insets.right,
                         lines.length * metrics.getHeight() +
                         insets.top + insets.bottom);
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    if (isOpaque())
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }

    g.setFont(getFont());
    g.setColor(isEnabled() ? getForeground()
                           : UIManager.getColor("Label.disabledForeground"));

    FontMetrics metrics = g.getFontMetrics();
    Insets insets = getInsets();
    // The first baseline lies one ascent below the top inset; each later line is one font height
    // lower.
    int y = insets.top + metrics.getAscent();

    for (String line : _lines(metrics, getWidth() - insets.left - insets.right))
    {
      g.drawString(line, insets.left, y);
      y += metrics.getHeight();
    }
  }

  private String[] _lines(FontMetrics metrics, int width)
  {
    // Null or empty text yields zero lines, so the preferred size is just the insets and nothing
    // is drawn.
    if (_text == null || _text.isEmpty())
      return new String[0];
    // Without a wrapper the width is ignored, and the text breaks only at line feeds.
    if (_wrapper == null)
      return _text.split("\r?\n");
    return _wrapper.wrapText(_text, metrics, width);
  }

  private WordWrapper _wrapper;
  private String      _text;
}

package oracle.bali.ewt.text;

import java.awt.FontMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks text into lines that fit a width, at word boundaries.
 * <p>
 * A line feed always ends a line. Within a paragraph, words (separated by
 * spaces) are put on a line while they fit; the spaces where a line breaks
 * are dropped. A word wider than the whole width is broken between
 * characters.
 */
public class WordWrapper
{
  /**
   * Returns the shared word wrapper.
   */
  public static WordWrapper getTextWrapper()
  {
    return _sInstance;
  }

  protected WordWrapper()
  {
  }

  /**
   * Returns the lines of <tt>text</tt> as drawn with <tt>metrics</tt> in
   * <tt>width</tt> pixels; a width of zero or less breaks at line feeds only.
   */
  public String[] wrapText(String text, FontMetrics metrics, int width)
  {
    List<String> lines = new ArrayList<String>();

    if (text == null)
      return new String[0];

    for (String paragraph : text.split("\r?\n", -1))
    {
      if (width <= 0)
        lines.add(paragraph);
      else
        _wrapParagraph(paragraph, metrics, width, lines);
    }

    return lines.toArray(new String[lines.size()]);
  }

  private void _wrapParagraph(
    String       paragraph,
    FontMetrics  metrics,
    int          width,
    List<String> lines)
  {
    int length = paragraph.length();
    int start = 0;

    do
    {
      // the end of the longest run from start that fits
      int fit = start;
      while (fit < length &&
             metrics.stringWidth(paragraph.substring(start, fit + 1)) <= width)
        fit++;

      if (fit >= length)
      {
        lines.add(paragraph.substring(start));
        return;
      }

      // break after the last space of the run, else inside the word
      int end = paragraph.lastIndexOf(' ', fit);
      if (end <= start || paragraph.substring(start, end).trim().isEmpty())
        end = Math.max(fit, start + 1);

      lines.add(_trimEnd(paragraph.substring(start, end)));

      start = end;
      while (start < length && paragraph.charAt(start) == ' ')
        start++;
    }
    while (start < length);
  }

  private static String _trimEnd(String s)
  {
    int end = s.length();
    while (end > 0 && s.charAt(end - 1) == ' ')
      end--;
    return s.substring(0, end);
  }

  private static final WordWrapper _sInstance = new WordWrapper();
}

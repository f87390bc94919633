/*
 * Checks WordWrapper's line breaking against widths counted in characters of a 12-point monospaced
 * font. The metrics come from an off-screen image's graphics, so no display is needed. metrics()
 * fills _metrics and _char once before all tests, and each test wraps one string and compares the
 * resulting lines.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import oracle.bali.ewt.text.WordWrapper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The line breaking of the wrapping labels and tool tips (headless: the
 * metrics come from an off-screen image).
 */
class WordWrapperTest
{
  @BeforeAll
  static void metrics()
  {
    Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
    _metrics = g.getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    g.dispose();
    // The width of 'm' is taken as the width of every character in the monospaced font, so a width
    // of n * _char holds n characters.
    _char = _metrics.charWidth('m');
  }

  @Test
  void breaksBetweenWordsAndDropsTheSpacesAtTheBreak()
  {
    // "one two" is 7 characters and adding " three" makes 13, which is over 9. The line breaks
    // there, and both spaces at the break are dropped.
    String[] lines = WordWrapper.getTextWrapper().wrapText("one two  three", _metrics, 9 * _char);
    assertArrayEquals(new String[] { "one two", "three" }, lines);
  }

  @Test
  void lineFeedAlwaysEndsALineAndKeepsEmptyLines()
  {
    String[] lines = WordWrapper.getTextWrapper().wrapText("a\n\nb", _metrics, 40 * _char);
    assertArrayEquals(new String[] { "a", "", "b" }, lines);
  }

  @Test
  void wordWiderThanTheWidthIsBrokenBetweenCharacters()
  {
    // At 4 characters a line, the 10-letter word splits into 4, 4 and 2, and each line's measured
    // width is checked to fit.
    String[] lines = WordWrapper.getTextWrapper().wrapText("abcdefghij", _metrics, 4 * _char);
    assertArrayEquals(new String[] { "abcd", "efgh", "ij" }, lines);
    for (String line : lines)
      assertTrue(_metrics.stringWidth(line) <= 4 * _char);
  }

  @Test
  void noWidthBreaksAtLineFeedsOnly()
  {
    // A width of 0 turns off breaking by width, so only the line feed splits the text.
    String[] lines = WordWrapper.getTextWrapper().wrapText("a b c\nd", _metrics, 0);
    assertArrayEquals(new String[] { "a b c", "d" }, lines);
  }

  /**
   * Set once in metrics() and shared read-only by every test.
   */
  private static FontMetrics _metrics;
  private static int _char;
}

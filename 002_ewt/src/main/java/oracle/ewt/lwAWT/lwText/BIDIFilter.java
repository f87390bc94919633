/*
 * Maps between the logical order of a value string and its bidirectional display order, using a
 * BIDIText built from the string, the base direction and the locale. Every mapping method first
 * calls convertString, which caches the BIDIText and display text and rebuilds them only when the
 * string changes; the other methods then read that shared state. setReadingDirection clears the
 * cached string so the next call rebuilds with the new direction. Directions are 1 for
 * left-to-right and 2 for right-to-left, and any other value is rejected.
 */
package oracle.ewt.lwAWT.lwText;

import java.util.Locale;
import java.util.Vector;

import oracle.ewt.lwAWT.lwText.displayFilter.DisplayStringFilter;
import oracle.ewt.lwAWT.lwText.displayFilter.Range;
import oracle.ewt.util.BIDIText;

class BIDIFilter implements DisplayStringFilter
{

  // Reading directions: 1 is left-to-right, 2 is right-to-left
  public BIDIFilter(int baseDirection,
                    Locale locale)
  {
    if (baseDirection != 1 && baseDirection != 2)
    {
      throw new IllegalArgumentException("Invalid reading order value");
    }

    _baseDirection = baseDirection;
    _locale      = locale;
    _displayText = null;
  }


  public int displayIndexToValueIndex(String valueString, int displayIndex)
  {
    if (valueString == null)
    {
      return 0;
    }
    else
    {
      convertString(valueString);

      int[] visualOrder = _bt.getVisualOrder();

      int displayLength = visualOrder.length;

      if (displayLength == 0)
      {
        return 0;
      }

      // Indexes past the display end map to the logical length, or to BIDIText's rightmost index
      // in a right-to-left base. Negative indexes mirror this, giving the logical length in
      // right-to-left and the leftmost index otherwise.
      if (displayIndex > displayLength - 1)
      {
        if (2 == _bt.getBaseDirection())
        {
          return _bt.getRightmostIndex();
        }

        return _bt.getLogicalLength();
      }
      else if (displayIndex < 0)
      {
        if (2 == _bt.getBaseDirection())
        {
          return _bt.getLogicalLength();
        }

        return _bt.getLeftmostIndex();
      }

      return visualOrder[displayIndex];
    }
  }

  /*
   * Maps a logical index to a display index.  The direction of the
   * character at the index, and whether it is a digit, decides on which
   * side of that character the caret ends up.
   */
  public int valueIndexToDisplayIndex(String valueString, int logicalIndex)
  {
    boolean carryLeft  = false;

    if (valueString == null)
    {
      return 0;
    }

    convertString(valueString);

    int[] logicalOrder = _bt.getLogicalOrder();

    int logicalLength  = logicalOrder.length;

    if (logicalLength == 0)
    {
      return 0;
    }

    // An index at or past the last character is clamped to that character and marked carried. For
    // example, with three characters, index 3 becomes 2 with carryLeft true.
    if (logicalIndex > _bt.getLogicalLength() - 1)
    {
      logicalIndex = _bt.getLogicalLength() - 1;
      carryLeft  = true;
    }
    else if (logicalIndex < 0)
      logicalIndex = 0;

    int displayIndex = logicalOrder[logicalIndex];

    char c    = valueString.charAt(logicalIndex);

    boolean rightLev = (2 == _bt.getLogicalDirections()[logicalIndex]);

    // Right-to-left non-digits move one past their display cell only when not carried; other
    // characters move only when carried. For example, a left-to-right character at display 4 gives
    // 4 in range, but 5 when clamped from the end.
    if ((rightLev == true) && !Character.isDigit(c))
    {
      if (!carryLeft)
        displayIndex++;
    }
    else if (carryLeft)
    {
      displayIndex++;
    }

    return displayIndex;
  }


  public Range[] getDisplaySelectionRanges(String text,
                                           int logicalStart,
                                           int logicalEnd)

  {
    convertString(text);

    if ((logicalStart <= 0) && (logicalEnd >= text.length()))
    {
      return new Range[] { new Range(0, _displayText.length()) };
    }

    Vector selectionRangeList = new Vector(10);

    if (logicalEnd > text.length() - 1)
      logicalEnd = text.length();

    int swap;

    if (logicalStart > logicalEnd)
    {
      // If start offset is greater, swap
      swap       = logicalStart;
      logicalStart = logicalEnd;
      logicalEnd = swap;
    }

    if (logicalStart < 0)
      logicalStart = 0;

    // An empty selection covers no display ranges.
    if (logicalStart == logicalEnd)
      return new Range[0];

    int firstDisplayIndex, lastDisplayIndex;

    // Now determine the chunks of consecutive chars, check for spliting

    // Display index for each logical index
    int[] logicalOrder = _bt.getLogicalOrder();

    int   startIndex   = logicalStart;
    int   lIndex       = startIndex;

    // Each outer pass scans from startIndex until two logically adjacent characters sit more than
    // one display cell apart, which ends a visually contiguous run. That run becomes one Range,
    // and the next pass starts where it ended.
    for (startIndex = lIndex; lIndex <= logicalEnd; lIndex++)
    {
      for (; (lIndex <= logicalEnd) && (lIndex < text.length());
           lIndex++)
      {
        firstDisplayIndex  = logicalOrder[lIndex];

        int prevDisplayIndex = firstDisplayIndex;

        if ((lIndex - 1) >= startIndex)
          prevDisplayIndex = logicalOrder[lIndex - 1];

        if (Math.abs(firstDisplayIndex - prevDisplayIndex) > 1)
        {
          break;
        }
      }

      int endIndex = (lIndex > logicalEnd) ? logicalEnd : lIndex;

      firstDisplayIndex = logicalOrder[startIndex];
      lastDisplayIndex  = logicalOrder[endIndex - 1];

      // Extend the range past its last character in the run's direction
      if (firstDisplayIndex > lastDisplayIndex)
        lastDisplayIndex--;
      else
        lastDisplayIndex++;

      // Swap again
      if (firstDisplayIndex > lastDisplayIndex)
      {
        // A run displayed in descending order becomes an ascending range shifted by one. For
        // example, cells 7,6,5 give first 7 and last 4; these are swapped to 4 and 7, then shifted
        // to 5 and 8, an end-exclusive range over 5 to 7.
        swap              = firstDisplayIndex;
        firstDisplayIndex = lastDisplayIndex;
        lastDisplayIndex  = swap;

        firstDisplayIndex++;
        lastDisplayIndex++;
      }

      startIndex = endIndex;
      selectionRangeList.addElement(new Range(firstDisplayIndex, lastDisplayIndex));
    }

    Range[] ranges = new Range[selectionRangeList.size()];

    for (int i = selectionRangeList.size() - 1; i >= 0; i--)
    {
      ranges[i] = (Range)selectionRangeList.elementAt(i);
    }

    return ranges;
  }


  public synchronized String convertString(String valueString)
  {
    if (valueString == null)
    {
      return null;
    }
    else
    {
      if ((_logicalText == null) || !valueString.equals(_logicalText))
      {
        _logicalText = valueString;
        _bt        = new BIDIText(valueString, _baseDirection, _locale);
        _displayText = _bt.getVisualText();
      }

      return _displayText;
    }
  }


  public void setReadingDirection(int readingDirection)
  {
    if (readingDirection == _baseDirection)
    {
      return;
    }
    else if ((readingDirection != 1) &&
               (readingDirection != 2))
    {
      throw new IllegalArgumentException();
    }

    _baseDirection = readingDirection;
    _logicalText = null;
  }


  public int getReadingDirection()
  {
    return _baseDirection;
  }


  // Returns the first logical index whose displayed character is
  // right-to-left, or -1 if there is none
  int __getFirstR2LChar()
  {
    // Uses the state left by the last convertString call, so a conversion must have happened
    // first. It tests the displayed character at each logical index's display position.
    String s = _displayText;
    int           length = _bt.getLogicalLength();
    int[]         order  = _bt.getLogicalOrder();

    for (int i = 0; i < length; i++)
    {
      if (BIDIText.isRightToLeft(s.charAt(order[i])))
      {
        return i;
      }
    }

    return -1;
  }


  private BIDIText _bt;
  private int           _baseDirection;
  private String        _displayText;
  private String        _logicalText;
  private Locale        _locale;
}

package oracle.ewt.lwAWT.lwText.displayFilter;

/**
 * Converts the value of a text component into the string it displays, and
 * maps indexes between the two.
 */
public interface DisplayStringFilter
{
  public String convertString(String s);

  public int displayIndexToValueIndex(String string, int displayIndex);

  public int valueIndexToDisplayIndex(String string, int valueIndex);

  /**
   * Returns the ranges of the displayed string that show the value's
   * characters from <code>valueStart</code> to <code>valueEnd</code>.
   */
  public Range[] getDisplaySelectionRanges(String string, int valueStart, int valueEnd);
}

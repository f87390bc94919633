package oracle.ewt.lwAWT.lwText.displayFilter;

/**
 * A run of display indexes, from a start to an end.
 */
public class Range
{
  public Range(int start, int end)
  {
    _start = start;
    _end = end;
  }

  private int _start;
  private int _end;
}

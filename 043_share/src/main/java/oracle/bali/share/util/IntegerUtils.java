package oracle.bali.share.util;

/**
 * Shared Integer objects and strings for integers, so that often used small
 * values (constraints, indexes, depths) are not allocated again and again.
 */
public final class IntegerUtils
{
  /**
   * Returns an Integer of the value, shared for the small values.
   */
  public static Integer getInteger(int value)
  {
    return Integer.valueOf(value);
  }

  /**
   * Returns the decimal string of the value, shared for the small values.
   */
  public static String getString(int value)
  {
    if ((value >= 0) && (value < _sStrings.length))
    {
      String cached = _sStrings[value];
      if (cached == null)
      {
        cached = _sStrings[value] = String.valueOf(value);
      }
      return cached;
    }
    return String.valueOf(value);
  }

  private IntegerUtils()
  {
  }

  private static final String[] _sStrings = new String[256];
}

/*
 * Holds a possibly null string plus the maximum length its full text had, so callers can tell
 * whether the text they hold was cut short.
 */
package oracle.dbtools.raptor.datatypes.util;

public class StringValue
  implements CharSequence
{
  protected String  value;

  protected long    maxLength;

  public StringValue(CharSequence value, long maxLength)
  {
    this.value     = (value == null)? null : value.toString();
    this.maxLength = maxLength;
  }

  public StringValue(CharSequence value)
  {
    // Without an explicit limit the text counts as complete: the limit is -1 for null, else the
    // text's own length.
    this(value                   ,
         (value == null)? -1L : value.length());
  }

  public StringValue()
  {
    this(null, -1L);
  }

  public String toString()
  {
    return value;
  }

  public int getLength()
  {
    return value == null ? -1 : value.length();
  }

  public long getMaxLength()
  {
    return maxLength;
  }

  public boolean isTruncated()
  {
    // Example: "abc" with maxLength 10 gives 3 < 10, so truncated; null with -1 gives -1 < -1, so
    // not truncated.
    return getLength() < getMaxLength();
  }

  public boolean isNull()
  {
    return value == null;
  }

  public int length()
  {
    // Unlike getLength, this needs a non-null value.
    return value.length();
  }

  public char charAt(int index)
  {
    return value.charAt(index);
  }

  public CharSequence subSequence(int start, int end)
  {
    // The slice keeps the original maxLength, so a slice shorter than that limit reports itself as
    // truncated.
    return new StringValue(value.subSequence(start, end), maxLength);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof StringValue)
    {
      StringValue objStringValue = (StringValue)obj;

      return (maxLength == objStringValue.maxLength) && areEquals(value, objStringValue.value);
    }
    else
    {
      return false;
    }
  }

  private static boolean areEquals(Object obj1, Object obj2)
  {
    return (obj1 == obj2) || ((obj1 !=null) && (obj2 !=null) && obj1.equals(obj2));
  }
}

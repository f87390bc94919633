package oracle.dss.gauge;

import java.awt.Rectangle;

import oracle.javatools.annotations.Concealed;

/**
 * Key identifying a gauge within a gauge set by its row, column and bounds.
 */
@Concealed
class GaugeSetKey
{
  /**
   * Bounds stay null. Since equals compares bounds by reference, this key matches only other keys
   * whose bounds are also null.
   */
  public GaugeSetKey(int row, int column)
  {
    this(row, column, null);
  }

  public GaugeSetKey(int row, int column, Rectangle bounds)
  {
    m_row = row;
    m_column = column;
    m_bounds = bounds;
  }

  public int getRow()
  {
    return m_row;
  }

  public int getColumn()
  {
    return m_column;
  }

  public Rectangle getBounds()
  {
    return m_bounds;
  }

  /**
   * Changing bounds changes equals but not hashCode, so a key inside a hash collection can stop
   * matching lookups.
   */
  public void setBounds(Rectangle bounds)
  {
    m_bounds = bounds;
  }

  /**
   * Overridden equals method. Returns true if this object is equal to the input object and false
   * otherwise. The hashCode of this object should equal the hashCode of the input object if the
   * equals method returns true.
   * 
   * @param key
   *          The input object to compare with this object.
   * @return True if this object is equal to the input object and false otherwise.
   */
  @Override
  public boolean equals(Object key)
  {
    if (!(key instanceof GaugeSetKey))
    {
      return false;
    }
    // Bounds are compared with ==, not Rectangle.equals. Two keys holding equal but distinct
    // rectangles are not equal.
    if ((m_row == ((GaugeSetKey)key).getRow())
        && (m_column == ((GaugeSetKey)key).getColumn())
        && (m_bounds == ((GaugeSetKey)key).getBounds()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Overridden hashCode method. Returns an int representing a hashcode value for this object. Two
   * objects that are <i>equal</i> should also have the same <i>hashCode</i>. The hashCode of this
   * object should equal the hashCode of the input object if the equals methods returns true.
   * <p>
   * Note that for this method, the m_bounds variable is not hashed.
   * 
   * @return The int representing the hashcode value.
   */
  @Override
  public int hashCode()
  {
    int code = 0;

    // Only the last two primes are used: hash = row * 11 + column * 7. For row 2, column 3 that is
    // 22 + 21 = 43. (7, 0) and (0, 11) both give 77.
    int[] primes = { 1, 3, 5, 7, 11 };
    int[] vars = { m_row, m_column };

    for (int i = 0; i < vars.length; i++)
    {
      // Large row or column values overflow and wrap silently. That only affects the hash spread.
      code += vars[i] * primes[primes.length - 1 - i];
    }
    return code;
  }

  private int m_row;
  private int m_column;
  private Rectangle m_bounds;
}

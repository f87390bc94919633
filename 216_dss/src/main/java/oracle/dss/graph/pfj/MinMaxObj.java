package oracle.dss.graph.pfj;

import java.io.Serializable;

public class MinMaxObj implements Serializable

{

  private static final long serialVersionUID = 1L;

  /**
   * The minimum starts at the largest double and the maximum at the most negative, so the first
   * tested value replaces both.
   */
  public static final double DEFAULT_MIN = Double.MAX_VALUE;

  public static final double DEFAULT_MAX = -Double.MAX_VALUE;

  public MinMaxObj()

  {

    this(false, DEFAULT_MIN, DEFAULT_MAX);

  }

  public MinMaxObj(double rawMin, double rawMax)

  {

    this(false, rawMin, rawMax);

  }

  public MinMaxObj(boolean bMustIncludeZero)

  {

    this(bMustIncludeZero, DEFAULT_MIN, DEFAULT_MAX);

  }

  /**
   * The raw range is kept unchanged, while the adjusted range can widen to take in zero. For
   * example, raw (5, 9) gives adjusted (0, 9).
   */
  public MinMaxObj(boolean bMustIncludeZero, double rawMin, double rawMax)

  {

    m_rawMin = rawMin;

    m_rawMax = rawMax;

    if (bMustIncludeZero)

    {

      // With default bounds, the adjusted range becomes (0, 0), because 0 is below MAX_VALUE and
      // above -MAX_VALUE.
      m_adjMin = Math.min(0.0, rawMin);

      m_adjMax = Math.max(0.0, rawMax);

    }

    else

    {

      m_adjMin = rawMin;

      m_adjMax = rawMax;

    }

    // Every constructor marks the range as data derived, even when explicit bounds are given.
    m_bDataDerived = true;

  }

  /**

   * Returns the adjusted maximum value

   * 

   * @return the adjusted maximum value

   */

  public double getAdjMax()

  {

    return m_adjMax;

  }

  /**

   * Returns the adjusted minimum value

   * 

   * @return the adjusted minimum value

   */

  public double getAdjMin()

  {

    return m_adjMin;

  }

  /**

   * Returns the raw maximum value

   * 

   * @return the raw maximum value

   */

  public double getRawMax()

  {

    return m_rawMax;

  }

  /**

   * Returns the raw minimum value

   * 

   * @return the raw minimum value

   */

  public double getRawMin()

  {

    return m_rawMin;

  }

  /**

   * Indicates whether or not the maximum and minimum values are derived from

   * the raw data.

   * 

   * @return true if the min and max values are derived from the data

   */

  public boolean isDataDerived()

  {

    return m_bDataDerived;

  }

  /**

   * Determines whether or not the value is valid

   */

  public boolean isValid()

  {

    // The range stays invalid until both bounds move off their defaults. Setting only one side
    // still reads as invalid.
    return (m_rawMin != DEFAULT_MIN) && (m_rawMax != DEFAULT_MAX);

  }

  /**

   * Sets whether or not the minimum and maximum values are data derived

   * 

   * @param bNewValue

   *          TRUE if the values are data derived, FALSE otherwise

   */

  void setDataDerived(boolean bNewValue)

  {

    m_bDataDerived = bNewValue;

  }

  /**

   * Test this extracted raw value against the raw and adjusted values

   * maintained in this object

   * 

   * @param value

   *          raw value to test. The value must not be an "invalid"

   *          value - it must be numeric

   */

  public void testRawValue(double value)

  {

    // Raw and adjusted bounds update independently, so the adjusted range can only stay equal to
    // or wider than the raw range.
    if (value < m_rawMin)

    {

      m_rawMin = value;

    }

    if (value > m_rawMax)

    {

      m_rawMax = value;

    }

    if (value < m_adjMin)

    {

      m_adjMin = value;

    }

    if (value > m_adjMax)

    {

      m_adjMax = value;

    }

  }

  public String toString()

  {

    return "[raw: (" + m_rawMin + ", " + m_rawMax + ")" + "  adj: ("

        + m_adjMin + ", " + m_adjMax + ")" + "]";

  }

  double m_rawMin;

  double m_rawMax;

  double m_adjMin;

  double m_adjMax;

  boolean m_bDataDerived;

}

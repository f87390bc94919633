package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.javatools.annotations.Concealed;

/** This class represents a key into a QDR cache based on the row, column, and flags associated
 *  with the QDR being cached.
 */
@Concealed
public class ValueQDRCacheKey extends PageCacheKey
{
  // ///////////////////////////////////////////////////////////////////
  //
  // Construction 
  //
  // ///////////////////////////////////////////////////////////////////

  /** default constructor
   */
  public ValueQDRCacheKey()
  {
    super();
  }

  /** parameterized constructor
   * @param page 2D layout
   * @param row row position in page
   * @param col column position in page
   * @param  flags data fetch flags associated with this QDR
   * @see PageCacheKey
   */
  public ValueQDRCacheKey(MemberInterface[][] page, long row, long col, int flags)
  {
    super(page);
    setKeyValues(page, row, col, flags);
  }

  /** set the position data 
  * @param page 2D layout
  * @param row row position in page
  * @param col column position in page
  * @param  flags data fetch flags associated with this QDR
  */
  public void setKeyValues(MemberInterface[][] page, long row, long col, int flags)
  {
    super.setKeyValues(page);
    m_row = row;
    m_col = col;
    m_flags = flags;
  }

  @Override
  public boolean equals(Object key)
  {
    if (key instanceof ValueQDRCacheKey)
    {
      ValueQDRCacheKey ck = (ValueQDRCacheKey) key;
      // Equal only when row, column and flags match along with the page comparison in the parent.
      return (m_row == ck.m_row) && (m_col == ck.m_col) && (m_flags == ck.m_flags) && super.equals(key);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    long hPosCode = super.hashCode();
    // Sums into a long before truncating to int.
    hPosCode += m_row + m_col + m_flags;
    return (int) (hPosCode);
  }

  // ///////////////////////////////////////////////////////////////////
  //
  // Data
  //
  // ///////////////////////////////////////////////////////////////////
  protected long m_row = -1, m_col = -1;
  protected int m_flags = -1;
}

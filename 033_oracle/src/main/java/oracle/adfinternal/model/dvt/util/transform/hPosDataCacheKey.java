package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.javatools.annotations.Concealed;

/** This class represents a key into a hPosData cache based on the row and
 *  column of the request
 */
@Concealed
public class hPosDataCacheKey extends PageTypeCacheKey
{
  // ///////////////////////////////////////////////////////////////////
  //
  // Construction 
  //
  // ///////////////////////////////////////////////////////////////////

  /** default constructor
  */
  public hPosDataCacheKey()
  {
    super();
  }

  /** parameterized constructor
   * @param page 2D layout
   * @param row row position in page
   * @param col column position in page
   * @param type type of the request
   * @see PageTypeCacheKey
   */
  public hPosDataCacheKey(MemberInterface[][] page, long row, long col, String type)
  {
    super(page, type);
    setKeyValues(page, row, col, type);
  }

  /** set the position data 
  * @param page 2D layout
  * @param row row position in page
  * @param col column position in page
  * @param type type of the request
  */
  public void setKeyValues(MemberInterface[][] page, long row, long col, String type)
  {
    super.setKeyValues(page, type);
    m_row = row;
    m_col = col;
  }

  @Override
  public boolean equals(Object key)
  {
    if (key instanceof hPosDataCacheKey)
    {
      hPosDataCacheKey ck = (hPosDataCacheKey) key;
      return (m_row == ck.m_row) &&
             (m_col == ck.m_col) &&
             super.equals(key);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    long hPosCode = super.hashCode();
    // Each position is truncated to int separately, so rows differing by 2^32 hash the same;
    // equals still tells them apart.
    return ((int) (hPosCode) + (int)m_row + (int)m_col);
  }

  // ///////////////////////////////////////////////////////////////////
  //
  // Data
  //
  // ///////////////////////////////////////////////////////////////////
  private long m_row = -1, m_col = -1;
}

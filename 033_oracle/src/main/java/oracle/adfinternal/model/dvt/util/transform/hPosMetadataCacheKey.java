package oracle.adfinternal.model.dvt.util.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.javatools.annotations.Concealed;

/** This class represents a key into a metadata cache based on hPos requests
 */
@Concealed
public class hPosMetadataCacheKey extends PageTypeCacheKey
{
  // ///////////////////////////////////////////////////////////////////
  //
  // Construction 
  //
  // ///////////////////////////////////////////////////////////////////
  /** default constructor
  */
  public hPosMetadataCacheKey()
  {
    super();
  }

  /** parameterized constructor
   * @param page 2D layout
   * @param edge producing the hPos
   * @param prevhPos hPos of the request
   * @param layerIndex in hPos
   * @param hIndexInstance index in hPos
   * @param type type of PageTypeCacheKey call id
   * @see PageTypeCacheKey
   */
  public hPosMetadataCacheKey(MemberInterface[][] page, int edge, long[] prevhPos, int layerIndex, long hIndexInstance, String type)
  {
    super(page, type);
    setKeyValues(page, edge, prevhPos, layerIndex, hIndexInstance, type);
  }

  /** set the position data
   * @param page 2D layout
   * @param edge producing the hPos
   * @param prevhPos hPos of the request
   * @param layerIndex in hPos
   * @param hIndexInstance index in hPos
   * @param type type of PageTypeCacheKey call id
   * @see PageTypeCacheKey
   */
  public void setKeyValues(MemberInterface[][] page, int edge, long[] prevhPos, int layerIndex, long hIndexInstance, String type)
  {
    super.setKeyValues(page, type);
    m_edge = edge;
    // Stores a reference rather than a copy, so changing the array after the key is cached changes
    // its equality and hash.
    m_hPos = prevhPos;
    m_layer = layerIndex;
    m_hIndex = hIndexInstance;
  }

  @Override
  public boolean equals(Object key)
  {
    if (key instanceof hPosMetadataCacheKey)
    {
      hPosMetadataCacheKey ck = (hPosMetadataCacheKey) key;
      // hPos arrays are compared through TransformUtils.comparehPos rather than by reference.
      return (m_edge == ck.m_edge) &&
             (m_layer == ck.m_layer) &&
             (m_hIndex == ck.m_hIndex) &&
             super.equals(key) && 
             TransformUtils.comparehPos(m_hPos, ck.m_hPos);
    }
    return false;
  }

  /**
   * An element-wise sum, so permuted hPos arrays collide; a null array hashes to 0.
   */
  private int gethPosHashCode(long[] hPos)
  {
    int sum = 0;
    if (hPos != null)
    {
      for (int i = 0; i < hPos.length; i++)
      {
        sum += (int)hPos[i];
      }
    }
    return sum;
  }

  @Override
  public int hashCode()
  {
    long hPosCode = super.hashCode();
    return ((int) hPosCode + m_edge + m_layer + (int)m_hIndex + gethPosHashCode(m_hPos));
  }

  // ///////////////////////////////////////////////////////////////////
  //
  // Data
  //
  // ///////////////////////////////////////////////////////////////////
  private int m_edge = -1;
  private long[] m_hPos = null;
  private int m_layer = -1;
  private long m_hIndex = -1;
}

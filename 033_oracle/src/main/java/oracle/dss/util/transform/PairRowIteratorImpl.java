/*
 * Walks a list of maps, one map per row, and exposes each map's values by column name. A cursor
 * starts before the first row, so nextRow must be called before getMember, getCell or getValue
 * read the current map. getColumns takes its names from the first map's keys.
 */
package oracle.dss.util.transform;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Concealed;

/** Row iterator implementation created from a list of mappings from column
 *
 * name to value, one mapping per row.
 *
 * @see MemberInterface
 * @see DataCellInterface
 *
 */

@Deprecated
@Concealed
public class PairRowIteratorImpl implements RowIterator
{
  protected List<Map<String, Object>> m_pairs = null;
  /**
   * A value of -1 means no row is current yet; reading before the first nextRow call would use
   * get(-1).
   */
  protected int m_row = -1;

  /**
	   * Constructor
	   * @param pairList a list of mappings from column name to value
	   */
  public PairRowIteratorImpl(List<Map<String, Object>> pairList)
  {
    m_pairs = pairList;
  }

  public boolean hasMoreRows() throws TransformException
  {
    // This only peeks and does not move the cursor: with 3 rows and m_row 1, 2 < 3 gives true.
    return (m_row+ 1 < m_pairs.size());
  }

  public boolean nextRow() throws TransformException
  {
    // The cursor still advances at the end, so with 2 rows the third call sets m_row to 2 and
    // returns false.
    m_row++;
    return (m_row < m_pairs.size());
  }

  public void close() throws TransformException
  {
    return;
  }

  public MemberInterface getMember(String column) throws TransformException
  {
    Map<String, Object> currMap = m_pairs.get(m_row);
    if (currMap != null) {
      return new MemberInterfaceImpl(currMap.get(column));
    }
    return null;
  }

  public DataCellInterface getCell(String column) throws TransformException
  {
    Map<String, Object> currMap = m_pairs.get(m_row);
    if (currMap != null) {
      // instanceof is also false for a missing or null value, so those give null.
      if (currMap.get(column) instanceof DataCellInterface) {
        DataCellInterface ds = (DataCellInterface)currMap.get(column);
        return ds;
      }
    }
    return null;
  }

  public String[] getColumns()
  {
    if (m_pairs.size() > 0) {
      Map<String, Object> firstMap = m_pairs.get(0);
      if (firstMap != null) {
        Set<String> keySet = firstMap.keySet();
        // Name order follows the first map's key iteration order. The method returns null for an
        // empty list or a null first map.
        return keySet.toArray(new String[0]);
      }
    }
    return null;
  }

  public Object getValue(String column) throws TransformException
  {
    Map<String, Object> currMap = m_pairs.get(m_row);
    if (currMap != null) {
      return currMap.get(column);
    }
    return null;
  }

  public class MemberInterfaceImpl implements MemberInterface
  {
    protected Object m_value = null;

    public MemberInterfaceImpl(Object value)
    {
      m_value = value;
    }

    public String getValue()
    {
      return (m_value != null) ? m_value.toString() : null;
    }

    public Object getMetadata(String type)
    {
      // Known keys get fixed defaults, so a plain value reads as a non-total, non-collapsed member
      // at indent 0. Any other key, such as "value", returns the raw value.
      if (type.equals("isTotal")) return false;
      else if (type.equals("aggType")) return null;
      else if (type.equals("memberMetadataAggPosition")) return AggregatePosition.NONE;
      else if (type.equals("drillState")) return 0;
      else if (type.equals("memberMetadataIsCollapsed")) return false;
      else if (type.equals("indent")) return 0;
      else
      {
        return m_value;
      }
    }
  }

  public List<Map<String, Object>> getPairs()
  {
    return m_pairs;
  }
}

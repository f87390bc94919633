package oracle.adfinternal.model.dvt.util.transform.total;

import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.javatools.annotations.Concealed;
import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;

@Concealed
class DefaultDistributor implements Distributor
{
  private DefaultDistributor()
  {
  }
  
  /**
   * This method finds the numeric piece of the value.  It extracts it if 
   * it is a Number, or 0 if not.
   * @param value Any data object.
   * @return the numeric piece of the data object, or 0 if it is not a Number
   */
  private Double getNumericPiece(Object value)
  {
    if (value instanceof Number)
      return ((Number)value).doubleValue();
    else
      return 0.0;
  }
  
  /**
   * This is the default method for setting values for constituents.  
   * 
   * COUNT, STDDEV, VARIANCE - nothing is set
   * SUM - divide the value by the number of cells
   * all other types - give each cell the same value
   *           
   * @param type the data type to set
   * @param dataCells TypeCells of all the available DataCellInterface instances which have a matching type
   * @return true
   */
  public boolean setConstituentValues(Object value, 
                                      String type, 
                                      TypeCell[] dataCells)
    throws TransformException
  {
    if (dataCells != null)
    {
      for (int i=0; i<dataCells.length; i++)
      {
        switch (dataCells[i].m_aggType)
        {
          case SUM:
            // SUM spreads the value evenly; for example, 10 over 4 cells sets 2.5 in each. A
            // non-numeric value sets 0.
            dataCells[i].m_dci.setData(getNumericPiece(value) / dataCells.length, type);
            break;
          // These types cannot be split back into constituents, so the cells are left unchanged.
          case COUNT:
          case STDDEV:
          case VARIANCE:
            break;
          default:
            dataCells[i].m_dci.setData(value, type);
            break;
        }
      }
    }
    // Always reports success, even when dataCells is null.
    return true;
  }

  public static Distributor getInstance()
  {
    // Lazy creation is unsynchronized, so concurrent first calls may create more than one
    // instance; it holds no state, so any one can be used.
    if (m_distributor == null)
    {
      m_distributor = new DefaultDistributor();
    }
    return m_distributor;
  }

  @CodeSharingSafe("StaticField")
  private static Distributor m_distributor = null;
}

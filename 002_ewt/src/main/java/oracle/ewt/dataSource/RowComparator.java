/*
 * Orders row objects by the value each holds in one chosen column, delegating to the configured
 * comparator and swapping its arguments for descending order; setComparisonData must run before
 * compare.
 */
package oracle.ewt.dataSource;

import oracle.bali.share.sort.Comparator;

class RowComparator
  implements Comparator
{   
  @Override
  public int compare(Object a, Object b) 
  {
    ArrayOneDDataSource rowA = (ArrayOneDDataSource)a;
    ArrayOneDDataSource rowB = (ArrayOneDDataSource)b;
    // A null row yields a null item, so the delegate comparator decides where null rows sort.
    Object itemA = (rowA == null) ? null : rowA.getData(_column);
    Object itemB = (rowB == null) ? null : rowB.getData(_column);
    if (_ascending) 
    {
      return _compare.compare(itemA, itemB);
    } 
    else 
    {
      return _compare.compare(itemB, itemA);
    }
  }

  public void setComparisonData(
    int column, Comparator comparator, boolean ascending
  )
  {
    _column = column;
    _compare = comparator;
    _ascending = ascending;
  }
    
  private int _column;
  private boolean _ascending;
  private Comparator _compare;
}

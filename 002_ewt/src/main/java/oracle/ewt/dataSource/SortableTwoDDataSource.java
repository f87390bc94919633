package oracle.ewt.dataSource;

import java.text.Collator;

import oracle.bali.share.sort.Comparator;
import oracle.bali.share.sort.Sort;
import oracle.bali.share.sort.StringComparator;

/**
 * A two-dimensional data source whose rows can be sorted by
 * the values of a column.  By implementing Sortable, it allows
 * a view to sort the data source without the need of an
 * additional sorter object.
 **/
public class SortableTwoDDataSource
  extends AbstractTwoDDataSource
  implements Sortable
{
  /**
   * Creates an empty SortableTwoDDataSource.
   **/
  public SortableTwoDDataSource()
  {
    this(0, 0);
  }

  /**
   * Creates a SortableTwoDDataSource with the specified
   * number of columns and rows.
   **/
  public SortableTwoDDataSource(int columns, int rows)
  {

    _columns = columns;
    _rows = rows;

    // The row source starts with _rows slots; each row object is created only on its first write.
    _data = new ArrayOneDDataSource(_rows);
    _sorter = new RowComparator();
  }


  /**
   * Adds the specified number of columns at the specified
   * index.
   **/
  public void addColumns(int index, int count)
  {
    // Only rows that have been written hold a row source, so unwritten rows need no change.
    for (int row=0; row<getRowCount(); row++)
    {
      ArrayOneDDataSource rowValues =
        (ArrayOneDDataSource)_data.getData(row);
      if (rowValues != null)
      {
       rowValues.addItems(index, count);
      }
    }

    // The comparators are shifted as well, so each one stays attached to its column.
    if (_comparators != null)
    {
      _comparators.addItems(index, count);
    }

    _columns +=count;
    fireDataSourceEvent(
      2001, // columns added
      index, count
    );
  }

  /**
   * Removes the specified number of columns from the 
   * specified index.
   **/
  public void removeColumns(int index, int count)
  {
    for (int row=0; row<getRowCount(); row++)
    {
      ArrayOneDDataSource rowValues =
        (ArrayOneDDataSource)_data.getData(row);
      if (rowValues != null)
      {
       rowValues.removeItems(index, count);
      }
    }

    if (_comparators != null)
    {
      _comparators.removeItems(index, count);
    }

    _columns -=count;
    fireDataSourceEvent(
      2002, // columns removed
      index, count
    );
  }


  /**
   * Adds the specified number of rows at the specified
   * index.
   **/
  public void addRows(int index, int count)
  {
    _data.addItems(index, count);
    _rows += count;

    fireDataSourceEvent(
      2004, // rows added
      index, count
    );
  }
  
  /**
   * Removes the specified number of rows from the 
   * specified index.
   **/
  public void removeRows(int index, int count)
  {
    _data.removeItems(index, count);
    _rows -= count;

    fireDataSourceEvent(
      2005, // rows removed
      index, count
    );
  }


  /**
   * Returns the number of columns in the table
   **/
  @Override
  public int getColumnCount()
  {
    return _columns;
  }

  /**
   * Returns the number of rows in the table
   **/
  @Override
  public int getRowCount()
  {
    return _rows;
  }


  /**
   * Returns the data at the specified column and
   * row.
   **/
  @Override
  public Object getData(int column, int row)
  {
    ArrayOneDDataSource rowValues =
      (ArrayOneDDataSource)_data.getData(row);

    if (rowValues == null)
    {
      return null;
    }

    return rowValues.getData(column);
  }


  /**
   * Sets the data for the specified column and row.
   **/
  @Override
  public void setData(int column, int row, Object data)
  {
    ArrayOneDDataSource rowValues =
      (ArrayOneDDataSource)_data.getData(row);

    if (rowValues == null)
    {
      // The row is sized to the current column count; the later column changes keep it in step.
      rowValues = new ArrayOneDDataSource(getColumnCount());
      _data.setData(row, rowValues);
    }

    rowValues.setData(column, data);
    fireDataSourceEvent(
      2007, // cells invalidated
      column, 1, row, 1
    );
  }


  /**
   * Sets the comparator for use on this column.
   * <p>
   * @param column model column being compared
   * @param comparator compares the values in the specified 
   * column
   **/
  public void setColumnComparator(int column, Comparator comparator)
  {
    if (_comparators == null)
    {
      _comparators = new ArrayOneDDataSource(getColumnCount());
    }
    _comparators.setData(column, comparator);
  }


  /**
   * Returns the comparator for use with this data source's column.
   * If a comparator hasn't been set for the specified column, then
   * the default comparator is returned
   * @param column column to get the comparator for
   * @return the comparator
   **/
  public Comparator getColumnComparator(int column)
  {
    Comparator comparator = null;

    if (_comparators != null)
    {
      comparator = (Comparator)_comparators.getData(column);
    }

    if (comparator == null)
    {
      // Columns with no comparator of their own fall back to the default comparator.
      comparator = getDefaultComparator();
    }
    return comparator;
  }


  /**
   * Returns the default comparator used when sorting columns.
   * By default, the default comparator is a String comparator
   * since all values can be represented as Strings
   * @return the comparator
   **/
  public Comparator getDefaultComparator()
  {
    if (_defaultComparator == null)
    {
      // The default compares values using the Collator for the default locale.
      _defaultComparator = new StringComparator(Collator.getInstance());
    }
    return _defaultComparator;
  }


  /**
   * Sets the default comparator for this data source
   **/
  public void setDefaultComparator(Comparator comparator)
  {
    _defaultComparator = comparator;
  }


  /**
   * Sorts the data source by the specified column and direction.
   * <p>
   * The actual sorting is done by the Sort class.
   **/
  @Override
  public void sort(int column, boolean ascending)
  {
    // The comparator is chosen before sorting, so a comparator set during the sort has no effect
    // on it.
    Comparator comparator = getColumnComparator(column);
    _sorter.setComparisonData(column, comparator, ascending);

    int itemCount = _rows;
    Object[] items = new Object[itemCount];

    // Dump all of the data to a simple array
    for (int i=0; i<itemCount; i++)
    {
      // Slots for unwritten rows are null, and they are passed to the comparator as they are.
      items[i] = _data.getData(i);
    }

    // Sort the items in the simple array. These are the row
    // data sources.
    Sort.qSort(items, items.length, _sorter);

    // Now, dump the data from the temporary array into the ArrayDataSource
    _data.removeItems(0, itemCount);
    // Removing and re-adding the rows replaces the order; listeners get a single cell invalidation
    // below instead of row events.
    _data.addItems(0, items);

    fireDataSourceEvent(
      2007, // cells invalidated
      0, _columns, 0, _rows
    );
  }



  private int                _columns;
  private int                _rows;

  private ArrayOneDDataSource  _data;

  private ArrayOneDDataSource _comparators;
  private Comparator _defaultComparator;

  private RowComparator       _sorter;
}

package oracle.ewt.dataSource;

import java.util.Enumeration;

import oracle.ewt.event.ListenerManager;

/**
 * A two-dimensional data source built around an array of row
 * arrays.
 **/
public class ArrayTwoDDataSource
  implements TwoDDataSource
{
  /**
   * Creates a new ArrayTwoDDataSource object with the specified
   * number of starting columns and rows.
   **/
  public ArrayTwoDDataSource(int columns, int rows)
  {
    _columns = columns;
    _rows = rows;
  }

  /**
   * Adds the specified number of rows at the specified index.
   **/
  public void addRows(int index, int count)
  {
    // The array is shifted while _rows still holds the old count, because the shift helpers read
    // _rows as the number of rows before the change.
    _addRowsToArray(index, count);
    // Listeners are told only after the count is updated, so a listener that calls getRowCount
    // sees the new size.
    _rows += count;
    _addRows(index, count);
  }

  /**
   * Removes the specified number of rows from the specified index.
   **/
  public void removeRows(int index, int count)
  {
    // As with adding, the array must be compacted before _rows drops, since the helper uses the
    // old row count.
    _removeRowsFromArray(index, count);
    _rows -= count;
    _removeRows(index, count);
  }


  /**
   * Adds the specified number of columns at the specified index.
   **/
  public void addColumns(
    int index, int count
  )
  {
    // Stored rows are widened while _columns still holds the old width, which the helper needs in
    // order to size each copy.
    _addColumnsToArray(index, count);
    _columns += count;
    _addColumns(index, count);
  }

  /**
   * Removes the specified number of columns starting at the specified 
   * index.
   **/
  public void removeColumns(int index, int count)
  {
    _removeColumnsFromArray(index, count);
    _columns -= count;
    _removeColumns(index, count);
  }

  /**
   * Returns the number of columns in the data source.
   **/
  @Override
  public int getColumnCount()
  {
    return _columns;
  }

  /**
   * Returns the number of rows in the data source.
   **/
  @Override
  public int getRowCount()
  {
    return _rows;
  }


  /**
   * Returns the data at the specified index.
   **/
  @Override
  public Object getData(int column, int row)
  {
    // Only the upper bounds are checked here; a negative index fails on the array access itself,
    // and only when storage for that row exists.
    if (row >= _rows || column >= _columns)
      throw new ArrayIndexOutOfBoundsException();

    Object[][] data = _data;
    // Storage is created lazily, so a cell that was never set reads as null.
    if (data == null)
      return null;

    Object[] rowData = data[row];
    if (rowData == null)
      return null;

    return rowData[column];
  }

  /**
   * Sets the data at the specified index.
   **/
  @Override
  public void setData(int column, int row, Object data)
  {
    if (row >= _rows || column >= _columns)
      throw new ArrayIndexOutOfBoundsException();

    Object[][] array = _data;
    Object[] rowData;
    if (array == null)
    {
      // The first write allocates the outer array with exactly _rows slots; the spare capacity
      // only comes from later row inserts.
      array = _data = new Object[_rows][];
    }
    rowData = array[row];
    if (rowData == null)
    {
      // A row array is allocated only when a cell in that row is first written, at the current
      // column count.
      rowData = array[row] = new Object[_columns];
    }

    rowData[column] = data;
    _invalidateCell(column, row);
  }


  /**
   * Adds the specified listener to this data source.
   * @param listener listener to be added to the data source.
   **/
  @Override
  public void addDataSourceListener(TwoDDataSourceListener listener)
  {
    if (_manager == null)
    {
      _manager = new ListenerManager();
    }

    _manager.addListener(listener);
  }

  @Override
  public void removeDataSourceListener(TwoDDataSourceListener listener)
  {
    if (_manager != null)
    {
      _manager.removeListener(listener);
    }
  }


  private void _addRows(int startRow, int rowCount)
  {
    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    TwoDDataSourceEvent e = new TwoDDataSourceEvent(
      this, 2004, startRow, rowCount
    );
    while (listeners.hasMoreElements())
    {
      ((TwoDDataSourceListener) listeners.nextElement()).
        rowsAdded(e);
    }
  }

  private void _removeRows(int startRow, int rowCount)
  {
    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    TwoDDataSourceEvent e = new TwoDDataSourceEvent(
      this, 2005, startRow, rowCount
    );
    while (listeners.hasMoreElements())
    {
      ((TwoDDataSourceListener) listeners.nextElement()).
        rowsRemoved(e);
    }
  }


  /**
   * Invalidates the cell at the specified column and row.
   **/
  private void _invalidateCell(int column, int row)
  {
    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    TwoDDataSourceEvent e = new TwoDDataSourceEvent(
      this, 2007,
      column, 1, row, 1
    );

    while (listeners.hasMoreElements())
    {
      ((TwoDDataSourceListener) listeners.nextElement()).
         invalidateCells(e);
    }
  }


  private void _addRowsToArray(int index, int count)
  {
    // If no data has been stored yet, there is nothing to shift.
    Object[][] source = _data;
    if (source == null)
      return;

    int sourceCount = _rows;

    Object[][] dest;
    // Example: 10 rows, 3 added, and a backing length of 30 leave room, so the rows are shifted in
    // place. A length of 12 instead allocates 10 + 3 + 20 = 33 slots.
    if (source.length >= sourceCount + count)
    {
      // There is adequate padding in the array
      dest = source;
    }
    else
    {
      // Adjust the size of the array
      dest = new Object[sourceCount + count + _ROWS_ALLOCATED_AHEAD][];
      // In a new array only the rows before the index are copied here; the rows after it are
      // copied by the shared arraycopy below.
      System.arraycopy(source, 0, dest, 0, index);
      _data = dest;
    }

    System.arraycopy(source, index, dest, index + count,
                     sourceCount - index);

    // An in-place shift leaves the old row references in the opened gap, so they are cleared to
    // make the new rows read as empty.
    if (dest == source)
    {
      for (int i = index, c = 0; c < count; c++)
        source[i++] = null;
    }
  }


  /**
   * Removes the specified number of elements from the specified 
   * index in the data model's array.
   **/
  private void _removeRowsFromArray(int index, int count)
  {
    // If no data has been stored yet, just leave now.
    Object[][] source = _data;
    if (source == null)
      return;

    int sourceCount = _rows;
    Object[][] dest;

    // The array shrinks only when the remaining rows plus the spare rows fill less than half of
    // it. Example: a length of 100 with 50 rows and 40 removed gives 10 + 20 = 30, which is below
    // 50, so it shrinks to 30.
    if (sourceCount - count + _ROWS_ALLOCATED_AHEAD 
        < source.length / 2)
    {
      // We're removing enough values from the set that we ought
      // to be efficient with memory and actually clear out the
      // no longer needed items.
      dest = new Object[sourceCount - count
                      + _ROWS_ALLOCATED_AHEAD][];
      System.arraycopy(source, 0, dest, 0, index);
      _data = dest;
    }
    else
    {
      // We can afford to leave a little dead weight in the array,
      // since there is not much memory involved here and since the
      // size of the data model will probably increase again.
      dest = source;
    }

    System.arraycopy(source, index + count, dest, index,
                     sourceCount - index - count);
    if (dest == source)
    {
      // After an in-place shift, the trailing count slots still hold stale rows and are nulled
      // from the old end backwards.
      for (int i = sourceCount, c = 0; c < count; c++)
      {
        source[--i] = null;
      }
    }
  }


  private void _addColumnsToArray(int index, int count)
  {
    // If no data has been stored yet, there is nothing to widen.
    Object[][] source = _data;
    if (source == null)
      return;

    Object[] sourceRow, destRow;

    // Every stored row is copied into a wider array
    int originalDestCount = _columns;
    int destCount = originalDestCount + count;
    int sourceCount = _rows;
    // This is the number of old cells at or after the index, and they move right by count.
    int rights = originalDestCount - index;
    int toRightOfNew = index+count;

    for (int c=0; c < sourceCount; c++)
    {
      sourceRow = source[c];
      if (sourceRow != null)
      {
        // Each stored row is replaced by a new array at the new width; the inserted cells start as
        // null. Rows never written stay null.
        destRow = new Object[destCount];
        System.arraycopy(sourceRow, 0, destRow, 0, index);
        System.arraycopy(sourceRow, index, destRow, toRightOfNew, 
                         rights);
        source[c] = destRow;
      }
    }
  }


  /**
   * Removes the specified number of columns from the specified index
   * in the data source's array.
   **/
  private void _removeColumnsFromArray(int index, int count)
  {
    Object[][] source = _data;
    if (source == null)
      return;

    Object[] sourceRow, destRow;

    // Every stored row is copied into a narrower array
    int originalDestCount = _columns;
    int destCount = originalDestCount - count;
    int sourceCount = _rows;
    int toRightOfNew = index + count;
    // Example: 8 columns, remove 2 at index 3; cells 5 to 7 (three of them) move down to 3 to 5.
    int rights = originalDestCount - index - count;

    for (int c = 0; c < sourceCount; c++)
    {
      sourceRow = source[c];
      if (sourceRow != null) 
      {
        destRow = new Object[destCount];
        System.arraycopy(sourceRow, 0, destRow, 0, index);
        System.arraycopy(sourceRow, toRightOfNew, destRow, 
                         index, rights);
        source[c] = destRow;
      }
    }
  }


  private void _addColumns(int startColumn, int columnCount)
  {
    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    TwoDDataSourceEvent e = new TwoDDataSourceEvent(
      this, 2001, startColumn, columnCount
    );
    while (listeners.hasMoreElements())
    {
      ((TwoDDataSourceListener) listeners.nextElement()).
          columnsAdded(e);
    }
  }

  private void _removeColumns(int startColumn, int columnCount)
  {
    if (_manager == null)
      return;
    Enumeration listeners = _manager.getListeners();
    if (listeners == null)
      return;

    TwoDDataSourceEvent e = new TwoDDataSourceEvent(
      this, 2002, startColumn, columnCount
    );
    while (listeners.hasMoreElements())
    {
      ((TwoDDataSourceListener) listeners.nextElement()).
        columnsRemoved(e);
    }
  }


  // These are the row arrays
  private Object[][] _data;

  private int _columns;
  private int _rows;
  
  private ListenerManager _manager;


  /**
   * This is the number of spare row slots added whenever the outer array is reallocated.
   */
  private static int _ROWS_ALLOCATED_AHEAD = 20;
}

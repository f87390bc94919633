/*
 * Resolves each grid cell's Appearance from three optional layers, per cell, per column and per
 * row, checked in that order, and falls back to a default that is fetched lazily from the grid's
 * GridUI. Setters store a copy() of what they are given, and the public getters return copies,
 * while getCellPaintingAppearance hands back the stored instance for painting. Each layer is
 * allocated on its first set, sized from counts taken in setParent, and the add and remove notices
 * keep those counts and layers in step.
 */
package oracle.ewt.grid;

import oracle.ewt.dataSource.ArrayOneDDataSource;
import oracle.ewt.dataSource.ArrayTwoDDataSource;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.plaf.GridUI;

/**
 * An AppearanceManager implementation that uses enhanced appearance 
 * APIs to set various Appearances and then modifies these Appearances 
 * as rows and columns are added or removed from the Grid.
 *
 */
public class ComplexAppearanceManager
  implements AppearanceManager
{
  /**
   * Creates a new ComplexAppearanceManager
   */
  public
  ComplexAppearanceManager()
  {
  }

  /**
   * Drops every column, row and cell setting and recounts from the new grid, where a null grid
   * gives zero counts; the default appearance is kept.
   */
  public void setParent(Grid grid)
  {
    _columns = null;
    _rows = null;
    _cells = null;
    _grid = grid;
    _columnCount = (_grid == null) ? 0 : _grid.getColumnCount();
    _rowCount = (_grid == null) ? 0 : _grid.getRowCount();
  }

  public Appearance getCellPaintingAppearance(int columnIndex, int rowIndex)
  {
    // A cell entry beats a column entry, which beats a row entry: with column 2 and row 5 both set
    // but cell (2,5) unset, column 2's appearance is used.
    Object obj = null;

    if (_cells != null)
      obj = _cells.getData(columnIndex, rowIndex);

    if ((obj == null) && (_columns != null))
      obj = _columns.getData(columnIndex);

    if ((obj == null) && (_rows != null))
      obj = _rows.getData(rowIndex);

    Appearance app = (Appearance)obj;

    if (app != null)
      return app;

    return _getAppearance();
  }

  public Appearance getAppearance()
  {
    return _getAppearance().copy();
  }

  public void setAppearance(Appearance appearance)
  {
    _appearance = appearance.copy();
  }

  public Appearance getColumnAppearance(int columnIndex)
  {
    Object value = null;

    if (_columns != null)
      value = _columns.getData(columnIndex);

    if (value != null)
      return ((Appearance)value).copy();
    // With no entry for this column, this returns the default, never a row's appearance.
    return getAppearance();
  }

  public void setColumnAppearance(int columnIndex, Appearance appearance)
  {
    // The array is sized from the current _columnCount, so the count must already reflect every
    // column add or remove.
    if (_columns == null)
      _columns = new ArrayOneDDataSource(_columnCount);

    // A null is stored as-is, which clears the entry and lets lookups fall through to the next
    // layer.
    if (appearance != null)
      appearance = appearance.copy();
    _columns.setData(columnIndex, appearance);
  }

  public Appearance getRowAppearance(int rowIndex)
  {
    Object value = null;

    if (_rows != null)
      value = _rows.getData(rowIndex);

    if (value != null)
      return ((Appearance)value).copy();
    return getAppearance();
  }

  public void setRowAppearance(int rowIndex, Appearance appearance)
  {
    if (_rows == null)
      _rows = new ArrayOneDDataSource(_rowCount);

    if (appearance != null)
      appearance = appearance.copy();
    _rows.setData(rowIndex, appearance);
  }

  public Appearance getCellAppearance(int columnIndex, int rowIndex)
  {
    // The result may come from the cell, column or row layer or from the default, not only from
    // setCellAppearance.
    Appearance app = getCellPaintingAppearance(columnIndex, rowIndex);

    if (app != null)
      app = app.copy();

    return app;
  }

  public void setCellAppearance(int columnIndex,
                                int rowIndex,
                                Appearance appearance)
  { 
    if (_cells == null)
      _cells = new ArrayTwoDDataSource(_columnCount, _rowCount);

    if (appearance != null)
      appearance = appearance.copy();
    _cells.setData(columnIndex, rowIndex, appearance);
  }

  public void rowsAdded(int start, int count)
  {
    if (_rows != null)
      _rows.addItems(start, count);

    if (_cells != null)
      _cells.addRows(start, count);
    // The count moves even when no layer exists yet: after setParent on a 3-row grid, rowsAdded(1,
    // 2) makes it 5, so a later first setRowAppearance allocates 5 slots.
    _rowCount += count;
  }

  public void rowsRemoved(int start, int count)
  {
    if (_rows != null)
      _rows.removeItems(start, count);

    if (_cells != null)
      _cells.removeRows(start, count);
    _rowCount -= count;
  }

  public void columnsAdded(int start, int count)
  {
    if (_columns != null)
      _columns.addItems(start, count);
    
    if (_cells != null)
      _cells.addColumns(start, count);
    _columnCount += count;
  }

  public void columnsRemoved(int start, int count)
  {
    if (_columns != null)
      _columns.removeItems(start, count);
    
    if (_cells != null)
      _cells.removeColumns(start, count);
    _columnCount -= count;
  }

  private Appearance _getAppearance()
  {
    // The default is built on first use, which needs setParent to have supplied a non-null grid.
    if (_appearance == null)
      _appearance = _createAppearance();

    return _appearance;
  }

  // Ask the grid's UI delegate for its default Appearance.
  private Appearance _createAppearance()
  {
    return ((GridUI)(_grid.getUI())).getDefaultAppearance(_grid);
  }

  private Grid _grid;

  private int _columnCount;
  private int _rowCount;
  /**
   * These three layers stay null until their first set call.
   */
  private ArrayOneDDataSource _rows;
  private ArrayOneDDataSource _columns;
  private ArrayTwoDDataSource _cells;
  private Appearance _appearance;
}

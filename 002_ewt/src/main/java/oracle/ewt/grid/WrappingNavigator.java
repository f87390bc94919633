/*
 * Works out which cell the keyboard moves to in a grid, wrapping at the edges. Sideways moves run
 * on into the next or previous row, vertical moves run on into the next or previous column, and
 * both wrap around the whole grid. Every lookup goes through the grid's next/previous visible row
 * and column methods: -1 means none, -1 as input finds the first, and the count as input finds the
 * last. The two shared instances from the static getters differ only in whether Tab acts like the
 * left and right arrows.
 */
package oracle.ewt.grid;

import java.awt.event.KeyEvent;

public class WrappingNavigator implements GridKeyNavigator
{
  @Override
  public Cell tab(Grid grid, Cell cell, KeyEvent event, boolean backward) {
    // Control+Tab, and any Tab on the plain navigator, returns the cell unchanged without
    // consuming the event.
    if (event.isControlDown())
      return cell;
    if (!_tabAsArrow)
      return cell; // should we do something else for GridKeyNavigator ?
      if (backward)
        return left(grid, cell, event);
      else
        return right(grid, cell, event);
  }
  
  @Override
  public Cell enter(Grid grid, Cell cell, KeyEvent event, boolean backward) {
    // Backward Enter moves up and forward Enter moves down, with the same column wrapping as the
    // arrow keys.
    if (backward)
      return up(grid, cell, event);
      else
        return down(grid, cell, event);
  }
  
  @Override
  public Cell left(Grid grid, Cell cell, KeyEvent event)
  {
    event.consume();
    int c = grid.getPreviousVisibleColumn(cell.column);
    int r = cell.row;

    // if there's a previous visible column, then good!
    if (c == -1)
    {
      //
      // columns are easy; get the last
      //
      
      c = grid.getColumnCount();
      
      //
      // rows; move to the previous one, otherwise we're
      // wrapping to the end (like columns)
      //
      
      int rc = grid.getRowCount();
          
      // Passing the column count finds the last visible column, so leaving the first column lands
      // at the end of the previous row, e.g. Cell(0,3) becomes Cell(lastColumn,2).
      c = grid.getPreviousVisibleColumn(c);
            
      r = grid.getPreviousVisibleRow(r);
        
      // On the first visible row there is no previous row, so the move wraps to the last visible
      // row.
      if (r == -1)
        r = grid.getPreviousVisibleRow(rc);
    }
    
    Cell cnew = new Cell(c,r);

    return cnew;
  }

    @Override
  public Cell right(Grid grid, Cell cell, KeyEvent event)
  {
    event.consume();
    
    int    c     = grid.getNextVisibleColumn(cell.column);
    int    r     = cell.row;

    // if there's no next visible column, then we
    // need to move to the next row (and wrap around to the beginning)
    if (c == -1)
    {
      // Passing -1 finds the first visible column, and then the first visible row if needed, so
      // from the bottom-right cell the move wraps to the top-left.
      c = grid.getNextVisibleColumn(-1);
      r = grid.getNextVisibleRow(r);
      
      if (r == -1)
      {
        r = grid.getNextVisibleRow(-1);
      }
    }

    return new Cell(c, r);
  }


    @Override 
  public Cell up(Grid grid, Cell cell, KeyEvent event)
  {
    event.consume();

    int c = cell.column;

    int r = grid.getPreviousVisibleRow(cell.row);
       
    // Leaving the top row wraps to the bottom of the previous visible column, and from the first
    // column to the last one.
    if (r == -1)
    {
      int cc = grid.getColumnCount();

      r = grid.getPreviousVisibleRow(grid.getRowCount());
      
      c = grid.getPreviousVisibleColumn(c);

      if (c == -1)
      {
        c = grid.getPreviousVisibleColumn(cc);
      }
    }
    
    Cell cnew = new Cell(c,r);

    return cnew;
  }

    @Override
  public Cell down(Grid grid, Cell cell, KeyEvent event)
  {  
    event.consume();
    
    int c = cell.column;
    
    int r = grid.getNextVisibleRow(cell.row);
     
    // Leaving the bottom row wraps to the top of the next visible column, and from the last column
    // to the first one.
    if (r == -1)
    {
      r = grid.getNextVisibleRow(-1);

      c = grid.getNextVisibleColumn(c);
      
      if (c == -1)
      {
        c = grid.getNextVisibleColumn(-1);
      }
    }

    return new Cell(c, r);
  }
  
  @Override
  public Cell pageUp(Grid grid, Cell cell, KeyEvent event)
  {
    event.consume();
    int oldRow = cell.row;
    
    if(oldRow == 0)
      return cell;
    
    int   row   = oldRow;
    int   i     = grid.getOnScreenRowCount();       
    
    // Steps back one visible row per on-screen row and stops at the first one; with all rows
    // visible and 4 on-screen rows, row 10 gives 6 and row 2 gives 0.
    while(i--!=0)
    {
      oldRow = row;
      row=grid.getPreviousVisibleRow(row);
      if(row==-1)
      {row=oldRow;break;}
    }

    return new Cell(cell.column, row);
  }

  @Override
  public Cell pageDown(Grid grid, Cell cell, KeyEvent event)
  {
    event.consume();
    int scrollableRowCount = grid.getRowCount();
    int oldRow = cell.row;

    // Only row index rowCount - 1 returns early; from any other row the loop stops at the last
    // visible row.
    if (oldRow == scrollableRowCount - 1)
    {      
      return cell;
    }

    int row = oldRow;
    int i = grid.getOnScreenRowCount();

    while (i--!=0)
    {
      oldRow = row;
      row = grid.getNextVisibleRow(row);
      if (row == -1)
      {
        row = oldRow;
        break;
      }
    }
    
    return new Cell(cell.column, row);
  }

  @Override
  public Cell home(Grid grid, Cell cell, KeyEvent event)
  {    
    event.consume();
    int firstRow = grid.getNextVisibleRow(-1);
    if (cell.row == firstRow)
      return cell;
    
    return new Cell(cell.column, firstRow);
  }

  @Override
    public Cell end(Grid grid, Cell cell, KeyEvent event)
  {
    event.consume();
    
    // Asking for the row before the row count finds the last visible row; the column is kept.
    int c = grid.getPreviousVisibleRow(grid.getRowCount());

    if (cell.row == c)
    {
      return cell;
    }

    Cell cnew = new Cell(cell.column, c);

    return cnew;
  }
  
  public static GridKeyNavigator getGridKeyNavigator()
  {
    // Created on first call; this instance leaves Tab inert.
    if ( _sManager == null )
      _sManager = new WrappingNavigator();
    
    return _sManager;
  }

  public static GridKeyNavigator getTabKeyNavigator()
  { 
    // Created on first call; this instance moves left or right on Tab.
    if ( _sTabManager == null )
      _sTabManager = new WrappingNavigator(true);
    
    return _sTabManager;   
  }
  
  protected WrappingNavigator()
  {
    this(false);
  }
  
  private WrappingNavigator(boolean asTab)
  {
    _tabAsArrow = asTab;
  }


  private static WrappingNavigator _sManager;
  private static WrappingNavigator _sTabManager;
  /**
   * When true, tab delegates to left and right; when false, tab returns the given cell.
   */
  private boolean _tabAsArrow;
}

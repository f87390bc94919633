package oracle.ewt.pivot;

import java.awt.Color;

import oracle.ewt.graphics.Appearance;
import oracle.ewt.grid.AppearanceManager;
import oracle.ewt.grid.Grid;
import oracle.ewt.plaf.PivotHeaderUI;

//
// A simple appearance manager.  It wraps another appearance
// manager.  When called it delegates first to the manager; but it then
// interrogates the result and changes it based on
// global state in the pivottable (e.g. swap selection).
//
class PivotHeaderAppearMgr
  implements AppearanceManager
  {
  /**
   * Used internally.
   **/
  public PivotHeaderAppearMgr( AppearanceManager toWrap,
                               PivotHeader pivotHeader )
    {
    _toWrap = toWrap;
    _pivotHeader = pivotHeader;
    }

  /**
   * Used internally.
   **/
  public void setSwapItem( int index )
    {
    _item = index;
    }

  /**
   * Used internally.
   **/
  public AppearanceManager getWrapped(  )
    {
    return _toWrap;
    }

  /**
   * Used internally.
   **/
  public Appearance getCellPaintingAppearance( int col,
	int row )
	{
	// The wrapped manager is always asked first, so every cell keeps its normal look unless this
	// one is the swap item.
	Appearance app = _toWrap.getCellPaintingAppearance( col, row );

	// -1 means no swap item is set, and the wrapped appearance passes through unchanged.
	if( _item == -1 )
	  return app;

	// A horizontal header compares the swap item to the row; a vertical one compares it to the
	// column.
	if(    ( _pivotHeader.isHorizontal() && _item == row )
            || ( ! _pivotHeader.isHorizontal() && _item == col )
	  )
	  {
	  // The change is made on a copy so the appearance shared through the wrapped manager is never
	  // modified.
	  Appearance swapApp = app.copy();
          PivotHeaderUI pui = _pivotHeader.getPivotHeaderUI();
	  Color c = pui.getSwapForegroundColor( _pivotHeader, app);

	  // Normal and selected colours are given the same value, so the swap highlight looks the same
	  // whether or not the cell is selected.
	  swapApp.setForeground( c );
	  swapApp.setSelectForeground( c );
          c = pui.getSwapBackgroundColor( _pivotHeader, app);
	  swapApp.setBackground( c );
	  swapApp.setSelectBackground( c );
	  app = swapApp;
	  }

	return app;
	}

  /**
   * Structural changes are all forwarded, so the wrapped manager's per-row and per-column state
   * stays aligned with the grid.
   */
  public void setParent( Grid g )
    {
    _toWrap.setParent( g );
    }

  public void rowsAdded( int startRow, int numRows )
    {
    _toWrap.rowsAdded( startRow, numRows );
    }

  public void rowsRemoved( int startRow, int numRows )
    {
    _toWrap.rowsRemoved( startRow, numRows );
    }

  public void columnsAdded( int startColumn, int numCols )
    {
    _toWrap.columnsAdded( startColumn, numCols );
    }

  public void columnsRemoved( int startColumn, int numCols )
    {
    _toWrap.columnsRemoved( startColumn, numCols );
    }

  private PivotHeader _pivotHeader;
  private AppearanceManager _toWrap;
  private int _item = -1;
  } // PivotHeaderAppearMgr

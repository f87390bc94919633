/*
 * Listens to a grid table's selection, edit, focus, resize and scroll callbacks and re-posts each
 * one to the pivot table as a pivot event whose source is the pivot. Each "-ing" callback posts a
 * PivotValidateEvent and, if that event comes back cancelled, cancels the original table event so
 * the grid's change is vetoed. Each "-ed" callback posts a plain TableEvent whose ID is one above
 * its validate counterpart, for example 2001 then 2002. Some completion callbacks also change
 * shared pivot state: selections clear both header grids, resizes toggle the pivot grid's resizing
 * flag and store the new size, and scrolls keep the headers aligned.
 */
package oracle.ewt.pivot;

import oracle.ewt.event.Cancelable;
import oracle.ewt.table.SpreadTable;
import oracle.ewt.table.TableCellSelectListener;
import oracle.ewt.table.TableColSelectListener;
import oracle.ewt.table.TableEditListener;
import oracle.ewt.table.TableEvent;
import oracle.ewt.table.TableFocusListener;
import oracle.ewt.table.TableResizeListener;
import oracle.ewt.table.TableRowSelectListener;
import oracle.ewt.table.TableScrollListener;

// Picks up events from the pivot's grid and converts them into the appropriate pivot event.
final class PivotGridTabAdapt
  implements TableCellSelectListener,
             TableColSelectListener,
             TableEditListener,
             TableFocusListener,
             TableResizeListener,
             TableRowSelectListener,
             TableScrollListener
  {
  /**
   * The pivot receives every translated event and supplies the headers and grid that the
   * completion callbacks adjust; it is set only here.
   */
  public PivotGridTabAdapt( PivotTable pivot )
    {
    _pivot = pivot;
    }

  /**
   * Every validating callback follows this pattern: post the validate event with the same
   * coordinates, then check its cancelled flag. The cast assumes the table delivered an event that
   * implements Cancelable; any other event would throw ClassCastException once cancelled.
   */
  public void cellSelecting( TableEvent e )
    {
    PivotValidateEvent pe = new PivotValidateEvent( _pivot,
                                                    2001,
                                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  /**
   * Clearing both the row and column header grid selections before posting means no header cell
   * stays selected after a body cell is selected.
   */
  public void cellSelected( TableEvent e )
    {
    _pivot.getRowPivotHeader().getGrid().getGridSelection().deselectAll(  );
    _pivot.getColumnPivotHeader().getGrid().getGridSelection(  ).deselectAll(  );

    TableEvent ne = new TableEvent( _pivot,
                                    2002,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  public void cellDeselecting( TableEvent e )
    {
    PivotValidateEvent pe = new PivotValidateEvent( _pivot,
                                                    2003,
                                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  public void cellDeselected( TableEvent e )
    {
    TableEvent ne = new TableEvent( _pivot,
                                    2004,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  public void columnSelecting( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot, 2009,
                              e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  /**
   * Same header clearing as cellSelected, done when a whole body column is selected.
   */
  public void columnSelected( TableEvent e )
    {
    _pivot.getRowPivotHeader().getGrid().getGridSelection().deselectAll(  );
    _pivot.getColumnPivotHeader().getGrid().getGridSelection(  ).deselectAll(  );

    TableEvent ne = new TableEvent( _pivot, 2010,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  public void columnDeselecting( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot,
                              2011,
                              e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  public void columnDeselected( TableEvent e )
    {
    TableEvent ne = new TableEvent( _pivot,
                                    2012,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  public void cellEditing( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot,
                              2017,
                              e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  public void cellEdited( TableEvent e )
    {
    TableEvent ne = new TableEvent( _pivot,
                                    2018,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  public void focusCellChanging( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot,
                              2027,
                              e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  public void focusCellChanged( TableEvent e )
    {
    TableEvent ne = new TableEvent( _pivot,
                                    2028,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  /**
   * Only a column is involved, so the row is passed as -1. The pivot grid's resizing flag is set
   * only when the resize is allowed, and it stays set until columnResized clears it.
   */
  public void columnResizing( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot, 2013,
                              e.getColumn(), -1 );
    _pivot.postEvent( pe );

    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    else
      _pivot.getPivotGrid().setCurrentlyResizing( true );
    }

  public void columnResized( TableEvent e )
    {
    // Clearing the flag first ends the span begun in columnResizing before any width is pushed
    // into the pivot.
    _pivot.getPivotGrid().setCurrentlyResizing( false );
    // The new width must be read here, before tryDefaultColumns and the -1 reset below, or the
    // dragged width would be lost.
    SpreadTable table = (SpreadTable) e.getSource();
    int column = e.getColumn(  );
    int width = table.getColumnWidth( column );
    // Example: in equal-sized mode, dragging column 3 to 120 captures width 120, resets column 3
    // to -1 in both table and column header, then makes 120 the pivot's default column width.
    // Otherwise only column 3 is given width 120.
    if( _pivot.getEqualSizedColumns() )
      {
      // divide up the spreadtable's width into default columns,
      // then reset the resized column in table and header
      _pivot.tryDefaultColumns(  );
      table.setColumnWidth( column, -1 );
      _pivot.getColumnPivotHeader().setColumnWidth( column, -1 );

      // Set the new width in default column
      _pivot.setDefaultColumnWidth( width );
      }

    else
      {
      // just set the width on the column we've resized
      _pivot.setColumnWidth( column, width );
      }

    // The completion event carries the captured column with -1 as the row, not the original
    // event's row.
    TableEvent ne = new TableEvent( _pivot,
                                    2014,
                                    column, -1 );
    _pivot.postEvent( ne );
    }

  public void rowResizing( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot, 2015,
                              -1, e.getRow() );
    _pivot.postEvent( pe );

    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    else
      _pivot.getPivotGrid().setCurrentlyResizing( true );
    }

  /**
   * Mirrors columnResized for rows. It clears the resizing flag and captures the dragged height
   * before any reset. It then either resets this row in the table and row header and makes the
   * height the default, or stores the height for this row only.
   */
  public void rowResized( TableEvent e )
    {
    _pivot.getPivotGrid().setCurrentlyResizing( false );
    SpreadTable table = (SpreadTable) e.getSource();
    int row = e.getRow();
    int height = table.getRowHeight( row );

    if( _pivot.getEqualSizedRows() )
      {
      _pivot.tryDefaultRows(  );
      table.setRowHeight( row, -1 );
      _pivot.getRowPivotHeader().setRowHeight( row, -1 );
      _pivot.setDefaultRowHeight( height );
      }
    else
      _pivot.setRowHeight( row, height );

    TableEvent ne = new TableEvent( _pivot,
                                    2016,
                                    -1, row );
    _pivot.postEvent( ne );
    }

  public void rowSelecting( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot,
                              2005,
                              e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  public void rowSelected( TableEvent e )
    {
    _pivot.getColumnPivotHeader().getGrid().getGridSelection().deselectAll(  );
    _pivot.getRowPivotHeader().getGrid().getGridSelection().deselectAll(  );

    TableEvent ne = new TableEvent( _pivot,
                                    2006,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  public void rowDeselecting( TableEvent e )
    {
    PivotValidateEvent pe =
      new PivotValidateEvent( _pivot, 2007,
                              e.getColumn(), e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  public void rowDeselected( TableEvent e )
    {
    TableEvent ne = new TableEvent( _pivot,
                                    2008,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  /**
   * Scroll validation reports only the axis being scrolled, with -1 for the other.
   */
  public void columnScrolling( TableEvent e )
    {
    PivotValidateEvent pe = new PivotValidateEvent( _pivot,
                                                    2019,
                                                    e.getColumn(),
                                                    -1 );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  public void rowScrolling( TableEvent e )
    {
    PivotValidateEvent pe = new PivotValidateEvent( _pivot,
                                                    2021,
                                                    -1,
                                                    e.getRow() );
    _pivot.postEvent( pe );
    if( pe.isCancelled() )
      ((Cancelable) e).cancel();
    }

  /**
   * Moves the column header's first visible column to the column the event reports, so header and
   * body stay aligned. When there is no column header, only the event is posted.
   */
  public void columnScrolled( TableEvent e )
    {
    PivotHeader ph = _pivot.getColumnPivotHeader(  );
    if( ph != null )
      ph.setFirstColumnOnScreen( e.getColumn(  ) );

    TableEvent ne = new TableEvent( _pivot,
                                    2020,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  /**
   * Same alignment for the row header, using the event's row.
   */
  public void rowScrolled( TableEvent e )
    {
    PivotHeader ph = _pivot.getRowPivotHeader(  );
    if( ph != null )
      ph.setFirstRowOnScreen( e.getRow(  ) );

    TableEvent ne = new TableEvent( _pivot,
                                    2022,
                                    e.getColumn(), e.getRow() );
    _pivot.postEvent( ne );
    }

  private PivotTable _pivot;
  } // PivotGridTabAdapt

/*
 * Turns table events from the pivot table's row and column headers into events posted on the
 * owning PivotTable. The vetoable "-ing" callbacks post a PivotHeaderValidateEvent and cancel the
 * original table event if a listener cancelled it. The completed "-ed" callbacks post plain
 * notifications. Selecting in one place first clears the selection elsewhere through _deselect.
 * Resizing turns off dragging on a header until the resize finishes, scrolling a header moves the
 * pivot grid's first visible row or column, and drill and collapse events are re-posted with the
 * pivot as their source.
 */
package oracle.ewt.pivot;

import oracle.ewt.event.Cancelable;
import oracle.ewt.grid.GridSelection;
import oracle.ewt.table.TableCellSelectListener;
import oracle.ewt.table.TableColSelectListener;
import oracle.ewt.table.TableEvent;
import oracle.ewt.table.TableResizeListener;
import oracle.ewt.table.TableRowSelectListener;
import oracle.ewt.table.TableScrollListener;

final class PivotHeaderTabAdapt 
  implements TableCellSelectListener, TableColSelectListener, 
             TableResizeListener, TableRowSelectListener, 
             TableScrollListener,
             PivotListener, DrillListener, CollapseListener
{
    /**
     * The pivot must not be null, since most handlers dereference it straight away.
     */
    public PivotHeaderTabAdapt(PivotTable pivot)
    {
        _pivot = pivot;
    }

    /**
     * Pivot and swap notifications from the headers are ignored; only drill and collapse events
     * are forwarded.
     */
    public void pivot(PivotEvent e){}
    public void swap(PivotEvent e){}
    public void headerCellDrillRequest(DrillEvent e)
    {
        // Re-posted with the pivot table as source, copying the id, orientation, column, row and
        // drill data, so pivot listeners see the table rather than the header.
        _pivot.postEvent(new DrillEvent(_pivot, e.getID(), e.isHorizontal(),
                                        e.getColumn(), e.getRow(), 
                                        e.getDrillData()));
    }

    public void headerCellDrill(DrillEvent e)
    {
        _pivot.postEvent(new DrillEvent(_pivot, e.getID(), e.isHorizontal(),
                                        e.getColumn(), e.getRow(), 
                                        e.getDrillData()));
    }

    public void collapse(CollapseEvent e)
    {
        // Same re-posting as for drills, without drill data.
        _pivot.postEvent(new CollapseEvent(_pivot, e.getID(), 
                                           e.isHorizontal(),
                                           e.getColumn(), 
                                           e.getRow()));
    }

    public void cellSelecting(TableEvent e)
    {
        // The orientation comes from the source header, so the event source must be a PivotHeader
        // or the cast fails.
        PivotHeaderValidateEvent event =
            new PivotHeaderValidateEvent
               (_pivot, 2001,
                ((PivotHeader)e.getSource()).isHorizontal(), e.getColumn(), 
                e.getRow());
        _pivot.postEvent(event);
        // Checking right after posting relies on listeners having run by the time postEvent
        // returns, and the table event must implement Cancelable for the cast.
        if (event.isCancelled())
            ((Cancelable)e).cancel();
    }

    public void cellSelected(TableEvent e)
    {
        PivotHeader header = (PivotHeader)e.getSource();
        boolean horizontal = header.isHorizontal();
        boolean outline = header.isOutline();
        // Clears the data grid and the other header before the new selection is reported, so only
        // one area holds a selection.
        _deselect(header);
        int col = e.getColumn();
        int row = e.getRow();
        
        GridSelection sel = header.getGrid().getGridSelection();
        // In outline mode the whole column or row is selected and the reported cell is moved: a
        // horizontal header with 3 rows and a click at column 2, row 0 reports column 2, row 2; a
        // vertical header reports column 0 of the clicked row.
        if ( outline )
        {
            if ( horizontal )
            {
                sel.setColumnSelected(col, true);
                row = header.getGrid().getRowCount()-1;
            }
            else
            {
                sel.setRowSelected(row, true);
                col = 0;
            }
        }
        
        _pivot.postEvent(new PivotHeaderEvent
                         (_pivot, 2002, 
                          horizontal, col, row));
    }

    public void cellDeselecting(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent
          (_pivot, 2003, 
           ((PivotHeader)e.getSource()).isHorizontal(), 
           e.getColumn(), e.getRow());
        _pivot.postEvent(event);
        if (event.isCancelled())
            ((Cancelable)e).cancel();
    }

    public void cellDeselected(TableEvent e)
    {
        _pivot.postEvent(new PivotHeaderEvent
                         (_pivot, 2004, 
                          ((PivotHeader)e.getSource()).isHorizontal(), 
                          e.getColumn(), e.getRow()));
    }

    public void columnSelecting(TableEvent e)
    {
        // Column events always carry horizontal false and row -1, while row events below carry
        // horizontal true and column -1.
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent
               (_pivot, 2005, 
                false, e.getColumn(), -1);
        _pivot.postEvent(event);
        if (event.isCancelled())
            ((Cancelable)e).cancel();
    }

    public void columnSelected(TableEvent e)
    {
        // Same clearing as for a cell selection, done before the notification is posted.
        _deselect(e.getSource());
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent(_pivot, 
                                       2006,
                                       false, e.getColumn(), -1);
        _pivot.postEvent(event);
    }

    public void columnDeselecting(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent
          (_pivot, 2007,
           false, e.getColumn(), -1);
        _pivot.postEvent(event);
        if (event.isCancelled())
            ((Cancelable)e).cancel();
    }

    public void columnDeselected(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent( _pivot, 
                                        2008,
                                        false, e.getColumn(), -1);
        _pivot.postEvent(event);
    }

    public void rowSelecting(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent
                (_pivot, 2009,
                 true, -1, e.getRow());
        _pivot.postEvent(event);
        if (event.isCancelled())
            ((Cancelable)e).cancel();
    }

    public void rowSelected(TableEvent e)
    {
        _deselect(e.getSource());
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent(_pivot, 2010,
                                       true, -1, e.getRow());
        _pivot.postEvent(event);
    }

    public void rowDeselecting(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent
           (_pivot, 2011, 
            true, -1, e.getRow());
        _pivot.postEvent(event);
        if (event.isCancelled())
            ((Cancelable)e).cancel();
    }

    public void rowDeselected(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent
          (_pivot, 2012, true, -1, e.getRow());
        _pivot.postEvent(event);
    }

    public void columnResizing(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent
                (_pivot, 2013,
                 false, e.getColumn(), -1);
        _pivot.postEvent(event);
        // A resize that is not vetoed disables dragging on the row header until columnResized
        // turns it back on; a cancelled resize leaves dragging unchanged.
        if (event.isCancelled())
            ((Cancelable)e).cancel();
        else
            _pivot.getRowPivotHeader().setDragEnabled(false);
    }

    public void columnResized(TableEvent e)
    {
        _pivot.postEvent(new PivotHeaderEvent(_pivot, 
                                              2014,
                                              false, e.getColumn(), -1));
        // Re-enabled only after the notification is posted.
        _pivot.getRowPivotHeader().setDragEnabled(true);
    }

    public void rowResizing(TableEvent e)
    {
        PivotHeaderValidateEvent event =
          new PivotHeaderValidateEvent(_pivot, 2015,
                                       true, -1, e.getRow());
        _pivot.postEvent(event);
        if (event.isCancelled())
            ((Cancelable)e).cancel();
        else
            _pivot.getColumnPivotHeader().setDragEnabled(false);
    }

    public void rowResized(TableEvent e)
    {
        _pivot.postEvent(new PivotHeaderEvent(_pivot, 2016,
                                              true, -1, e.getRow()));
        _pivot.getColumnPivotHeader().setDragEnabled(true);
    }

    /**
     * Scrolling cannot be vetoed here; only the finished scroll is acted on.
     */
    public void columnScrolling(TableEvent e){}
    public void rowScrolling(TableEvent e){}

    public void columnScrolled(TableEvent e)
    {
        // Only scrolling of the column header moves the data grid; scroll events from any other
        // source are ignored, as is a missing pivot grid.
        if (e.getSource() == _pivot.getColumnPivotHeader())
        {
            PivotGrid pivotGrid = _pivot.getPivotGrid();
            if (pivotGrid != null)
                pivotGrid.setFirstColumnOnScreen(e.getColumn());
        }
    }

    public void rowScrolled(TableEvent e)
    {
        if (e.getSource() == _pivot.getRowPivotHeader())
        {
            PivotGrid pivotGrid = _pivot.getPivotGrid();
            if (pivotGrid != null)
                pivotGrid.setFirstRowOnScreen(e.getRow());
        }
    }
    
    /**
     * Clears the selection everywhere except the source: a column header source clears the data
     * grid and row header, a row header source clears the data grid and column header, and any
     * other source, such as the data grid, clears both headers. The source's own selection is
     * kept.
     */
    private void _deselect(Object source)
    {
        if (source == _pivot.getColumnPivotHeader())
        {
            _pivot.getPivotGrid().getGrid().getGridSelection().
               deselectAll();
            _pivot.getRowPivotHeader().getGrid().getGridSelection().
               deselectAll();
        }
        else if (source == _pivot.getRowPivotHeader())
        {
            _pivot.getPivotGrid().getGrid().getGridSelection().
               deselectAll();
            _pivot.getColumnPivotHeader().getGrid().getGridSelection().
               deselectAll();
        }
        else
        {
            _pivot.getColumnPivotHeader().getGrid().getGridSelection().
               deselectAll();
            _pivot.getRowPivotHeader().getGrid().getGridSelection().
               deselectAll();
        }
    }
    
    /**
     * Target of every posted event and source of the headers and grid; set once in the
     * constructor.
     */
    private PivotTable _pivot;
}

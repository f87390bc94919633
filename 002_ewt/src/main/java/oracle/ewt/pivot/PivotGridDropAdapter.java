package oracle.ewt.pivot;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import oracle.bali.share.datatransfer.TransferUtils;
import oracle.ewt.dataSource.TwoDDataSource;
import oracle.ewt.dnd.DropTarget;
import oracle.ewt.dnd.DropTargetDragEvent;
import oracle.ewt.dnd.DropTargetDropEvent;
import oracle.ewt.dnd.DropTargetEvent;
import oracle.ewt.dnd.DropTargetListener;
import oracle.ewt.grid.Grid;
import oracle.ewt.header.Header;

/**
 * A drop target for the whole pivot grid and its headers. A drop here always appends the item
 * after the last one of whichever pivot header is chosen, and it never swaps.
 */
class PivotGridDropAdapter
  implements DropTargetListener
{
  //  Constructor passes in PivotGrid we want to adapt.
  public PivotGridDropAdapter(PivotGrid pg)
  {
    _pivotGrid = pg;

    // Set up drop target for pivot table so items from headers can be
    // dropped from outside the pivot grid.
    new DropTarget(pg, this);

    // set up drop target for pivot table's subparts so items from headers
    // can be dropped on top of these parts
    Header header = pg.getColumnHeader();
    // Either header may be absent, so only existing ones get drop targets.
    if (header != null)
      new DropTarget(header, this);
    header = pg.getRowHeader();
    if (header != null)
      new DropTarget(header, this);
    Grid grid = pg.getGrid();
    new DropTarget(grid, this);
  }

  // -------------------------------------------------------------------------
  // Start DropTargetListener interface ...
  // -------------------------------------------------------------------------

  /**
   * PivotTable does not handle this event
   */
  public void dragEnter(DropTargetDragEvent dragEvent)
  { }

  /**
   * PivotTable does not handle this event
   */
  public void dragScroll(DropTargetDragEvent dragEvent)
 {
 }

  /**
   * Call when OS-specific drag-movement occurs.  The purpose of this is
   * to provide some visual feedback when column headers are being dragged
   * over the pivot table.
   */
  public void dragOver(DropTargetDragEvent dragEvent)
  {
    // verify we have a transferable that's compatible with us...
    if (!_acceptDrag(dragEvent))
    {
      dragEvent.rejectDrag();
      return;
    }

    // update feedback
    _updateFeedback(dragEvent.getDropTargetContext().getComponent(),
                    dragEvent.getLocation());
  }

  /**
   * PivotTable does not handle this event
   */
  public void dropActionChanged(DropTargetDragEvent dragEvent)
  {
  }

  /**
   * Cleans up feedback
   */
  public void dragExit(DropTargetEvent dropEvent)
  {
    // remove feedback
    _updatePivotHeader(null);
  }

  /**
   * Called when compatible transferable is dropped.  There will be a
   * PivotTransfer source and drop index specified in the returned transferable.
   * The logic of where to and from has already been calculated at this point,
   * but we'll just do our own thing anyway, and we'll do a typecast.
   */
  public void drop(DropTargetDropEvent dropEvent)
  {
    dropEvent.acceptDrop(DnDConstants.ACTION_COPY);

    // clear drop location
    _updatePivotHeader(null);

    Transferable transferable = dropEvent.getTransferable();
    try
    {
      Object o = transferable.getTransferData(PivotTransfer.DATA_FLAVOR);
      if (o instanceof PivotTransfer)
      {
        PivotTransfer pt = (PivotTransfer) o;
        Object source = pt.getSource();
        int item = pt.getIndex();

        PivotHeader ph = _getPivotHeader(
          dropEvent.getDropTargetContext().getComponent(),
          dropEvent.getLocation());
        // The index is the chosen header's item count, which places the item at the end.
        int index = _getIndex(ph);

        // do the pivot
        PivotTable pt1 = _pivotGrid.getPivotTable();

        boolean doMove = true;
        if (source == ph)
        {
          // For the same header, the removal shifts the end position down by one. With 4 items,
          // dragging item 3 gives 4-1=3, equal to the item, so nothing fires. Dragging item 1
          // moves it to the end.
          if (item < index)
            index--;
          if (item == index)
          {
            doMove = false;
          }
        }

        if (doMove)
        {
          pt1.firePivotEvent(source, item, ph, index);
          pt1.deselectAll();
        }

        dropEvent.getDropTargetContext().dropComplete(true);
      }
      else
      {
        dropEvent.getDropTargetContext().dropComplete(false);
      }

    }
    catch (Exception e)
    {
      dropEvent.getDropTargetContext().dropComplete(false);
    }
  }

  // -------------------------------------------------------------------------
  // Other Methods ...
  // -------------------------------------------------------------------------
  private boolean _acceptDrag(DropTargetDragEvent dragEvent)
  {
    // must be enabled...
    if (_pivotGrid.isEnabled() == false)
      return false;

    // verify we have a transferable that's compatible with us...
    DataFlavor[] flavors = dragEvent.getCurrentDataFlavors();
    if (flavors == null)
      return false;

    for (int i = 0; i < flavors.length; i++)
    {
      boolean supported = TransferUtils.supportsDataFlavor(flavors[i],
                                                           PivotTransfer.DATA_FLAVOR);
      if (supported)
        return true;
    } // for

    return false;
  }

  // gets the PivotHeader for a given location
  private PivotHeader _getPivotHeader(Component comp,
                                      Point         location)
  {
    PivotHeader ph = null;

    // Over the grid, the area splits along a diagonal from the top leading corner. Points nearer
    // the top edge pick the column pivot header, and the rest pick the row pivot header. In
    // left-to-right order, (80,30) picks the column header.
    if (comp == _pivotGrid ||
        comp == _pivotGrid.getGrid())
    {
      // reading direction 1 is left to right
      boolean isLTR = _pivotGrid.getActualReadingDirection() == 1;

      // for pivot grid and regular grid
      if (isLTR)
      {
        if (location.x >= location.y)
          ph = _getHorizontalHeader(); // column
        else
        {
          ph = _getVerticalHeader(); // row
        }
      }
      else
      {
        int compWidth = comp.getSize().width;
        // The split is mirrored from the top right corner, so the distance from the right edge
        // stands in for x.
        if (compWidth - location.x >= location.y)
          ph = _getHorizontalHeader(); // column
        else
        {
          ph = _getVerticalHeader(); // row
        }
      }
    }
    else if (comp == _pivotGrid.getColumnHeader())
    {
      // over column header
      ph = _getHorizontalHeader();
    }
    else if (comp == _pivotGrid.getRowHeader())
    {
      // over row header
      ph = _getVerticalHeader();
    }

    // Null when the component is none of the registered ones.
    return ph;
  }

  private void _updateFeedback(Component comp, Point location)
  {
    // update pivot header
    PivotHeader ph = _getPivotHeader(comp, location);
    _updatePivotHeader(ph);
  }

  private void _updatePivotHeader(PivotHeader ph)
  {
    // Feedback is cleared on the old header only when the target header changes. Otherwise the new
    // location overwrites it.
    if (_pivotHeader != ph)
    {
      if (_pivotHeader != null)
      {
        _pivotHeader.setDropLocation(-1, false);
      }
    }
    _pivotHeader = ph;
    if (_pivotHeader != null)
    {
      int index = _getIndex(ph);
      _pivotHeader.setDropLocation(index, false);
    }
  }

  private int _getIndex(PivotHeader ph)
  {
    boolean isHorizontal = ph.isHorizontal();
    TwoDDataSource ds = ph.getDataSource();
    return isHorizontal ?
      ds.getRowCount() : ds.getColumnCount();
  }

  private PivotHeader _getHorizontalHeader()
  {
    return _pivotGrid.getPivotTable().getColumnPivotHeader();
  }

  private PivotHeader _getVerticalHeader()
  {
    return _pivotGrid.getPivotTable().getRowPivotHeader();
  }

  // Private instance data
  private PivotGrid _pivotGrid;
  /**
   * The pivot header currently showing drop feedback, or null if none.
   */
  private PivotHeader _pivotHeader;
}

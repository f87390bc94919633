package oracle.ewt.pivot;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;

import oracle.bali.share.datatransfer.TransferUtils;
import oracle.ewt.dnd.DragGestureEvent;
import oracle.ewt.dnd.DragGestureListener;
import oracle.ewt.dnd.DragSource;
import oracle.ewt.dnd.DragSourceDragEvent;
import oracle.ewt.dnd.DragSourceDropEvent;
import oracle.ewt.dnd.DragSourceEvent;
import oracle.ewt.dnd.DragSourceListener;
import oracle.ewt.dnd.DropTarget;
import oracle.ewt.dnd.DropTargetDragEvent;
import oracle.ewt.dnd.DropTargetDropEvent;
import oracle.ewt.dnd.DropTargetEvent;
import oracle.ewt.dnd.DropTargetListener;
import oracle.ewt.grid.Grid;
import oracle.ewt.grid.bigCell.AbstractBigCell;
import oracle.ewt.header.Header;

/**
 * Connects one PivotHeader to drag and drop. Its header and its grid are both drag sources and
 * drop targets, and this one object listens for all of them.
 */
class PivotDragDropAdapter
  implements DropTargetListener, DragSourceListener, DragGestureListener
{

  /**
    * Constructor passes in PivotHeader we want to adapt.
    */
  public PivotDragDropAdapter(PivotHeader ph)
  {
    _pivotHeader = ph;

    // set up drag and drop for headers...
    // We have a target interested in when an item is released over a header.
    // We also have a DragGesture interested in when a drag gesture is started
    // on the header.
    Header h = _pivotHeader.isHorizontal() ?
      _pivotHeader.getRowHeader() : _pivotHeader.getColumnHeader();
    // Horizontal pivot headers use the row header and vertical ones use the column header. Drags
    // can start on that header with the move action.
    DragSource ds = DragSource.getDefaultDragSource();
    ds.createDefaultDragGestureRecognizer(h, DnDConstants.ACTION_MOVE, this);
    new DropTarget(h, this);

    // set up drag and drop for the grid.  Again, we have a DropTarget that's
    // listening for drops onto the grid, and we have a DragSource that is
    //interested when a drag gesture is started over the grid
    Grid g = _pivotHeader.getGrid();
    ds.createDefaultDragGestureRecognizer(g, DnDConstants.ACTION_MOVE, this);
    // The grid gets its own drop target with the same listener, so drops on either component go
    // through drop() below.
    new DropTarget(_pivotHeader.getGrid(), this);

  }

  // -------------------------------------------------------------------------
  // Start DropTargetListener interface ...
  // -------------------------------------------------------------------------
  /**
   * The PivotTable does not handle this event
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
      // Rejected when the pivot header is disabled or no offered flavor matches
      // PivotTransfer.DATA_FLAVOR.
      dragEvent.rejectDrag();
      return;
    }

    // get location
    Point location = dragEvent.getLocation();

    // The swap decision comes first, because _getIndex returns an item index for a swap but an
    // insertion index otherwise.
    boolean bSwap = _isSwap(location);

    // update drop location
    _setDropLocation(_getIndex(location, bSwap), bSwap);
  }

  /**
   * Clears the drop location
   */
  public void dragExit(DropTargetEvent dropEvent)
  {
    // -1 clears the drop feedback.
    _setDropLocation(-1, false);
  }

  /**
   * PivotTable does not handle this event
   */
  public void dropActionChanged(DropTargetDragEvent dragEvent)
  {
  }
  /**
   * Called when compatible transferable is dropped.  There will be a
   * PivotTransfer source and drop index specified in the returned transferable.
   * The logic of where to and from has already been calculated at this point,
   * but we'll just do our own thing anyway, and we'll do a typecast.
   */
  public void drop(DropTargetDropEvent dropEvent)
  {
    // The drop is accepted before the data is read. Any later failure is reported through
    // dropComplete(false).
    dropEvent.acceptDrop(DnDConstants.ACTION_COPY);

    // clear drop location
    _setDropLocation(-1, false);

    Transferable transferable = dropEvent.getTransferable();
    try
    {
      Object o = transferable.getTransferData(PivotTransfer.DATA_FLAVOR);
      if( o instanceof PivotTransfer)
      {
        PivotTransfer pt = (PivotTransfer)o;
        Object source = pt.getSource();
        int item = pt.getIndex();

        PivotHeader ph = _pivotHeader;
        Point location = dropEvent.getLocation();
        boolean bSwap = _isSwap(location);
        int index = _getIndex(location, bSwap);

        // do the pivot
        PivotTable pt1 = _pivotHeader.getPivotTable();

        boolean doMove = true;
        if( source == ph )
        {
          // For an insert within the same header, the index was measured with the dragged item
          // still in place. Moving item 2 to insertion point 5 therefore lands it at 4 once it is
          // removed.
          if( bSwap == false )
          {
            if (item < index)
              index--;
          }
          // Dropping an item back onto its own position, or swapping it with itself, fires no
          // event.
          if (item == index)
          {
            doMove = false;
          }
        }

        if( doMove )
        {
          if( !bSwap )
            pt1.firePivotEvent( source, item, ph, index );
          else
            pt1.fireSwapEvent(source, item, ph, index);
          pt1.deselectAll();
        }

        dropEvent.getDropTargetContext().dropComplete(true);
      }
      else
      {
        dropEvent.getDropTargetContext().dropComplete(false);
      }
    }
    catch(Exception e)
    {
      // Any exception from reading the transfer data or firing the event ends the drop as failed.
      dropEvent.getDropTargetContext().dropComplete(false);
    }
  }
  // -------------------------------------------------------------------------
  // Other Methods ...
  // -------------------------------------------------------------------------
  private boolean _acceptDrag(DropTargetDragEvent dragEvent)
  {
    // must be enabled...
    if (_pivotHeader.isEnabled() == false)
      return false;

    // verify we have a transferable that's compatible with us...
    DataFlavor[] flavors = dragEvent.getCurrentDataFlavors();
    // With no flavors on offer there is nothing to match, so the drag is refused.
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

  void _setDropLocation(int index, boolean bSwap)
  {
    _pivotHeader.setDropLocation(index, bSwap);
  }

  // -------------------------------------------------------------------------
  // Start DragGestureListener interface ...
  // -------------------------------------------------------------------------

  /**
   * Called when drag gesture is ready.  We determine what item to drag,
   * associate an image with the drag, and we also stick a PivotTransfer
   * into the drag operation.
   */
  public void dragGestureRecognized(DragGestureEvent dge)
  {
    // must be enable for dnd
    if (!_pivotHeader.isDragEnabled())
      return;

    // no dnd while drilling
    if (_pivotHeader.isDrilling())
      return;

    // no dnd if we're resizing
    if (_pivotHeader.getResizeItem() != -1)
      return;

    int item;
    boolean isHorizontal = _pivotHeader.isHorizontal();
    Header header = isHorizontal ?
      _pivotHeader.getRowHeader() : _pivotHeader.getColumnHeader();
    // This gets rewritten below into the drag image offset, relative to the dragged item.
    Point origin = dge.getDragOrigin();

    // Only the header and the grid have recognizers, so anything that is not the header is the
    // grid.
    if (dge.getComponent() == header) // header event
    {
      if (header.getItemCount() == 0) // no header items
        return;

      // get the item at
      int index = header.getItemAt(origin.x, origin.y);
      if (index == -1) // invalid
        return;
      item = index;

      // calculate offset
      if (isHorizontal)
      {
        // The image is offset 5 pixels across and by minus the pointer's distance into the item. A
        // press at y=47 on an item starting at 40 gives an offset of -7.
        origin.x = 5;
        origin.y -= header.getItemPosition(index);
        origin.y = -origin.y;
      }
      else
      {
        origin.x -= header.getItemPosition(index);
        origin.x = -origin.x;
        origin.y = 5;
      }

    }
    else // grid event
    {
      // no headers?
      Grid grid = _pivotHeader.getGrid();
      if (grid.getRowCount() == 0 ||
          grid.getColumnCount() == 0)
        return;

      // get the column/row at
      int column = grid.getColumnAt(origin.x);
      int row = grid.getRowAt(origin.y);
      if (column == -1 || row == -1)
        return; // invalid column/row

      // be careful with big cells
      AbstractBigCell bc = AbstractBigCell.getBigCell(grid, column, row);
      int itemColumn = column;
      int itemRow = row;
      if (bc != null)
      {
        if (isHorizontal)
          itemRow = bc.getRow();
        else
          // For UI outlines, use the actual row/column of the cell and not of
          // the parent column. We also account for the indent on the row header.
          if (_pivotHeader.isOutline() && bc instanceof AbstractPivotHeaderCell)
          {
            AbstractPivotHeaderCell headerCell = (AbstractPivotHeaderCell) bc;
            // In outline mode the column is the cell's own column plus its indent.
            itemColumn = headerCell.getColumn() + headerCell.getIndent();
          }
          else
            itemColumn = bc.getColumn();
      }

      int index;
      if (isHorizontal)
      {
        index = itemRow;
        origin.x = 5;
        origin.y -= grid.getRowPosition(row);
        origin.y = -origin.y;
      }
      else
      {
        index = itemColumn;
        origin.x -= grid.getColumnPosition(column);
        origin.x = -origin.x;
        origin.y = 5;
      }

      item = index;
    }

    // get drag image
    Image image = _pivotHeader.getDragImage(item);

    // start the drag...
    _pivotHeader.setDragItem(item);
    Object eventObj = null;
    dge.startDrag(null, image, origin, // start the drag
                  PivotTransfer.createTransferable(_pivotHeader, item), this);

    // The newest event of the gesture is marked consumed once the drag has begun.
    Object[] e = dge.toArray();
    eventObj = e[e.length - 1];
    if(eventObj instanceof InputEvent)
      ((InputEvent)eventObj).consume();
  }

  // -------------------------------------------------------------------------
  // Start DragSourceListener Interface
  // -------------------------------------------------------------------------
  /**
   * Nothing here...
   */
  public void dragEnter(DragSourceDragEvent dragSourceDragEvent)
  { }
  /**
   * Nothing here...
   */
  public void dragOver(DragSourceDragEvent dragSourceDragEvent)
 {
 }
  /**
   * Nothing here...
   */
  public void dropActionChanged(DragSourceDragEvent dragSourceDragEvent)
 {
 }
  /**
   * Nothing here...
   */
  public void dragExit(DragSourceEvent dragSourceEvent)
 {
 }
  /**
   * Need to reset the PivotHeader drag item here so we know
   * in the paint logic that we no longer have our image and should stop drawing
   * the insert notch.
   */
  public void dragDropEnd(DragSourceDropEvent dragSourceDropEvent)
  {
    // unset the drag image...
    _pivotHeader.setDragItem(-1);
  }

  /**
   * A swap happens only when the pointer is more than _PIVOT_SIZE pixels inside both edges of an
   * item. Nearer an edge the drop becomes an insert. For an item at 100 of size 30, only positions
   * 106 to 124 swap. Items of 12 pixels or less never swap.
   */
  private boolean _isSwap(Point location)
  {
    PivotTable pt = _pivotHeader.getPivotTable();
    // If the pivot table disallows swaps, every drop is an insert.
    if (!pt.isSwapAllowed())
      return false;

    int index = -1;
    if( _pivotHeader.isHorizontal() )
    {
      Header header = _pivotHeader.getRowHeader();
      index = header.getItemAt(location.x, location.y);

      // if an invalid item, no swap!
      if (index == -1)
        return false;

      int position = header.getItemPosition(index);
      int size = header.getItemSize(index);

      if ((location.y < (position + _PIVOT_SIZE)) ||
          (location.y > (position + size - _PIVOT_SIZE)))
        return false;
    }
    else
    {
      Header header = _pivotHeader.getColumnHeader();
      index = header.getItemAt(location.x, location.y);

      // if an invalid item, no swap!
      if (index == -1)
        return false;

      int position = header.getItemPosition(index);
      int size = header.getItemSize(index);

      if ((location.x < (position + _PIVOT_SIZE)) ||
          (location.x > (position + size - _PIVOT_SIZE)))
        return false;
    }
    return true;
  }

  /**
   * In swap mode this returns the item under the pointer. Otherwise it returns an insertion point:
   * 0 off any item, and one past the item once the pointer passes its midpoint. For an item at 100
   * of size 30, y=116 gives index+1.
   */
  private int _getIndex(Point location, boolean bSwap)
  {
    int index = -1;
    if( _pivotHeader.isHorizontal() )
    {
      Header header = _pivotHeader.getRowHeader();
      index = header.getItemAt(location.x, location.y);

      if(bSwap == false)
      {
        if (index == -1)
          index = 0;
        else
        {
          int position = header.getItemPosition(index);
          int size = header.getItemSize(index);

          // choose pre or post row...
          if (location.y > (position + (size / 2)))
            index++; // post
        }
      }
    }
    else
    {
      Header header = _pivotHeader.getColumnHeader();

      // reading direction 1 is left to right
      boolean isLTR = _pivotHeader.getActualReadingDirection() == 1;

      index = header.getItemAt(location.x, location.y);
      if( bSwap == false )
      {
        if( index == -1)
          index = 0;
        else if( bSwap == false )
        {
          int position = header.getItemPosition(index);
          int size = header.getItemSize(index);

          if(isLTR)
          {
            // choose pre or post column...
            if (location.x > (position + (size / 2)))
              index++; // post
          }
          else
          {
            // choose pre or post column...
            if (location.x < (position + (size / 2)))
              index++; // post
          }
        }
      }
    }

    return index;
  }

  // Private instance data
  PivotHeader _pivotHeader;

  /**
   * Margin in pixels at each item edge where a drop inserts instead of swapping.
   */
  private static final int _PIVOT_SIZE = 6;

}

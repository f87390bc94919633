/*
 * Lets items of a DTree accept drag-and-drop. The constructor registers a DropTarget whose inner
 * listener handles each drag enter, move and action change the same way. It finds the item under
 * the pointer and works out a drop style: 1 drops into the item, 2 before it, 3 after it. It then
 * asks the DTreeDropTarget of the item or of its parent whether an action is possible. An accepted
 * drag sets the tree's drop highlight; a drop repeats the same decision, hands the Transferable to
 * handleDrop and reports the result.
 */
package oracle.ewt.dTree;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import oracle.ewt.dnd.DropTarget;
import oracle.ewt.dnd.DropTargetDragEvent;
import oracle.ewt.dnd.DropTargetDropEvent;
import oracle.ewt.dnd.DropTargetEvent;
import oracle.ewt.dnd.DropTargetListener;

/**
 *  Provides drop support for DTree components. Drops are delegated to
 *  the DTreeDropTarget of the item under the pointer, or of its parent
 *  when dropping before or after the item.
 */
public class DTreeDropSupport
{
  /**
   *  Creates a DTreeDropSupport object for the tree.
   */
  public DTreeDropSupport(DTree tree)
  {
    _tree = tree;
    new DropTarget(tree, new Dropper());
  }

  /**
   * Returns the tree
   */
  public DTree getTree()
  {
    return _tree;
  }

  /**
   * Returns true if drop support is enabled.
   */
  public boolean isEnabled()
  {
    return getTree().getEWTDropTarget().isActive();
  }

  /**
   * Sets whether drop support is enabled
   */
  public void setEnabled(boolean enabled)
  {
    getTree().getEWTDropTarget().setActive(enabled);
  }

  /**
   * Every target lookup in the listener goes through this method, so an override changes both drag
   * feedback and drops; the default asks the item itself.
   */
  protected DTreeDropTarget getDTreeDropTarget(
    DTreeItem item
    )
  {
    return item.getDropTarget();
  }

  private class Dropper implements DropTargetListener
  {
    @Override
    public void dragEnter(DropTargetDragEvent dsde)
    {
      _handleDrag(dsde);
    }

    @Override
    public void dragOver(DropTargetDragEvent dsde)
    {
      _handleDrag(dsde);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event)
    {
      _handleDrag(event);
    }

    @Override
    public void dragExit(DropTargetEvent dte)
    {
      // Clears the highlight left by the last accepted drag.
      DTreeDropSupport.this.getTree().setDropHighlightItem(null);
    }


    @Override
    public void drop(DropTargetDropEvent event)
    {
      // Cleared first so the highlight goes away whether the drop is accepted or rejected.
      DTreeDropSupport.this.getTree().setDropHighlightItem(null);
      
      Point location = event.getLocation();
      DTreeItem item = _getItemAt(location);
      if (item != null)
      {        
        DataFlavor[] flavors = event.getCurrentDataFlavors();
        int sourceActions = event.getSourceActions();
        
        int dropAction = event.getDropAction();
        int dropStyle  = _getDropStyle(item, location, flavors,
          dropAction, sourceActions);
        

        if (dropStyle != DTree.DROP_STYLE_NONE)
        {
          DTreeItem dropItem = _getDropItem(item, dropStyle);          
          DTreeDropTarget target = getDTreeDropTarget(dropItem);
          if (target != null)
          {
            int index = _getDropIndex(item, dropStyle);            
            Point point = _convertOuterToItem(dropItem, location);

            // Asked again with the resolved drop item, insertion index and item-relative point;
            // the returned action replaces the user's action.
            dropAction = target.getTargetAction(dropItem, index, point,
              flavors, dropAction, sourceActions);
            
            // Bitwise test: the drop goes ahead only if the target's action shares at least one
            // bit with the actions the source offers.
            if ((dropAction & sourceActions) != 0)
            {
              event.acceptDrop(dropAction);

              Transferable transferable = event.getTransferable();
              boolean dropResult = target.handleDrop(
                dropItem,
                index,
                point,
                transferable,
                dropAction
                );

              event.getDropTargetContext().dropComplete(dropResult);
              return;
            }
          }
        }
      }

      // Reached when no item is under the pointer, no style fits, there is no target, or the
      // actions share no bit.
      event.rejectDrop();
    }
    
    private void _checkTargetAction(
      int targetAction,
      int sourceActions
      )
    {
    }

    /**
     * Tries "into" first, asking the item's target with __INTO_INDEX. If the pointer lies in the
     * item's top or bottom __DROP_OFFSET band, or into was refused, it asks the parent's target to
     * insert at the item's index (before) or at index + 1 (after), and a yes there overrides into.
     * Example with height 20: y 3 gives before at index i, y 17 gives after at i + 1, and y 10
     * stays into if that was accepted.
     */
    private int _getDropStyle(
      DTreeItem item,
      Point point,
      DataFlavor[] flavors,
      int dropAction,
      int sourceActions
      )
    {
      int dropStyle = DTree.DROP_STYLE_NONE;

      // first check into
      DTree tree = DTreeDropSupport.this.getTree();
      Point pt = tree.convertOuterToCanvas(point.x, point.y);
       // Point relative to the item's top-left corner, which the band tests expect.
       pt = new Point(pt.x - item.getX(), pt.y - item.getY());
      DTreeDropTarget target = DTreeDropSupport.this.getDTreeDropTarget(item);
      if (target != null && target.getTargetAction(item, __INTO_INDEX, pt,
                                                   flavors,
                                                   dropAction,
                                                   sourceActions) != 0)
      {
        // drop into
        dropStyle = 1;
      }

      // near the edges, or if into is not possible, check before and after
      boolean isBefore = _isDropBefore(item, pt);
      if (isBefore || _isDropAfter(item, pt) ||
          dropStyle == DTree.DROP_STYLE_NONE)
      {
        pt = tree.convertOuterToCanvas(point.x, point.y);
        int index = item.getIndex();
        // "Not before" covers the bottom band and also the middle band when into was refused, so
        // both fall back to after.
        if (!isBefore)
          index++;

        DTreeItem parent = item.getParent();
        target = DTreeDropSupport.this.getDTreeDropTarget(parent);
        if (target != null)
        {
          // Parent-relative point, since the parent now receives the drop.
          pt = new Point(pt.x - parent.getX(), pt.y - parent.getY());
          if (target.getTargetAction(parent, index, pt,
                                     flavors, 
                                     dropAction, 
                                     sourceActions) != 0)
          {
            // drop before or drop after
            dropStyle = isBefore ? 2 : 3;
          }
        }
      }

      // finally, check that we're not dropping into a dragged item
      if (dropStyle != DTree.DROP_STYLE_NONE)
      {
        DTreeItem dropItem = (dropStyle == 1) ? item :
          item.getParent();

        // Range set of dragged items kept as a tree client property; when the tree holds none, no
        // check is made.
        DTreeRangeSet prevDra = (DTreeRangeSet)
          tree.getClientProperty("_ewtDTreeDragItems");
        
        if (prevDra != null)
        {
          // Refuses any drop whose receiving item the range set reports as within the dragged
          // items, so items cannot land under themselves.
          if (prevDra.isItemDescendent(dropItem))
          {
            dropStyle = DTree.DROP_STYLE_NONE;
          }
        }
      }

      
      return dropStyle;
    }

    private DTreeItem _getItemAt(Point point)
    {
      DTree tree = DTreeDropSupport.this.getTree();
      Point canvasPoint = tree.convertOuterToCanvas(point.x, point.y);
      // Hit test in canvas coordinates; returns null when the pointer is over no item.
      DTreeItem item = tree.getItemAt(canvasPoint.x, canvasPoint.y);
      if(item != null)
        return item;
      else
        return null;
    }

    /**
     * Shared by dragEnter, dragOver and dropActionChanged; follows the same chain as drop but ends
     * in acceptDrag or rejectDrag instead of moving data.
     */
    private void _handleDrag(DropTargetDragEvent event)
    {
      DTree tree = DTreeDropSupport.this.getTree();
      
      Point location = event.getLocation();
      DTreeItem item = _getItemAt(location);
      if (item != null)
      {
        DataFlavor[] flavors = event.getCurrentDataFlavors();
        int dropAction = event.getDropAction();        
        int sourceActions = event.getSourceActions();

        int dropStyle = _getDropStyle(item, location, flavors,
                                      dropAction, sourceActions);

        if (dropStyle != DTree.DROP_STYLE_NONE)
        {
          DTreeItem dropItem = _getDropItem(item, dropStyle);

          DTreeDropTarget target = getDTreeDropTarget(dropItem);
          if (target != null)
          {
            int index = _getDropIndex(item, dropStyle);

            dropAction = target.getTargetAction(dropItem, index,
              _convertOuterToItem(dropItem, location),
              flavors, dropAction, sourceActions);

            if ((dropAction & sourceActions) != 0)
            {
              event.acceptDrag(dropAction);
              tree.setDropHighlightStyle(dropStyle);
              // Highlights the hovered item, not the drop item, and the style tells the tree
              // whether to mark into, before or after it.
              tree.setDropHighlightItem(item);

              return;
            }
          }
        }
      }

      event.rejectDrag();
      // Clearing on rejection keeps a stale highlight from staying after the pointer leaves a
      // valid spot.
      tree.setDropHighlightItem(null);
    }

    private boolean _isDropBefore(
      DTreeItem item,
      Point point
      )
    {
      // Top band: y from 0 up to but not including __DROP_OFFSET, that is 0 to 4.
      return (point.y >= 0 && point.y < __DROP_OFFSET);
    }

    private boolean _isDropAfter(
      DTreeItem item,
      Point point
      )
    {
      Dimension size = item.getSize();
      // Bottom band with both ends exclusive: for height 20 and offset 5, y runs from 16 to 19.
      return (point.y > (size.height - __DROP_OFFSET) &&
              point.y < (size.height));
    }
    
    /**
     * Turns a style into the index passed to the target: into gives __INTO_INDEX, before gives the
     * item's index, after gives index + 1. These match the indexes _getDropStyle tested, and
     * unknown styles fall back to into.
     */
    private int _getDropIndex(
      DTreeItem    item,
      int          dropStyle
      )
    {
      switch (dropStyle)
      {
        // drop into
        case 1:
          return __INTO_INDEX;
          
        // drop before
        case 2:
          return item.getIndex();
          
        // drop after
        case 3:
          return item.getIndex() + 1;
      }

      return __INTO_INDEX;
    }

    private DTreeItem _getDropItem(
      DTreeItem    item,
      int          dropStyle
      )
    {
      // Into drops go to the item itself; before and after drops go to its parent.
      return (dropStyle == 1) ? item :
        item.getParent();
    }

    private Point _convertOuterToItem(
      DTreeItem item,
      Point     point
      )
    {
      Point pt = DTreeDropSupport.this.getTree().convertOuterToCanvas(
        point.x, point.y);
      return new Point(pt.x - item.getX(), pt.y - item.getY());
    }
  }

  private DTree _tree;
  
  /**
   * Height in pixels of the top and bottom bands that mean before and after.
   */
  static final int __DROP_OFFSET = 5;
  /**
   * Index passed to targets meaning "into the item" rather than a position among siblings.
   */
  static final int __INTO_INDEX = -1;
}

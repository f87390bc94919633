package oracle.ewt.dTree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.image.FilteredImageSource;

import oracle.bali.share.datatransfer.ObjectTransferable;
import oracle.ewt.dnd.DragGestureEvent;
import oracle.ewt.dnd.DragGestureListener;
import oracle.ewt.dnd.DragSource;
import oracle.ewt.dnd.DragSourceDragEvent;
import oracle.ewt.dnd.DragSourceDropEvent;
import oracle.ewt.dnd.DragSourceEvent;
import oracle.ewt.dnd.DragSourceListener;
import oracle.ewt.graphics.TransparencyFilter;
import oracle.ewt.plaf.TreeUI;

/**
 * Helper class to provide drag support for trees.
 * @see DTree
 * @see DTreeDragSource
 */
public class DTreeDragSupport
{

  /**
   * Create a <code>DTreeDragSupport</code> for <code>tree</code>.
   */
  public DTreeDragSupport(
    DTree tree
    )
  {
    _tree = tree;
    _enabled = true;

    // The Dragger registers itself with the drag source's gesture recognizer, so no reference is
    // kept here.
    new Dragger(tree);
  }

  /**
   * Get the <code>DTree</code> associated with this <code>DTreeDragSupport</code>.
   */
  public DTree getTree()
  {
    return _tree;
  }

  /**
   * Determine if drag and drop support is enabled.
   */
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Enable or disable drag and drop support for this tree.
   */
  public void setEnabled(
    boolean enabled
    )
  {
    _enabled = enabled;
  }

  /**
   * Create the drag image shown when dragging <code>startItem</code>.
   * @param dragItems The items within the tree being dragged.
   * @param startItem The item being dragged.
   */
  protected Image createDragImage(
    DTreeRangeSet dragItems,
    DTreeItem     startItem
    )
  {
    DTree tree    = getTree();
    Image dragImg = null;

    // Several dragged items share one UI-supplied image instead of a rendered item.
    if (dragItems.getItemCount() > 1)
    {
      // Get the drag image from the ui, if there are multiple items
      TreeUI ui = (TreeUI) tree.getUI();
      dragImg = ui.getMultiItemDragImage(tree);
    }
    else
    {
      // Get the drag image by requesting the start item image.
      Dimension dragImgSize = startItem.getSize();

      // The single item is rendered offscreen at its own size, filled with the tree background
      // first.
      Image imgBuf = tree.createImage(
                    dragImgSize.width, dragImgSize.height);

      Graphics dragImgGraphics = imgBuf.getGraphics();

      Color treeBgColor = tree.getBackground();

      dragImgGraphics.setColor(treeBgColor);
      dragImgGraphics.fillRect(0, 0, dragImgSize.width, dragImgSize.height);

      dragImgGraphics.setColor(tree.getForeground());

      startItem.paint(dragImgGraphics,
                      false, false,
                      dragImgSize.width, dragImgSize.height);

      Image trImg = imgBuf;

      // Background-coloured pixels become transparent, so only the item's painted content shows
      // while dragging.
      TransparencyFilter filter = new TransparencyFilter(treeBgColor);

      dragImg = tree.createImage(new FilteredImageSource(trImg.getSource(),
                                                         filter));

      // Released after the filtered image was created from the buffer's source.
      dragImgGraphics.dispose();
      imgBuf.flush();
    }

    return dragImg;
  }

  /**
   * Create the transferable for the dragged items.
   * @param dragItems The items within the tree being dragged.
   */
  protected Transferable createTransferable(
    DTreeRangeSet dragItems
    )
  {
    int       itemCount = dragItems.getItemCount();
    Transferable xfer = null;

    // There is only one item in the dragged range set
    if (itemCount == 1)
    {
      DTreeItem     dragItem = dragItems.getFirstItem();
      DTreeDragSource dragSrc = getDTreeDragSource(dragItem);

      // A single item with no drag source yields null, which cancels the drag.
      if (dragSrc != null)
        xfer = dragSrc.getTransferable(dragItem);
    }
    else if (itemCount > 1)
    {
      // There are multiple items in the dragged range set
      DTreeItem[] dragItemList = dragItems.getItems();

      // One transferable per item, in range-set order; any item lacking one aborts the whole drag
      // with null.
      Transferable[] xferables = new Transferable[dragItemList.length];

      for (int i = 0; i < dragItemList.length; i++)
      {
        DTreeItem     dragItem = dragItemList[i];
        DTreeDragSource dragSrc = getDTreeDragSource(dragItem);

        if (dragSrc != null)
        {
          Transferable itemXfer = dragSrc.getTransferable(dragItem);

          if (itemXfer != null)
          {
            xferables[i] = itemXfer;
          }
          else
          {
            return null;
          }
        }
        else
        {
          return null;
        }
      }

      // Create the transferable
      xfer = ObjectTransferable.createTransferable(xferables);
    }

    return xfer;
  }

  /**
   * Called when the drag and drop operation ended.
   */
  protected void dragDropEnd(
    DTreeRangeSet dragItems,
    int           action
    )
  {
    DTreeItem[] dragItemList = dragItems.getItems();

    for (int i = 0; i < dragItemList.length; i++)
    {
      DTreeItem        dragItem = dragItemList[i];
      DTreeDragSource dragSrc = getDTreeDragSource(dragItem);

      if (dragSrc != null)
      {
        dragSrc.dragDropEnd(dragItem, action);
      }
    }
  }

  /**
   * Get the drag source to participate in the drag operation for
   * <code>dragItem</code>.
   * @param dragItem The item that is being dragged
   */
  protected DTreeDragSource getDTreeDragSource(
    DTreeItem dragItem
    )
  {
    return dragItem.getDragSource();
  }

  /**
   * Get the source actions that are available to be performed on the
   * specified range set.
   * @param dragItems The range set to acquire the available actions for.
   */
  protected int getSourceActions(
    DTreeRangeSet dragItems
    )
  {
    DTreeItem[]    dragItemList  = dragItems.getItems();
    // Starts with every action and narrows by AND-ing each item's allowed actions.
    int          sourceActions = DnDConstants.ACTION_COPY_OR_MOVE |
                                 DnDConstants.ACTION_LINK;

    // If the item list is empty, return that no actions are allowed
    if (dragItemList.length == 0)
    {
      sourceActions = DnDConstants.ACTION_NONE;
    }
    else
    {
      for (int i = 0; i < dragItemList.length; i++)
      {
        DTreeItem        dragItem = dragItemList[i];
        DTreeDragSource dragSrc = getDTreeDragSource(dragItem);

        // One item without a drag source, or an empty intersection so far, makes the whole drag
        // action-less.
        if ((sourceActions != DnDConstants.ACTION_NONE) && (dragSrc != null))
        {
          sourceActions = sourceActions & dragSrc.getSourceActions(dragItem);
        }
        else
        {
          sourceActions = DnDConstants.ACTION_NONE;
          break;
        }
      }
    }

    return sourceActions;
  }

  private DTree   _tree;

  private boolean _enabled;
  
  private class Dragger implements DragSourceListener, DragGestureListener
  { 
    public Dragger(DTree tree)
    {
      DragSource ds = DragSource.getDefaultDragSource();
      ds.createDefaultDragGestureRecognizer(tree, 
                                            DnDConstants.ACTION_COPY_OR_MOVE |
                                            DnDConstants.ACTION_LINK, 
                                            this);
    }

    // DragGestureListener
    public void dragGestureRecognized(
      DragGestureEvent  ee
    )
    {
      // Is drag and drop support available?
      if (!isEnabled())
        return;
        
      DTree                tree      = getTree();
      Point                     eventPoint = ee.getDragOrigin();
      // Convert event point to logical coordinates
      Point point = tree.convertOuterToCanvas(eventPoint.x, eventPoint.y);
      // Have we mouse downed on an item?
      DTreeItem                sourceItem = 
        tree.getDraggableItemAt(point.x, point.y);
  
      DTreeSelection           selection  = tree.getSelection();
  
      // Drags start only from a selected item; ancestor ranges drop descendants already covered by
      // a selected parent.
      if ((sourceItem != null) && selection.isSelected(sourceItem))
      {
        DTreeSelectionRanges ranges    = selection.getSelectionRanges();
        DTreeRangeSet        dragItems = ranges.getAncestorRanges();
  
        // Get the available source actions
        int sourceActions = getSourceActions(dragItems);
        // No common action means no drag is started at all.
        if (sourceActions == DnDConstants.ACTION_NONE)
          return;
  
        // Get the transfer mechanism
        Transferable xfer = createTransferable(dragItems);
  
        if (xfer != null)
        {
          // Registered before startDrag so the range set is tracked by the tree and readable via
          // the client property during the drag.
          _setDragItems(dragItems);
  
          Image    dragImg = 
            createDragImage(dragItems, sourceItem);
  
          // By default the image is placed so the grab point stays where the cursor pressed within
          // the item.
          Point dragImgOffset = 
            new Point(sourceItem.getX() - point.x,
                      sourceItem.getY() - point.y);
  
          Dimension sourceItemSize = sourceItem.getSize();
  
          // Get the drag image size
          int w = dragImg.getWidth(tree);
  
          int h = dragImg.getHeight(tree);
  
          // An image smaller than the item is placed up and left of the cursor
          if (w < sourceItemSize.width || h < sourceItemSize.height)
          {
            // A smaller image, such as the multi-item one, sits fully above and left of the
            // cursor.
            dragImgOffset.x = -w;
            dragImgOffset.y = -h;
          }
  
          ee.startDrag(null, dragImg, dragImgOffset, xfer, this);
        }
      }
    }
    
    public void dragEnter(DragSourceDragEvent e)
    {
    }
    
    public void dragOver(DragSourceDragEvent e)
    {
    }
    
    public void dropActionChanged(DragSourceDragEvent e)
    {
    }

    public void dragExit(DragSourceEvent e)
    {
    }

    public void dragDropEnd(DragSourceDropEvent e)
    {
      // A failed drop is reported as ACTION_NONE regardless of the action last chosen.
      int action = e.getDropSuccess() ? e.getDropAction() : 
                                        DnDConstants.ACTION_NONE;
      
      // End the drag and drop
      DTreeDragSupport.this.dragDropEnd(_getDragItems(), action);
      // Clears the range set and client property so the tree no longer tracks the finished drag.
      _setDragItems(null);
    }

    private DTreeRangeSet _getDragItems()
    {
      return _dragItems;
    }
    
    private void _setDragItems(DTreeRangeSet items)
    {
      // Old set is unregistered before the new one is added, so the tree tracks at most one drag
      // set.
      if (_dragItems != items)
      {
        DTree tree = getTree();
        
        if (_dragItems != null)
        {
          tree.putClientProperty(__CLIENT_PROP_DRAG_ITEMS, null);
          tree.__removeRangeSet(_dragItems);
        }
        _dragItems = items;
        if (_dragItems != null)
        {
          tree.__addRangeSet(_dragItems);
          tree.putClientProperty(__CLIENT_PROP_DRAG_ITEMS, _dragItems);
        }
      }
    }

    private DTreeRangeSet _dragItems;
  }

// ---  Property section  ------------------------------------------------------

  static final String __CLIENT_PROP_DRAG_ITEMS =
                            "_ewtDTreeDragItems";
}

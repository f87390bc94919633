package oracle.bali.ewt.dnd.impl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import oracle.bali.ewt.dnd.DragGestureEvent;
import oracle.bali.ewt.dnd.DragGestureListener;
import oracle.bali.ewt.dnd.DragGestureRecognizer;
import oracle.bali.ewt.dnd.DragSource;
import oracle.bali.ewt.dnd.DragSourceDragEvent;
import oracle.bali.ewt.dnd.DragSourceDropEvent;
import oracle.bali.ewt.dnd.DragSourceEvent;
import oracle.bali.ewt.dnd.DragSourceListener;
import oracle.bali.ewt.dnd.DropTarget;
import oracle.bali.ewt.dnd.DropTargetDragEvent;
import oracle.bali.ewt.dnd.DropTargetDropEvent;
import oracle.bali.ewt.dnd.DropTargetEvent;
import oracle.bali.ewt.dnd.DropTargetListener;
import oracle.bali.ewt.graphics.ImageUtils;
import oracle.bali.share.datatransfer.ObjectTransferable;
import oracle.bali.share.datatransfer.TransferUtils;
import oracle.bali.share.sort.Sort;

/**
 * Listener for drag events on a JList. This makes it easy to integrate a
 * JList into dnd support, including correct handling of drag source / drag
 * target of same list. This uses the new dnd support, plus some utilities
 * for transferable / drag image, for maximum convenience.
 */
@Deprecated
public abstract class ListDragger
{
  /**
   * Create a drag source and drop target adapter for the specified JList.
   */
  protected ListDragger()
  {
    this(null);
  }

  /**
   * Create a drag source and drop target adapter for the specified JList.
   */
  protected ListDragger(
    JList   list)
  {
    // The adapter must exist before the DropTarget, which takes it as its listener.
    _adapter = new Adapter(list);
    _target  = new DropTarget(list, _adapter);
    if ( list != null )
    {
      // For a null list the target is turned on explicitly here, whereas a non-null list only has
      // its UI refreshed. Either way, target actions start as none until setTargetActions is
      // called.
      list.updateUI();
    }
    if ( list == null )
    {
      _target.setActive(true);
    }
    // This also pushes the initial source actions, none, to the recognizer through
    // _updateSourceActions.
    setReorderingAllowed(false);
    setTargetActions(DnDConstants.ACTION_NONE);
  }

  /**
   * Get the component this is adapting.
   */
  public JList getList()
  {
    return _adapter.getList();
  }
  
  /**
   * Set the list that this class will aapt to drag/drop functionality for
   */
  public void setList(
    JList  list)
  {
    // Both the gesture recognizer and the drop target are rebound so that source and target follow
    // the same list.
    _adapter.setList(list);
    _target.setComponent(list);
  }

  /**
   * Set whether drop target should be enabled.
   */
  public void setActive(
    boolean        enable)
  {
    _target.setActive(enable);
  }

  /**
   * Get whether drop target is enabled.
   */
  public boolean isActive()
  {
    return _target.isActive();
  }

  /**
   * Set the supported actions for the drop target.
   */
  public void setTargetActions(
    int            actions)
  {
    _target.setDefaultActions(actions);
  }

  /**
   * Get the supported actions for the drop target.
   */
  public int getTargetActions()
  {
    return _target.getDefaultActions();
  }

  /**
   * Set the default actions for when the list is used as a drag source.
   */
  public void setSourceActions(
    int  actions)
  {
    _sourceActions = actions;
    // The recognizer always gets the stored actions, plus move while reordering is allowed.
    _updateSourceActions();
  }

  /**
   * Get the default actions for when the list is used as a drag source.
   */
  public int getSourceActions()
  {
    return _sourceActions;
  }

  /**
   * Set whether list supports drag reordering. This controls both
   * the list acting as a source for ACTION_MOVE (so that the source
   * knows to delete) and acting as a target for ACTION_MOVE
   * (so that a subsequent reordering can occur).
   */
  public void setReorderingAllowed(
    boolean  reordering)
  {
    _reordering = reordering;
    _updateSourceActions();
  }

  /**
   * Get whether list supports drag reordering.
   */
  public boolean isReorderingAllowed()
  {
    return _reordering;
  }

  /**
   * Generate a drag image, if desired, for the current drag gesture.
   */
  protected Image createDragImage(
    JList        list,
    int          index)
  {
    return null;
  }

  /**
   * This should add the items to the list model.
   */
  protected abstract void addItems(Object[]  items, int  index);

  /**
   * This should remove the items from the drag source model.
   */
  protected abstract void removeItems(int[]    indices);

  /**
   * This should reorder the items in the drag source model.
   */
  protected abstract void reorderItems(int[]  indices, int  index);

  /**
   * Create a transferable for the selected items from the list.
   */
  protected Transferable createTransferable(
    JList        list)
  {
    // Items are collected in ascending index order. Each element must be a String or the cast
    // throws ClassCastException.
    int[] indices = _getSortedIndices(list);
    String[] strings = new String[indices.length];
    ListModel model = list.getModel();
    for ( int i = 0; i < indices.length; i++ )
    {
      strings[i] = (String)(model.getElementAt(indices[i]));
    }
    return ObjectTransferable.createTransferable(strings);
  }

  /**
   * Return whether a drag over is appropriate. This default
   * implementation only accepts arrays of strings and strings.
   */
  protected boolean isDragAcceptable(
    DropTargetDragEvent  dtde)
  {
    return (  dtde.isDataFlavorSupported(_sArrayFlavor) 
           || dtde.isDataFlavorSupported(_sStringFlavor));
  }

  /**
   * Return items from a drop. This default implementation only accepts
   * arrays of strings and strings.
   */
  protected Object[] getDataFromDrop(
    DropTargetDropEvent  dtde)
  {
    Transferable t = dtde.getTransferable();
    String[] strings = null;
    try
    {
      // The array flavor is preferred. A lone string is wrapped as a one-element array. On any
      // failure, or with neither flavor, the result is null and the drop is rejected.
      if ( t.isDataFlavorSupported(_sArrayFlavor))
      {
        strings = (String[])
          t.getTransferData(_sArrayFlavor);
      }
      else if ( t.isDataFlavorSupported(_sStringFlavor))
      {
        String string = (String)
          t.getTransferData(_sStringFlavor);
        strings = new String[] {string};
      }
    }
    catch (Exception e)
    {
    }

    return strings;
  }

  // Set actionds that list can act as a source for. If reordering is
  // enabled, then we force support for a move, since reordering is
  // done in terms of a drag to the list followed by a delete.
  private void _updateSourceActions()
  {
    int actions = getSourceActions();
    if ( isReorderingAllowed())
    {
      actions |= DnDConstants.ACTION_MOVE;
    }
    _adapter.setSourceActions(actions);
  }


  // This class provides a combination source and target dnd adapter.
  // It is referenced via interface implementations, to not pollute
  // the public class.
  private class Adapter
    implements
      DragGestureListener,
      DragSourceListener,
      DropTargetListener
  {
    // Set the component this is bound to. Only done at construction.
    public Adapter(
      JList  list)
    {
      DragSource source = DragSource.getDefaultDragSource();
      _recognizer = source.createDefaultDragGestureRecognizer(list,
        DnDConstants.ACTION_NONE, this);
      _list = list;
    }

    // Get the associated list.
    public JList getList()
    {
      return _list;
    }

    // Set the associated list.
    public void setList(
      JList  list)
    {
      _list = list;
      _recognizer.setComponent(list);
    }

    // Set source actions.
    public void setSourceActions(
      int  actions)
    {
      _recognizer.setSourceActions(actions);
    }

    // Called by recognizer when it detects the start of a drag.
    // We only recognize it if the mouse down was on a selected item
    // and the drop target is active.
    public void dragGestureRecognized(
      DragGestureEvent      event)
    {
      JList list = _list;
      // A drag starts only from a selected row and only while the drop target is active. Otherwise
      // the gesture is ignored.
      int index = list.locationToIndex(event.getDragOrigin());
      if (    ( index >= 0 )
           && list.isSelectedIndex(index)
           && isActive() )
      {
        _inDrag = true;

        // Store current selection model, and set new model that
        // won't update its selection as mouse moves.
        _savedSelection = list.getSelectionModel();
        // The selection model is swapped for one that ignores mouse motion, so the dragged
        // selection survives the drag. dragDropEnd or a reorder drop puts the original back.
        list.setSelectionModel(new StaticListSelection(_savedSelection));
        
        // Create transferable and try to get a drag image.
        Transferable transferable = createTransferable(list);
        Image image = createDragImage(list, index);

        // If there is a valid, fully loaded drag image, then use it.
        // If not, start the drag without an image.
        if (    ( image != null )
             && ImageUtils.loadImage(image))
        {
          _sUsingImage = true;
          // The negative width and height place the drag image up and to the left of the cursor.
          Point offset = new Point(-image.getWidth(list),
            -image.getHeight(list));
          event.startDrag(null, image, offset, transferable, this);
        }
        else
        {
          _sUsingImage = false;
          event.startDrag(null, transferable, this);
        }
      }
    }

    // Called by drag source when drag enters a new drop target.
    public void dragEnter(
      DragSourceDragEvent      event)
    {
    }

    // Called by drag source as drag moves.
    public void dragOver(
      DragSourceDragEvent      event)
    {
    }

    // Called by drag source as modifier keys change.
    public void dropActionChanged(
      DragSourceDragEvent      event)
    {
    }


    // Called by drag source when drag leaves drop target.
    public void dragExit(
      DragSourceEvent      event)
    {
    }

    // Called by drag source when drag ends.
    public void dragDropEnd(
      DragSourceDropEvent  event)
    {
      // A reorder drop has already restored the model and cleared this field, so the model is not
      // set twice.
      if ( _savedSelection != null )
      {
        _list.setSelectionModel(_savedSelection);
      }

      // If dropped, and source actions included move (or reordering is
      // allowed), and actual action was a move the need to do move processing.
      if (    event.getDropSuccess()
           && (   ((getSourceActions() & DnDConstants.ACTION_MOVE) != 0)
               || isReorderingAllowed())
           && (event.getDropAction() == DnDConstants.ACTION_MOVE) )
      {
        int[] indices = _getSortedIndices(_list);
        _list.clearSelection(); // avoid drawing garbage outside list bounds.
        removeItems(indices);
      }
      _inDrag = false;
    }

    // Drop feedback handling needs to:
    // - erase old feedback after drop index changes
    // - draw new feedback after drop index changes
    // - draw current feedback after an explicit repaint


      // The following are used to manage drop feedback.
      private transient int     _dropIndex; // last drawn feedback

      // The following are used to streamline DnD.
      private transient boolean _canDrag;
      private transient boolean _inDrag; // only allow if started from list
      private transient boolean _inDrop; // if in a valid drop sequence

      // Called by drop target when drag enters it.
      public void dragEnter(
        DropTargetDragEvent  event)
      {
        // Force start of a drop, and compute drop index as if dropped.
        _inDrop = true;
        // Setting -1 forces dragOver to see a changed index and draw fresh feedback.
        _dropIndex = -1;


        // Process in dragOver manner.
        dragOver(event);
      }


      // Called by drop target as drag moves over it.
      public void dragOver(
        DropTargetDragEvent  event)
      {
        // A drag that began in this list is allowed only as a reorder move. Outside drags are
        // still filtered by the flavor check.
        int action = _getDropAction(event.getDropAction());

        // If caller wants to allow a drop, make sure model can be added.
        if (    ( action != DnDConstants.ACTION_NONE )
             && !isDragAcceptable(event))
        {
          action = DnDConstants.ACTION_NONE;
        }

        int oldDropIndex = _dropIndex;
        int newDropIndex;
        if ( action == DnDConstants.ACTION_NONE )
        {
          event.rejectDrag();
          newDropIndex = -1;
        }
        else
        {
          event.acceptDrag(action);
          newDropIndex = _getDropIndex(event.getLocation());
        }

        // If index changed, update our drop feedback area.
        if ( oldDropIndex != newDropIndex )
        {
          // The old line is erased before the index changes, because erasing repaints the area
          // worked out from the current _dropIndex.
          _eraseFeedback();
          _dropIndex = newDropIndex;
          _drawFeedback();
        }
        // If a drag image is in use, redraw the feedback at the
        // current index, since the image may have painted over it.
        else if ( _sUsingImage )
        {
          _drawFeedback();
        }
      }

      // Called by drop target when drop action changes.
      public void dropActionChanged(
        DropTargetDragEvent  event)
      {
      }

      // Called by drop target when drag leaves it.
      public void dragExit(
        DropTargetEvent  event)
      {
        _eraseFeedback();
        _inDrop = false;
      }

      // Called by drop target when drag is actually dropped on it.
      public void drop(
        DropTargetDropEvent  event)
      {
        boolean success = false;
        _eraseFeedback();

        int action = _getDropAction(event.getDropAction());
        if ( action != DnDConstants.ACTION_NONE )
        {
          JList list                = _list;
          Object[] data             = getDataFromDrop(event);
          if ((data != null) && (data.length > 0))
          {
            int dropIndex = _getDropIndex(event.getLocation());

            int[] indices = _getSortedIndices(list);

            // block user from dropping item back onto itself
           if ( isReorderingAllowed() && _inDrag )
           {
              list.setSelectionModel(_savedSelection);
              _savedSelection = null;

              // A single item dropped just above or just below its own row would stay where it is,
              // so that drop is rejected. Any multiple selection is always reordered.
              if (    indices.length > 1 // multiple selection
                   || dropIndex != indices[0] // new location
                   && dropIndex != indices[0] + 1)
              {
                success = true;
                // It is accepted as a copy so that dragDropEnd does not remove the items again
                // after reorderItems.
                event.acceptDrop(DnDConstants.ACTION_COPY);
                list.clearSelection(); // avoid drawing garbage outside bounds.
                // The target index is lowered once for each selected item above it, to allow for
                // their removal. For example, with items {1,2} dropped at 5, the index becomes 3.
                for (int i = indices.length - 1; i >= 0; i--)
                {
                  if ( indices[i] < dropIndex )
                  {
                    dropIndex--;
                  }
                }
                reorderItems(indices, dropIndex);
              }
            }
            // Also add to a drop, if it was not a reorder on same list.
            else if ( !_inDrag )
            {
              success = true;
              event.acceptDrop(action);
              list.clearSelection(); // avoid drawing garbage outside bounds.
              addItems(data, dropIndex);
            }
          }
        }

        // dropComplete is always called, with false after a rejection.
        if ( !success )
        {
          event.rejectDrop();
        }

        event.dropComplete(success);
        _inDrop = false;
      }


      // Get the area for the feedback, based on current drop index.
      private Rectangle _getFeedbackArea(
        int                  index)
      {
        int items = _list.getModel().getSize();
        if ( items == 0 )
        {
          // An empty list shows a 2-pixel line at its top.
          return new Rectangle(0, 0, _list.getWidth(), 2);
        }
        else
        {
          Rectangle r;
          // An index past the end draws under the last cell, with its lower pixel sitting just
          // below that cell.
          if ( index >= items )
          {
            r = _list.getCellBounds(items - 1, items - 1);
            r.y += r.height - 1;
          }
          else
          {
            r = _list.getCellBounds(index, index);
          }
          r.height = 2;
          return r;
        }
      }

      // Erase the drop feedback.
      private void _eraseFeedback()
      {
        int index = _dropIndex;
        if ( index >= 0 )
        {
          Rectangle r = _getFeedbackArea(index);
          if ( r != null )
          {
            _list.paintImmediately(r.x, r.y, r.width, r.height);
          }
        }
      }

      // Draw the drop feedback.
      private void _drawFeedback()
      {
        int index = _dropIndex;
        if ( index >= 0 )
        {
          Graphics g = _list.getGraphics();
          if ( g != null )
          {
            try
            {
              Rectangle visibleRect = _list.getVisibleRect();
              g.clipRect(
                visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);

              Rectangle r = _getFeedbackArea(index);
              g.setColor(Color.black);
              g.fillRect(r.x, r.y, r.width, r.height);
            }
            finally
            {
              g.dispose();
            }
          }
        }
      }

      // Used by other methods to determine drop index for a location.
      private int _getDropIndex(
        Point                location)
      {
        // If over valid data, then drop index is commensurate.
        int index;
        int items = _list.getModel().getSize();
        // For example, with a 16-pixel cell at y=32, y=41 is past the midpoint at 40, so the index
        // moves one past the cell. A point in no cell gives the end position, items.
        if (   (   (index = _list.locationToIndex(location))
                != -1)
            && (index < items) )
        {

          // If the location is in the upper half of the cell, return
          // the index as is. If not, return index + 1 to mean your
          // insertion point is after the current location.
          Rectangle bounds = _list.getCellBounds(index, index);
          // Feedback assumes the cell bounds are non-null whenever the index is valid.
          if ( location.y > (bounds.y + (bounds.height / 2)) )
            index++;
        }
        // If not, then assume the drop goes after the last cell.
        else
        {
          index = items;
         }

         return index;

      }

      // Used by other methods to check for a legal action.
      private int _getDropAction(
        int    proposedAction)
      {
        int action = DnDConstants.ACTION_NONE;
        // A drag from this list can only reorder, and only when reordering is on; otherwise it
        // gets none. Outside drags keep their action, but copy-or-move becomes copy.
        if ( isReorderingAllowed() && _inDrag )
        {
          action = DnDConstants.ACTION_MOVE;
        }
        else if ( !_inDrag )
        {
          action = proposedAction;

          // default to copy instead of move.
          if (action == DnDConstants.ACTION_COPY_OR_MOVE)
          {
            action = DnDConstants.ACTION_COPY;
          }
        }
        return action;
      }


    private JList _list;
    private DragGestureRecognizer _recognizer;

    // Following saves selection model for duration of a drag.
    private transient ListSelectionModel _savedSelection;
  }

  // Get the indices of the selected rows, sorted by Sort.qSort.
  private static int[] _getSortedIndices(
    JList   list)
  {
    int[] indices = list.getSelectedIndices();
    // Ascending order is needed by the drop-index adjustment and the self-drop check, which reads
    // indices[0] as the lowest.
    Sort.qSort(indices, indices.length, true);
    return indices;
  }


  private DropTarget _target;

  // Save the actions indicating what kinds of drags can be accepted
  // as a source (other than a move originated with the list).
  private int _sourceActions = DnDConstants.ACTION_NONE;

  private boolean  _reordering;

  private Adapter  _adapter;

  /**
   * This is static, so it is shared by every ListDragger and reflects the most recent drag
   * started.
   */
  private static boolean _sUsingImage;

  private static final DataFlavor _sStringFlavor =
    TransferUtils.getDataFlavor(String.class);
  private static final DataFlavor _sArrayFlavor =
    TransferUtils.getDataFlavor(String[].class);

  private static final int _AUTOSCROLL_REGION = 8;
}

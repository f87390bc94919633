package oracle.bali.ewt.shuttle;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;

//-------------------------------------------------------------------------------
// ShuttleDnDSupport
//-------------------------------------------------------------------------------
/**
 * This class implements the drag and drop support for the Shuttle.
 *    Here we set the DropTarget on the FromPicker/ToPicker. We use
 * DragSource for initiating the drag gesture.
 * Since Shuttle uses ItemPickers which doesn't have any knowledge of
 * DnD, this class will superimpose the drag gesture recognition and
 * initiate drag on the picker components.
 *     When a class supports drag, calls need to be either delegated to the To/From
 *     pickers and if drop (reordering) is with in the same list, then it needs
 *     to be handled differently.
 * The only resposibility is to initiate drag, accept drop and pass these
 * knowledge back to picker.
 */

class ShuttleDnDSupport implements DragGestureListener, DragSourceListener, DropTargetListener, Transferable
{
  //---------------------------------------------------------------------------
  // ShuttleDnDSupport - constructor
  //---------------------------------------------------------------------------
  /**
   * Constructor
   * @param shuttle object under which the drag source / drop target need to be setup
   */
  public ShuttleDnDSupport(Shuttle shuttle)
  {
    // Rejects null here because every listener method dereferences _shuttle.
    if (shuttle == null)
    {
      throw new IllegalArgumentException("Shuttle can't be null");
    }

    _shuttle = shuttle;
    _init();
  }

  //---------------------------------------------------------------------------
  // dispose
  //---------------------------------------------------------------------------
  /**
   * release references
   */
  public void dispose()
  {
    // A null array means dispose already ran, so a second call does nothing.
    if(_dragGestureRecognizers == null)
    {
      return;
    }

    // Each slot may be null when a picker did not support drag and drop.
    if(_dragGestureRecognizers[0] != null)
    {
      _dragGestureRecognizers[0].setComponent(null);
    }

    if(_dragGestureRecognizers[1] != null)
    {
      _dragGestureRecognizers[1].setComponent(null);
    }

    if(_droptargets[0] != null)
    {
      _droptargets[0].setComponent(null);
    }

    if(_droptargets[1] != null)
    {
      _droptargets[1].setComponent(null);
    }

    _dragGestureRecognizers = null;
    _droptargets            = null;
    _sourceOfDrag           = null;
    _dataFlavors            = null;

    // All references are cleared after detaching; any listener call after this would throw on the
    // nulled fields.
    _shuttle                = null;
  }

  //---------------------------------------------------------------------------
  // dragGestureRecognized - DragGestureListener
  //---------------------------------------------------------------------------
  /**
   * Delagate to the appropriate method on the picker.
   */
  public void dragGestureRecognized(DragGestureEvent dge)
  {
    Component c = dge.getComponent();
    ItemPicker itemPicker = _getPickerForComp(c);

    // Refuses to drag when nothing is selected or the picker vetoes the origin; the cast fails if
    // the picker is not ItemPickerDnD.
    if (!itemPicker.isItemSelected() ||
        !((ItemPickerDnD)itemPicker).isOkayToDrag(dge.getDragOrigin()))
      return;

    // Records the source so drop can tell reordering within one list from a move between lists.
    _sourceOfDrag = c;
    // The drag image comes from the static initializer, which may be null; this object acts as
    // both the Transferable and the source listener.
    dge.startDrag(null, _DEFAULT_DRAG_IMAGE,  new Point(0,0),this, this);
  }

  //---------------------------------------------------------------------------
  // dragEnter - DragSourceListener
  //---------------------------------------------------------------------------
  /**
   * Not needed
   */
  public void dragEnter(DragSourceDragEvent dsde) {}

  //---------------------------------------------------------------------------
  // dragOver - DragSourceListener
  //---------------------------------------------------------------------------
  /**
   *  Not needed
   */
  public void dragOver(DragSourceDragEvent dsde) {}

  //---------------------------------------------------------------------------
  // dropActionChanged - DragSourceListener
  //---------------------------------------------------------------------------
  /**
   * Not needed
   */
  public void dropActionChanged(DragSourceDragEvent dsde) {}

  //---------------------------------------------------------------------------
  // dragExit - DragSourceListener
  //---------------------------------------------------------------------------
  /**
   * Not needed
   */
  public void dragExit(DragSourceEvent dse) {}

  //---------------------------------------------------------------------------
  // dragDropEnd - DragSourceListener
  //---------------------------------------------------------------------------
  /**
   * Not needed
   */
  public void dragDropEnd(DragSourceDropEvent dsde){}

  //---------------------------------------------------------------------------
  // dragEnter - DropTargetListener
  //---------------------------------------------------------------------------
  /**
   * Delegate back to picker
   */
  public void dragEnter(DropTargetDragEvent dtde)
  {
    // Accept or reject is decided by _handleDrag, and the result is passed to the picker for
    // feedback.
    ItemPicker itemPicker = _getPickerForComp(dtde.getDropTargetContext().getComponent());
    ((ItemPickerDnD)itemPicker).dragEnter(dtde.getLocation(),_handleDrag(dtde));
  }

  //---------------------------------------------------------------------------
  // dragOver - DropTargetListener
  //---------------------------------------------------------------------------
  /**
   * Do this only for supportable object, also if mouse is over some object & it
   * is not drag source then only we can do add.
   */
  public void dragOver(DropTargetDragEvent dtde)
  {
    ItemPicker itemPicker = _getPickerForComp(dtde.getDropTargetContext().getComponent());
    ((ItemPickerDnD)itemPicker).dragOver(dtde.getLocation(),_handleDrag(dtde));
  }

  //---------------------------------------------------------------------------
  // dropActionChanged - DropTargetListener
  //---------------------------------------------------------------------------
  /**
   * Delegate back to picker
   */
  public void dropActionChanged(DropTargetDragEvent dtde)
  {
    ItemPicker itemPicker = _getPickerForComp(dtde.getDropTargetContext().getComponent());
    ((ItemPickerDnD)itemPicker).dropActionChanged(dtde.getLocation(), _handleDrag(dtde));
  }

  //---------------------------------------------------------------------------
  // dragExit - DropTargetListener
  //---------------------------------------------------------------------------
  /**
   * Delegate back to picker
   */
  public void dragExit(DropTargetEvent dte)
  {
    ItemPicker itemPicker = _getPickerForComp(dte.getDropTargetContext().getComponent());
    ((ItemPickerDnD)itemPicker).dragExit();
  }

  //---------------------------------------------------------------------------
  // drop - DropTargetListener
  //---------------------------------------------------------------------------
  /**
   * Call back to the picker
   *    ---------------------------------------------
   * On drop we need to Move or remove the items i.e.
   * call the appropriate / corresponding method on Shuttle.
   */
  public void drop(DropTargetDropEvent dtde)
  {
    boolean status = false;

    // The component under the drop is mapped back to a picker; anything that is not the
    // from-picker's component is treated as the to-picker.
    Component c         = dtde.getDropTargetContext().getComponent();
    ItemPicker  itemPicker    = _getPickerForComp(c);

    ItemPickerDnD itemPickerDnD = (ItemPickerDnD)itemPicker;

    // check if data flavour is supported or not
    if (dtde.isDataFlavorSupported(_dataFlavors[0]))
    {
      // Dropping onto the list where the drag began counts as reordering.
      boolean reordering = c == _sourceOfDrag;
      int action = DnDConstants.ACTION_MOVE;

      if (reordering)
      {
        if (itemPicker instanceof Reorderable)
        {
          Transferable[] trsSelectable = itemPicker.getAllSelectableItems();
          Transferable[] trsSelected   = itemPicker.getSelectedItems();

          // Reordering is allowed only for a Reorderable picker when some selectable items are not
          // selected and the drop action includes move.
          if(trsSelected != null && trsSelectable != null &&
             trsSelected.length != trsSelectable.length &&
             (dtde.getDropAction() & DnDConstants.ACTION_MOVE) != 0  )
          {
            status = true;
          }
        }
      }
      else
      {
        // determine the action type
        if((_shuttle.getMode() == Shuttle.MODE_COPY) &&
           _getPickerForComp(c)== _shuttle.getToPicker())
        {
           action = DnDConstants.ACTION_COPY;
        }

        if((dtde.getDropAction() & action) != 0  )
        {
          status = true;
        }
      }

      if (status)
      {
        status = itemPickerDnD.isOkayToDrop(dtde.getLocation());
        if (status)
        {
          // The picker applies the drop before the shuttle redraws or moves items, in that order.
          dtde.acceptDrop(action);
          itemPickerDnD.drop(dtde.getLocation(), status);
          dtde.dropComplete(true);

          // now draw items on the screen - delegate these functionality back to the
          // shuttle:
          if (reordering)
          {
            // Within one list only the order changes; otherwise the target picker decides whether
            // items are added or removed.
            _shuttle.__processDnDReorder(itemPicker);
          }
          else
          {
            if (itemPicker == _shuttle.getToPicker())
            {
              _shuttle.__processMove();
            }
            else
            {
              _shuttle.__processRemove();
            }
          }
        }
      }
    }

    // reject the drop and let the picker know
    if (!status)
    {
      // Every rejected path, including an unsupported flavor, still tells the picker, so its drag
      // feedback ends.
      dtde.rejectDrop();
      ((ItemPickerDnD)itemPicker).drop(dtde.getLocation(), status);
    }
  }


  //---------------------------------------------------------------------------
  // getTransferDataFlavors() - Transferable
  //---------------------------------------------------------------------------
  public DataFlavor[] getTransferDataFlavors()
  {
    return _dataFlavors;
  }

  //---------------------------------------------------------------------------
  // getTransferData - Transferable
  //---------------------------------------------------------------------------
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
  {
    if( isDataFlavorSupported(flavor))
    {
      // No data is ever transferred, so the flavor serves only to recognize the drag; all branches
      // return null.
      return null;
    }
    else if(BogusSerializableData_FLAVOR.equals(flavor))
    {
      return null;
    }

    return null;
  }

  //---------------------------------------------------------------------------
  // isDataFlavorSupported - Transferable
  //---------------------------------------------------------------------------
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    // Reference comparison for the shuttle flavor matches only this instance's flavor object; the
    // other flavor uses equals.
    return _dataFlavors[0] == flavor || BogusSerializableData_FLAVOR.equals(flavor);
  }

  //-------------------------------------------------------------------------------
  // handleDrag
  //-------------------------------------------------------------------------------
  /**
   * First Check whether Flavor is supported or not, we just support shuttle ...
   * Secondly make sure if item is being dragged on the same list, then its Reorderable
   * If From is same as To, then it needs to be Reorderable.
   *
   */

  private boolean _handleDrag(DropTargetDragEvent dtde)
  {
    boolean status = false;
    int     action = DnDConstants.ACTION_MOVE;

    // Mirrors the checks in drop so drag feedback agrees with what drop will accept.
    if (dtde.isDataFlavorSupported(_dataFlavors[0]))
    {
      Component c  = dtde.getDropTargetContext().getComponent();
      ItemPickerDnD  itemPickerDnD = (ItemPickerDnD)_getPickerForComp(c);

      if(c == _sourceOfDrag)
      {
        // it means we are on same list:
        ItemPicker  itemPicker = _getPickerForComp(c);

        if (itemPicker instanceof Reorderable)
        {
          Transferable[] trsSelectable = itemPicker.getAllSelectableItems();
          Transferable[] trsSelected   = itemPicker.getSelectedItems();

          if(trsSelected != null && trsSelectable != null &&
             trsSelected.length != trsSelectable.length &&
             (dtde.getDropAction() & DnDConstants.ACTION_MOVE) != 0  )
          {
            status = true;
          }
        }
      }
      else
      {
        // determine the action type
        if ((_shuttle.getMode() == Shuttle.MODE_COPY) &&
            _getPickerForComp(c) == _shuttle.getToPicker())
        {
          action = DnDConstants.ACTION_COPY;
        }

        if ((dtde.getDropAction() & action) != 0)
        {
          status = true;
        }

      }

      if (status)
      {
        status = itemPickerDnD.isOkayToDrop(dtde.getLocation());
      }
    }

    // Must call either acceptDrag or rejectDrag so the cursor reflects the result.
    if (status)
    {
      dtde.acceptDrag(action);
    }
    else
    {
      dtde.rejectDrag();
    }

    return status;
  }

  //---------------------------------------------------------------------------
  // _getPickerForComp
  //---------------------------------------------------------------------------
  private ItemPicker _getPickerForComp(Component c)
  {
    ItemPicker fromPicker   = _shuttle.getFromPicker();

    if (fromPicker instanceof ItemPickerDnD)
    {
      // Only the from-picker's component is matched; every other component resolves to the
      // to-picker.
      if(c == ((ItemPickerDnD)fromPicker).getDnDComponent())
      {
        return _shuttle.getFromPicker();
      }
    }

    return _shuttle.getToPicker() ;
  }


  //-------------------------------------------------------------------------------
  // _init
  //-------------------------------------------------------------------------------
  /**
   * Sets up the drag gesture recognizers and drop targets on the from/to
   * pickers and creates the data flavors.
   */

  private void _init()
  {
    ItemPicker fromPicker = _shuttle.getFromPicker();
    ItemPicker toPicker   = _shuttle.getToPicker();

    boolean isFromItemPickerDnD = fromPicker instanceof ItemPickerDnD;
    boolean isToItemPickerDnD   = toPicker instanceof ItemPickerDnD;

    int actionFrom = DnDConstants.ACTION_MOVE;

    // we have an opinion for FROM:
    if(isFromItemPickerDnD && isToItemPickerDnD)
    {
      // In mode 1 the from-picker offers copy, and offers copy or move if it can reorder.
      if(_shuttle.getMode() == Shuttle.MODE_COPY)
      {
        actionFrom = DnDConstants.ACTION_COPY;
        if (fromPicker instanceof Reorderable)
        {
          actionFrom = DnDConstants.ACTION_COPY_OR_MOVE;
        }
      }
    }

    // create DragGestures
    _dragGestureRecognizers    = new DragGestureRecognizer[2];
    _droptargets               = new DropTarget[2];

    // The from-picker is wired when both pickers support drag and drop, or when it can reorder
    // within itself.
    if ((isFromItemPickerDnD && isToItemPickerDnD) ||
       (isFromItemPickerDnD && fromPicker instanceof Reorderable))
    {
      // same component serves as drag source and drop target
      Component picker = ((ItemPickerDnD)fromPicker).getDnDComponent();
      _dragGestureRecognizers[0] =  DragSource.getDefaultDragSource().
              createDefaultDragGestureRecognizer(picker, actionFrom, this);
      _droptargets[0]  =  new DropTarget(picker , actionFrom  , this);
    }

    if ((isFromItemPickerDnD && isToItemPickerDnD) ||
       (isToItemPickerDnD && toPicker instanceof Reorderable))
    {
      Component picker = ((ItemPickerDnD)toPicker).getDnDComponent();
      // The to-picker drags with move, including for reordering; its drop target also accepts copy.
      _dragGestureRecognizers[1] =  DragSource.getDefaultDragSource().
               createDefaultDragGestureRecognizer(picker, DnDConstants.ACTION_MOVE, this);
      _droptargets[1]   =  new DropTarget(picker, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }
    try
    {
      // If the flavor constructor throws, _dataFlavors stays null and later flavor checks throw.
      _dataFlavors =
        new DataFlavor[]{new ShuttleDataFlavor(),BogusSerializableData_FLAVOR};
    }
    catch(Exception iex)
    {
      // flavors stay unset
    }
  }

  //---------------------------------------------------------------------------
  // ItemPickerDnD
  //---------------------------------------------------------------------------
  /**
   * If any Picker class need to support DnD, then it need to implement this interface
   */
  interface ItemPickerDnD
  {
    /**
     * return the component that needs to be superimposed for DnD
     */
    Component getDnDComponent();

    /**
     * check whether drag can be initiated
     */
    boolean isOkayToDrag(Point dp);

    /**
     * check whether drop can be accepted or not
     */
    boolean isOkayToDrop(Point dp);

    /**
     * DnD started, now in this picker
     */
    void dragEnter(Point location, boolean okay);

    /**
     * DnD is hovering on this picker
     */
    void dragOver(Point location, boolean okay);

    /**
     * exiting
     */
    void dragExit();

    /**
     * change in action type.
     */
    void dropActionChanged(Point location, boolean okay);

    /**
     * the drop happened; status tells whether it was accepted
     */
    void drop(Point location, boolean status);

    void processDnDReorder();
  }

  //---------------------------------------------------------------------------
  // ShuttleDataFlavor
  //---------------------------------------------------------------------------
  /**
   * Pluging the shuttle in data flavour to keepup with the shuttle context
   */

  private class ShuttleDataFlavor extends DataFlavor
  {
     // constructor:
    ShuttleDataFlavor() throws java.lang.ClassNotFoundException
    {
      // The MIME class parameter is loaded by name, so construction throws if the class is not
      // found.
      super("application/x-java-jvm-local-objectref;class=oracle.bali.ewt.shuttle.Shuttle");
    }

    ///////////////////////////////////////////////////////
    // instance binding for this flavor with the context //
    ///////////////////////////////////////////////////////
    public boolean equals(Object o)
    {
      if (o instanceof ShuttleDataFlavor)
      {
        // Equal only to flavors created for the same Shuttle instance, keeping separate shuttles
        // apart.
        return _shuttle == ((ShuttleDataFlavor)o)._getShuttle() ;
      }
      return false;
    }

    private Shuttle _getShuttle()
    {
      return _shuttle;
    }
   }

  //---------------------------------------------------------------------------
  // BogusSerializableData
  //---------------------------------------------------------------------------
  /**
   * Serializable data content for the second data flavor.
   */

  private final class BogusSerializableData implements Serializable
  {
    // default constructor needs to be there.
    public BogusSerializableData(){}
  }

  //---------------------------------------------------------------------------
  // getFlavor
  //---------------------------------------------------------------------------
  /*
    get flavor
  */
  private static DataFlavor getFlavor( Class clazz )
  {
    try{
      // Returns null on failure after printing the trace, leaving the flavor constant null.
      return new DataFlavor( "application/x-java-jvm-local-objectref; class="+ clazz.getName() );
    }catch( Exception e ){
      e.printStackTrace();
    }
    return null;
  }

  ///////////////////////
  // static members    //
  ///////////////////////
  private final static DataFlavor BogusSerializableData_FLAVOR  =
       getFlavor( BogusSerializableData.class );
       // ---------------------------
       private static Image _DEFAULT_DRAG_IMAGE;

  //---------------------------------------------------------------------------
  // static initializer
  //---------------------------------------------------------------------------

    // on Mac OS X a 1x1 opaque image is used instead of a null drag image
    static {
        // On Mac OS X an opaque 1x1 image replaces the null drag image.
        if (_sNeedsNullDragImageWorkaround()) {
            BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
            // Sets the one pixel to opaque black in ARGB form.
            bi.setRGB(0, 0, 0xFF000000);
            _DEFAULT_DRAG_IMAGE = bi;
        } else {
            _DEFAULT_DRAG_IMAGE = null;
        }
    }

    //---------------------------------------------------------------------------
    // _sNeedsNullDragImageWorkaround
    //---------------------------------------------------------------------------
    /**
     * Whether the platform needs a drag image instead of a null one.
     */
    private static boolean _sNeedsNullDragImageWorkaround()
    {
        return "Mac OS X".equals(System.getProperty("os.name"));
    }

    ///////////////////////////////////////////
    // instance variables                    //
    ///////////////////////////////////////////

  private Shuttle                    _shuttle;
  /**
   * Set only once a drag begins and never cleared until dispose.
   */
  private Component                  _sourceOfDrag;
  private DataFlavor[]               _dataFlavors;
  private DragGestureRecognizer[]    _dragGestureRecognizers;
  private DropTarget[]               _droptargets;
}

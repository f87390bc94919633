package oracle.bali.ewt.grid;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.HashSet;

import javax.accessibility.Accessible;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.elaf.EWTGridUI;
import oracle.bali.ewt.geometry.GeneralGeometryManager;
import oracle.bali.ewt.geometry.GeometryListener;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.geometry.ReversedGeometryManager;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.NullTwoDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.NullPainter;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.text.MultiLineToolTip;
import oracle.bali.share.event.ListenerManager;

public class Grid
  extends ScrollableComponent
  implements Accessible
{
  // Cancels editing on escape and forwards enter to the key handler.
  private class GridKeyListener extends KeyAdapter
  {
    @Override
    public void keyPressed(KeyEvent e)
    {
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
        Grid.this.cancelCellEdit();
        // Consuming the event stops later key processing from acting on escape again.
        e.consume();
      }
      else if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        Grid.this._sendKeyToHandler(e);
        // Consuming the event stops later key processing from acting on enter again.
        e.consume();
      }
    }
  }

  // Commits the current edit when the viewport changes.
  private class Change implements ChangeListener
  {
    @Override
    public void stateChanged(ChangeEvent e)
    {
      // Any viewport change, such as a scroll, commits the current edit rather than cancelling it.
      Grid.this._doneEditing(true);
    }
  }

  // Forwards model events to the grid.
  private class DSListen implements TwoDModelListener
  {
    @Override
    public void rowsAdded(TwoDModelEvent e)
    {
      Grid.this.internalRowsAdded(e);
    }

    @Override
    public void rowsRemoved(TwoDModelEvent e)
    {
      Grid.this.internalRowsRemoved(e);
    }

    @Override
    public void invalidateRows(TwoDModelEvent e)
    {
      Grid.this.internalInvalidateRows(e);
    }

    @Override
    public void columnsAdded(TwoDModelEvent e)
    {
      Grid.this.internalColumnsAdded(e);
    }

    @Override
    public void columnsRemoved(TwoDModelEvent e)
    {
      Grid.this.internalColumnsRemoved(e);
    }

    @Override
    public void invalidateColumns(TwoDModelEvent e)
    {
      Grid.this.internalInvalidateColumns(e);
    }

    @Override
    public void invalidateCells(TwoDModelEvent e)
    {
      Grid.this.internalInvalidateCells(e);
    }
  }

  // Repaints changed selections and refires selection manager events.
  private class SelectionListener
    implements VetoableChangeListener, PropertyChangeListener
  {
    @Override
    public void vetoableChange(PropertyChangeEvent evt)
      throws PropertyVetoException
    {
      // The change is refired through the grid so listeners on the grid can veto it. Their
      // PropertyVetoException propagates back to the selection manager.
      Grid.this.fireVetoableChange(evt.getPropertyName(),
                                   evt.getOldValue(),
                                   evt.getNewValue());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
      // When repaints are suppressed, the event is still refired below; only the repaint is
      // skipped.
      if (!Grid.this._ignoreSelectionRepaints)
      {
        GridSelectionManager gsm = Grid.this.getGridSelectionManager();
        TwoDSelection oldSel = (TwoDSelection)evt.getOldValue();
        TwoDSelection newSel = (TwoDSelection)evt.getNewValue();
        // Only the region the selection manager reports as changed between the old and new
        // selection is repainted.
        TwoDSelection result = gsm.getRepaintSelection(oldSel, newSel);
        Grid.this._paintSelections(result);
      }
      Grid.this.firePropertyChange(evt.getPropertyName(),
                                   evt.getOldValue(),
                                   evt.getNewValue());
    }
  }

  private GridToolTipManager _toolTipManager = null;
  
  /**
   * Anchor value meaning that there is no anchor.
   */
  public static final int ANCHOR_NONE = -1;
  
  /**
   * Key for a Cell object.
   */
  public static final String CELL_KEY       = "Cell";
  
  /**
   * Key for appearance information.
   */
  public static final String APPEARANCE_KEY = "Appearance";

  /**
   * Key for the model.
   */
  public static final String MODEL_KEY = "Model";

  /**
   * Key for the grid.
   */
  public static final String GRID_KEY = "Grid";

  /**
   * Key for the current clip rect.
   */
  public static final String CLIP_RECT_KEY                = "grid.clipRect";

  /**
   * A key used to fetch a Color for the color to use in a horizontal separator
   * between rows.
   */
  public static final String HORIZONTAL_SEPARATOR_COLOR_KEY = "horizontalSeparatorColor";
  
  /**
   * A key used to fetch a Color for the color to use in a vertical separator
   * between columns.
   */
  public static final String VERTICAL_SEPARATOR_COLOR_KEY   = "verticalSeparatorColor";
  
  /**
   * The property name used when the focus cell changes.
   */
  public static final String PROPERTY_FOCUSCELL      = "focusCell";
  
  /**
   * The property name used when the selection changes.
   */
  public static final String PROPERTY_SELECTION      = "selection";
  
  /**
   * The property name used when the selection manager changes.
   */
  public static final String PROPERTY_SELECTION_MANAGER = "gridSelectionManager";
  
  /**
   * The property name used when the model changes.
   */
  public static final String PROPERTY_MODEL = "model";
  
  /**
   * The property name used when the column geometry manager changes
   */
  public static final String PROPERTY_COLUMN_GEOMETRY_MANAGER = "columnGeometryManager";
  
  /**
   * The property name used when the row geometry manager changes
   */
  public static final String PROPERTY_ROW_GEOMETRY_MANAGER = "rowGeometryManager";
  
  /**
   * A display layer object for the horizontal separator painter.
   */
  public static final Object DISPLAY_HORIZONTAL_SEPARATOR;

  /**
   * A display layer object for the vertical separator painter.
   */
  public static final Object DISPLAY_VERTICAL_SEPARATOR;

  /**
   * A display layer object for the focus cell highlight painter.
   */
  public static final Object DISPLAY_FOCUS_CELL;

  /**
   * A display layer object for the selection border painter.
   */
  public static final Object DISPLAY_SELECTION_BORDER;

  // a hint to caches:
  private int _firstColumn = -1;
  private int _firstRow    = -1;

  // the current edit control, for current cell.
  private transient Component _editControl;

  // store the focus cell.
  Cell _focusCell;

  static final String _PAGE_UP    = "_PAGE_UP";
  static final String _PAGE_DOWN  = "_PAGE_DOWN";
  static final String _TAB        = "_TAB";
  
  private static final String _IMAGE           = "GRID_IMAGE";
  private static final String _UNKNOWN         = "UNKNOWN";
  private static final String _RESOURCE        = 
    "oracle.bali.ewt.resource.AccessibilityBundle";
  private static final String _SPANMM          = 
    "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
  private static final String _SPANSM          = 
    "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
  private static final String _SPANMS          = 
    "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
  private static final String _SPANSS          = 
    "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";
  private static final String _FULL_CELL_NAME       =
    "SPREADTABLE.FULL_CELL_NAME";
  private static final String _COLUMNONLY_CELL_NAME =
    "SPREADTABLE.COLUMNONLY_CELL_NAME";
  private static final String _ROWONLY_CELL_NAME    =
    "SPREADTABLE.ROWONLY_CELL_NAME";
  private static final String _NULL_CELL_BOTH       =
    "SPREADTABLE.NULL_CELL_BOTH";
  private static final String _NULL_CELL_COLUMN     =
    "SPREADTABLE.NULL_CELL_COLUMN";
  private static final String _NULL_CELL_ROW        =
    "SPREADTABLE.NULL_CELL_ROW";

  // sets for focus traversal.
  private static HashSet _sFocusForwardTraversalKeys;
  private static HashSet _sFocusBackwardTraversalKeys;

  // list of edit listeners.
  private ListenerManager _editListeners;

  // Key handler for this Grid.
  private GridKeyHandler _keyHandler;

  // Decides which styles are applied to which cell.
  private AppearanceManager _appearanceManager;
  
  // The grid selection manager
  private GridSelectionManager _gridSelectionManager;

  // Column and row geometry managers.
  private GeometryManager _columnGM;
  private GeometryManager _rowGM;

  // The data for this grid.
  private TwoDModel _model;
  
  // Whether or not cells are enabled.
  private boolean[][] _enabledStates;

  // Listen on the data store.
  private DSListen _dsListener;

  // Listen to row or column geometry manager changes
  private RowGeometryChangeListener _rowGeometryChangeListener;
  private ColumnGeometryChangeListener _columnGeometryChangeListener;
  
  // The default Painter used for painting cells.
  private Painter _defaultPainter;
  
  // The default input handler used for mouse and keyboard input.
  private CellInputHandler _defaultInputHandler;
  
  // Separator visibility info
  private boolean _horizontalSeparatorsVisible;
  private boolean _verticalSeparatorsVisible;

  // The Painters for the separators. They may be null, in which
  // case the NullPainter is used.
  private Painter _horizontalPainter;
  private Painter _verticalPainter;

  // a hint about the viewport's width
  private int _vpWidth;

  // used to register if focuscell highlitebits should be drawn/painted
  private boolean _drawFocusCellHighlite;

  // used to register if focuscell should always be hightlited
  // (even when the grid does not have the focus)
  private boolean _alwaysDrawFocusCellHighlite;

  // Whether the overlay is visible.
  private boolean _overlayVisible;

  // Preferred number of rows that the grid would like to show.
  private int _preferredRows;
  
  // Preferred number of columns that the grid would like to show.
  private int _preferredColumns;
  
  // A list of special per-cell Painters.
  private ArrayOneDModel _painters;

  // A list of special per-cell CellInputHandlers.
  private ArrayOneDModel _cellInputHandlers;

  // Handles escape and enter keys.
  private GridKeyListener _keyListener;

  // Gets focus loss/gain events.
  private FocusAdapter _focusListener;

  // Let old editControl know that it should stop editing:
  private ChangeListener _changeListener;
  
  // GridSelectionManager listeners.
  private SelectionListener _selectionListener;

  // The cell currently receiving a mouse event. 
  private transient Cell _mouseGrabCell;
  
  // Whether the mouse grab cell is armed.
  private boolean _mouseGrabCellArmed;
  
  // the cell being moved
  private Cell _moveCell;

  // The cell being anchored by the user.
  private Cell _anchorCell;
  
  // Whether to scroll by column when keyboard/mouse input shows that
  // focus is changing. 
  private boolean _scrollByColumn;

  // Whether to scroll by row when keyboard/mouse input shows that
  // focus is changing. 
  private boolean _scrollByRow;
  
  // flag which is true while the grid is being removed
  private transient boolean _removing;

  // flag which is true while a mouse press is being handled
  private transient boolean _handlingMousePressed;

  private boolean _isUpperLeft;
  private boolean _isUpperRight;
  private boolean _isLowerLeft;
  private boolean _isLowerRight;

  // Whether the default row height and column width have been set.
  private boolean _defaultRowHeightSet;
  private boolean _defaultColumnWidthSet;
  
  private transient int _lastColumn;
  private transient int _lastRow;

  public Grid()
  {
    this((TwoDModel)null);
  }

  public Grid(TwoDModel ds)
  {
    this(ds, (Painter)null, NullInputHandler.getCellInputHandler());
  }

  public Grid(TwoDModel ds, Painter painter,
              CellInputHandler handler)
  {
    // A null model is replaced by the shared NullTwoDModel, so _model is never null until dispose.
    if(ds == null)
    {
      ds = NullTwoDModel.getTwoDModel();
    }
    super.setLayout(null);

    _model = ds;
    // Enabled states depend on the model, so they are computed only after _model is set.
    _updateEnabledStates();

    _defaultPainter      = painter;
    _defaultInputHandler = handler;

    _dsListener = new DSListen();
    _model.addModelListener(_dsListener);

    _scrollByColumn = true;
    _scrollByRow    = true;
    _drawFocusCellHighlite = true;

    // These fields start false, so each call here is a real change and invalidates the canvas.
    setHorizontalSeparatorsVisible(true);
    setVerticalSeparatorsVisible(true);

    _changeListener = new Change();

    long mask = AWTEvent.CONTAINER_EVENT_MASK    |
                AWTEvent.FOCUS_EVENT_MASK        |
                AWTEvent.KEY_EVENT_MASK          |
                AWTEvent.MOUSE_EVENT_MASK        |
                AWTEvent.MOUSE_MOTION_EVENT_MASK;

    // enableEvents makes this component's process*Event methods run for these event types even
    // when no listener is registered.
    enableEvents(mask);

    _registerKeyboardActions();

    // sets the UI and scrollbars, too.
    updateUI();
  }

  /**
   * Releases listeners, managers and references. After this, _model is null and the UI is removed,
   * so the grid must not be used again.
   */
  public void dispose()
  {
    // first, note that we disposed the editors.
    cancelCellEdit();

    setToolTipManager(null);

    // unregister keyboard actions
    _unregisterKeyboardActions();

    _focusCell    = null;

    _mouseGrabCell = null;
    _moveCell      = null;
    _anchorCell    = null;
    _editListeners = null;
    _keyHandler    = null;

    // The appearance manager is detached so it no longer refers to this grid.
    if(_appearanceManager != null)
      _appearanceManager.setGrid(null);
    _appearanceManager = null;
    
    // first remove any listeners so that we are not modifying
    // the selection set when we do the reset
    if(_gridSelectionManager != null)
    {
      _gridSelectionManager.removeVetoableChangeListener(_selectionListener);
      _gridSelectionManager.removePropertyChangeListener(_selectionListener);
    }
    _selectionListener    = null;
    
    _gridSelectionManager = null;

    if (_columnGM != null)
      _columnGM.removeGeometryListener(_columnGeometryChangeListener);
    _columnGM = null;
    _columnGeometryChangeListener = null;

    if (_rowGM != null)
      _rowGM.removeGeometryListener(_rowGeometryChangeListener);
    _rowGM = null;
    _rowGeometryChangeListener = null;

    // From here on, model accessors such as getColumnCount would throw NullPointerException.
    _model.removeModelListener(_dsListener);
    _model = null;
    _dsListener = null;

    _defaultPainter           = null;
    _defaultInputHandler      = null;

    _horizontalPainter = null;
    _verticalPainter   = null;

    _editControl       = null;

    _keyListener       = null;
    _focusListener     = null;

    if(_painters != null && _painters.getItemCount() != 0)
    {
      _painters.removeItems(0, _painters.getItemCount());
    }
    _painters          = null;

    if(_cellInputHandlers != null && _cellInputHandlers.getItemCount() != 0)
    {
      _cellInputHandlers.removeItems(0, _cellInputHandlers.getItemCount());
    }
    _cellInputHandlers = null;

    Component parent = getParent();

    // The viewport's change listener is removed only if the parent is still a JViewport.
    if(parent instanceof JViewport)
    {
      JViewport vp = (JViewport)parent;
      vp.removeChangeListener(_changeListener);
    }
    _changeListener = null;

    setUI(null);
  }

  @Override
  public String getUIClassID()
  {
    return "EWTGridUI";
  }

  /**
   * @return An EWTGridUI object of this Grid.
   */
  public EWTGridUI getEWTGridUI()
  {
    return (EWTGridUI)ui;
  }

  /**
   * Moves the column geometry listener to the new manager, resets it to the current column count
   * and fires PROPERTY_COLUMN_GEOMETRY_MANAGER. A null manager throws NullPointerException.
   */
  public void setColumnGeometryManager(GeometryManager manager)
  {
    if(manager == null)
      throw new NullPointerException();

    GeometryListener cgml = _getColumnGeometryChangeListener();

    if (_columnGM != null)
      _columnGM.removeGeometryListener(cgml);

    // reading direction 2: columns are laid out right to left
    if (getActualReadingDirection() == 2)
      manager = new ReversedGeometryManager(manager);

    // The old manager may be the reversed wrapper, so the event's old value can differ from what
    // getColumnGeometryManager returned.
    GeometryManager oldGM = _columnGM;
    _columnGM = manager;
    _columnGM.addGeometryListener(cgml);
    _columnGM.resetAll(getColumnCount());
    firePropertyChange(PROPERTY_COLUMN_GEOMETRY_MANAGER, oldGM, _columnGM);
  }

  /**
   * This unwraps the reversed wrapper added for reading direction 2, so callers get back the
   * manager they set.
   */
  public GeometryManager getColumnGeometryManager()
  {
    GeometryManager gm = _getColumnGeometryManager();
    if (gm instanceof ReversedGeometryManager)
      return ((ReversedGeometryManager)gm).getWrappedGeometryManager();
    else
      return gm;
  }

  /**
   * Works like setColumnGeometryManager, but rows are never wrapped for reading direction. A null
   * manager throws NullPointerException.
   */
  public void setRowGeometryManager(GeometryManager manager)
  {
    if(manager == null)
      throw new NullPointerException();

    GeometryListener rgml = _getRowGeometryChangeListener();

    if (_rowGM != null)
      _rowGM.removeGeometryListener(rgml);

    GeometryManager oldGM = _rowGM;
    _rowGM = manager;
    _rowGM.addGeometryListener(rgml);
    _rowGM.resetAll(getRowCount());
    firePropertyChange(PROPERTY_ROW_GEOMETRY_MANAGER, oldGM, _rowGM);
  }

  /**
   * On first use this installs a GeneralGeometryManager sized by the UI's default row height. That
   * needs the UI installed, and it fires PROPERTY_ROW_GEOMETRY_MANAGER from inside a getter.
   */
  public GeometryManager getRowGeometryManager()
  {
    if (_rowGM == null)
    {
      int rowHeight = getEWTGridUI().getDefaultRowHeight(this);
      GeneralGeometryManager gm = new GeneralGeometryManager();
      gm.setDefaultItemSize(rowHeight);
      setRowGeometryManager(gm);
    }

    return _rowGM;
  }

  /**
   * Sets the tooltip manager for individual cells in the grid.
   */
  public void setToolTipManager(GridToolTipManager manager)
  {
    // Registration with the shared ToolTipManager changes only when switching between null and
    // non-null. Replacing one manager with another leaves it as it is.
    GridToolTipManager oldManager = _toolTipManager;
    _toolTipManager = manager;

    ToolTipManager ttm = ToolTipManager.sharedInstance();

    if (_toolTipManager == null)
    {
      if (oldManager != null)
          ttm.unregisterComponent(this);
    }
    else
    {
      if (oldManager == null)
      {
          ttm.registerComponent(this);
        // Registering also drops the escape keystroke action. It is not restored when the manager
        // is set back to null.
        unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                                                        0,
                                                        false));
      }
    }
  }
  
  /**
   * @return The tooltip manager for cells in the table.
   */
  public GridToolTipManager getToolTipManager()
  {
    return _toolTipManager;
  }

  @Override
  public JToolTip createToolTip()
  {
    return new MultiLineToolTip();
  }
  
  @Override
  public String getToolTipText(MouseEvent event)
  {
    if (_toolTipManager == null)
      return super.getToolTipText(event);

    // Mouse coordinates are in the outer component's space, while columns and rows are looked up
    // in canvas space.
    Point canvasPoint = convertOuterToCanvas(event.getX(), event.getY());
    int column = getColumnAt(canvasPoint.x);
    int row    = getRowAt(canvasPoint.y);

    String str = null;

    // A point outside any cell gives a negative index and a null tooltip. It does not fall back to
    // the component's own tooltip text.
    if (column >= 0 && row >= 0)
      str = _toolTipManager.getCellToolTipValue(this, column, row);

    return str;
  }
  
  /**
   * Convenience method for getModel().getColumnCount().
   */
  public int getColumnCount()
  {
    return _model.getColumnCount();
  }

  /**
   * @return the number of columns whose corresponding item is visible.
   */
  public final int getVisibleColumnCount()
  {
    // Visible counts come from the geometry manager, not the model, so hidden columns are not
    // counted.
    return _getColumnGeometryManager().getVisibleItemCount();
  }

  /**
   * Convenience method for <code>getModel().getRowCount()</code>.
   * 
   * @see TwoDModel#getRowCount()
   */
  public int getRowCount()
  {
    return _model.getRowCount();
  }

  /**
   * @return the number of rows whose corresponding item is visible.
   */
  public final int getVisibleRowCount()
  {
    // This uses the lazy getter, so it may create the row geometry manager.
    return getRowGeometryManager().getVisibleItemCount();
  }

  /**
   * Shortcut for calling 
   * <code>getGridSelectionManager().setSelection(selection, null)</code>. 
   * 
   * @see GridSelectionManager#setSelection
   */
  public void setSelection(TwoDSelection selection)
    throws PropertyVetoException
  {
    getGridSelectionManager().setSelection(selection, null);
  }

  /**
   * Shortcut for calling 
   * <code>getGridSelectionManager().getSelection()</code>. 
   * 
   * @see GridSelectionManager#getSelection
   */
  public TwoDSelection getSelection()
  {
    return getGridSelectionManager().getSelection();
  }

  /**
   * Selects all visible cells in the model.
   */
  public void selectAll()
    throws PropertyVetoException
  {
    // select from first visible cell to last visible cell
    int col1 = getNextVisibleColumn(-1);
    int col2 = getPreviousVisibleColumn(getColumnCount());
    int row1 = getNextVisibleRow(-1);
    int row2 = getPreviousVisibleRow(getRowCount());

    // -1 and the counts are the sentinels that give the first and last visible column and row. If
    // nothing is visible, the bounds come back as -1.
    TwoDSelection sel = getModelRangeSelection(col1, row1,
                                               col2, row2);
    setSelection(sel);
  }
  /**
   * Convenience method for calling
   * <code>setSelection(TwoDSelection.getEmptySelection())</code>
   * 
   * @see TwoDSelection#getEmptySelection()
   */
  public void deselectAll()
    throws PropertyVetoException
  {
    setSelection(TwoDSelection.getEmptySelection());
  }

  /**
   * @return The current model.
   *
   * @see TwoDModel
   */
  public TwoDModel getModel()
  {
    return _model;
  }

  public void setModel(TwoDModel model)
  {
    TwoDModel oldDS = getModel();

    if(model == null)
    {
      model = NullTwoDModel.getTwoDModel();
    }

    // Setting the current model again does nothing and fires no event.
    if(model != oldDS)
    {
      // can be expensive, so freeze the repaints
      freezeRepaints();
      // The old model's listener is removed before the new one is added, so this grid never
      // listens to both models.
      try
      {
        oldDS.removeModelListener(_dsListener);
        model.addModelListener(_dsListener);
        _model = model;
        _updateEnabledStates();
        
        // Per-cell painters and input handlers are discarded along with the old model.
        _cellInputHandlers = null;
        _painters      = null;

        // The appearance manager is detached and reattached so it is bound to the grid again after
        // the model changes.
        if(_appearanceManager != null)
        {
          _appearanceManager.setGrid(null);
          _appearanceManager.setGrid(this);
        }

        try
        {
          // A veto on clearing the selection is ignored, and the model still changes.
          deselectAll();
        }
        catch(PropertyVetoException pe){}

        // The geometry managers are reset to the new counts. The getters create a manager if none
        // exists yet.
        getColumnGeometryManager().resetAll(getColumnCount());
        getRowGeometryManager().resetAll(getRowCount());

        _mouseGrabCell     = null;
        _moveCell          = null;
        setAnchorCell(null);
        _focusCell         = null;

        // The cached first column and row are kept inside the new model. An old hint of 10 with 4
        // new columns becomes 3, and an empty model gives -1, the "no hint" value. A hint of -1
        // stays -1.
        _firstColumn       = Math.min(_firstColumn, getColumnCount() - 1);
        _firstRow          = Math.min(_firstRow, getRowCount() - 1);
      }
      finally
      {
        // Repaints are unfrozen in finally, so an exception during the switch still restores
        // painting.
        unfreezeRepaints();
      }

      invalidateCanvas();

      firePropertyChange(PROPERTY_MODEL, oldDS, model);
    }
  }

  /**
   * Sets the default cell painter for this Grid.
   */
  public void setDefaultPainter(Painter painter)
  {
    _defaultPainter = painter;
  }
  
  /**
   * @return The default cell painter.
   */
  public Painter getDefaultPainter()
  {
    // no default painter! - if this is not set, grab a reasonable default
    // from the UIManager
    if (_defaultPainter == null)
      _defaultPainter = (Painter)UIManager.get("Grid.DefaultCellPainter");

    // The UIManager value is cached in the field. If the key is unset it stays null, and the next
    // call looks it up again.
    return _defaultPainter;
  }

  /**
   * @return The default cell event handler for this Grid.
   */
  public CellInputHandler getDefaultInputHandler()
  {
    return _defaultInputHandler;
  }

  /**
   * Sets the default cell event handler for this Grid. If a null value is
   * passed in then the handler reverts to the null input handler.
   */
  public void setDefaultInputHandler(CellInputHandler handler)
  {
    // A null handler is stored as the shared NullInputHandler, so this setter never leaves the
    // field null.
    if(handler == null)
    {
      _defaultInputHandler = NullInputHandler.getCellInputHandler();
    }
    else
    {
      _defaultInputHandler = handler;
    }
  }
  
  /**
   * Sets the manager which decides which styles are applied to which cell.
   *
   * @see oracle.bali.ewt.grid.SingleAppearanceManager
   */
  public void setAppearanceManager(AppearanceManager appearanceManager)
  {
    // The previous manager is detached first, so it no longer refers to this grid.
    if(_appearanceManager != null)
      _appearanceManager.setGrid(null);
    _appearanceManager = appearanceManager;
    if(_appearanceManager != null)
    {
      _appearanceManager.setGrid(this);
      // Only a non-null manager is attached and refreshed. With null, the interior is just
      // repainted.
      _appearanceManager.updateUI();
    }
    repaintInterior();
  }

  /**
   * @return the current appearance manager for this grid; a
   *         SingleAppearanceManager is created if none is set.
   */
  public AppearanceManager getAppearanceManager()
  {
    if(_appearanceManager == null)
    {
      _appearanceManager = new SingleAppearanceManager();
      _appearanceManager.setGrid(this);
    }
    return _appearanceManager;
  }
  
  /**
   * Adds a listener to the edit events sent by the grid.
   */
  public synchronized void addEditListener(GridEditListener l)
  {
    // The listener list is created on the first add. Removing a listener before any add does
    // nothing.
    if(_editListeners == null)
    {
      _editListeners = new ListenerManager();
    }
    _editListeners.addListener(l);
  }

  /**
   * Removes a listener to edit events sent by the grid.
   */
  public synchronized void removeEditListener(GridEditListener l)
  {
    if(_editListeners != null)
    {
      _editListeners.removeListener(l);
    }
  }

  /**
   * @return True if and only if an edit control is currently active.
   */
  public boolean isEditing()
  {
   return _editControl != null;
  }

  /**
   * If an edit control is editing a cell's content, cancels the edit.
   */
  public void cancelCellEdit()
  {
    _doneEditing(false);
  }

  /**
   * If an edit control is editing a cell's content, commits the edit.
   */
  public void commitCellEdit()
  {
    _doneEditing(true);
  }

  /**
   * Sets the GridSelectionManager for this grid.
   * If gridSelectionManager is null, the null grid
   * selection manager is used.
   */
  public void setGridSelectionManager(GridSelectionManager gridSelectionManager)
  {
    SelectionListener listen = _getSelectionListener();
    // Null selects the shared null selection manager, so after this call the field is never null.
    if(gridSelectionManager == null)
    {
      gridSelectionManager = GeneralGridSelectionManager.getNullGridSelectionManager();
    }

    // Setting the current manager again does nothing and fires no event.
    if(gridSelectionManager != _gridSelectionManager)
    {
      if(_gridSelectionManager != null)
      {
        _gridSelectionManager.removeVetoableChangeListener(listen);
        _gridSelectionManager.removePropertyChangeListener(listen);
      }
      GridSelectionManager oldSM = _gridSelectionManager;
      _gridSelectionManager = gridSelectionManager;
      _gridSelectionManager.addVetoableChangeListener(listen);
      _gridSelectionManager.addPropertyChangeListener(listen);

      /* repaint anything which could paint
         based on the selection situation */
      repaintInterior();
      // fire appropriately
      firePropertyChange(PROPERTY_SELECTION_MANAGER, oldSM, _gridSelectionManager);
    }
  }

  /**
   * @return The current GridSelectionManager.
   */
  public GridSelectionManager getGridSelectionManager()
  {
    // On first use this installs a GeneralGridSelectionManager, which fires
    // PROPERTY_SELECTION_MANAGER with a null old value.
    if(_gridSelectionManager == null)
    {
      setGridSelectionManager(new GeneralGridSelectionManager());
    }
    return _gridSelectionManager;
  }

  /**
   * Returns the index of the visible column which comes before <i>index</i>.
   * 
   * @param index This is the model index of the column we would like to get the
   *       previous visible column index.
   * @return the index of the column which is visible and comes before the column with model 
   *       index equal to <i>index</i>. If it does not exist, returns -1. If <i>index</i>
   *       is not smaller than the column count, it is used as the visible index.
   * 
   * @see GeometryManager#visibleIndexToIndex
   * @see GeometryManager#isItemVisible
   */
  public int getPreviousVisibleColumn(int index)
  {
    GeometryManager columnGM = _getColumnGeometryManager();

    int visibleIndex;
    // An index at or past the column count is used as a visible index, not a model index. With 5
    // columns, passing 5 starts the search at visible position 4, so getColumnCount() finds the
    // last visible column.
    if (index < getColumnCount())
      visibleIndex = columnGM.getItemVisibleIndex(index);
    else // past the last column: use the index as is
      visibleIndex = index;
    int i = visibleIndex - 1;

    if (i < 0)
      return -1;

    // find column which is next to look at
    for (; i >= 0; i--)
    {
      // This walks visible positions backward, maps each to a model index and returns the first
      // column that is actually visible.
      int modelIndex = columnGM.visibleIndexToIndex(i);
      if (columnGM.isItemVisible(modelIndex))
        return modelIndex;
    }

    return -1;
  }

  /**
   * Returns the index of the visible row which comes before <i>index</i>.
   * 
   * @param index This is the model index of the row we would like to get the
   *       previous visible row index.
   * @return the index of the row which is visible and comes before the row with model 
   *       index equal to <i>index</i>. If it does not exist, returns -1. If <i>index</i>
   *       is not smaller than the row count, it is used as the visible index.
   * 
   * @see GeometryManager#visibleIndexToIndex
   * @see GeometryManager#isItemVisible
   */
  public int getPreviousVisibleRow(int index)
  {
    GeometryManager rowGM = getRowGeometryManager();
    
    int visibleIndex;
    // An index at or past the row count is used as a visible index. With 7 rows, passing 7 starts
    // the search at visible position 6.
    if (index < getRowCount())
      visibleIndex = rowGM.getItemVisibleIndex(index);
    else // past the last row: use the index as is
      visibleIndex = index;
    int i = visibleIndex - 1;
    
    if (i < 0)
      return -1;
    
    // find row which is next to look at
    for (; i >= 0; i--)
    {
      int modelIndex = rowGM.visibleIndexToIndex(i);
      if (rowGM.isItemVisible(modelIndex))
        return modelIndex;
    }

    return -1;
  }
  
  /**
   * Returns the index of the visible column which comes after <i>index</i>.
   * 
   * @param index This is the model index of the column we would like to get the
   *       next visible column index.
   * @return the index of the column which is visible and comes after the column with model 
   *       index equal to <i>index</i>. If it does not exist, returns -1. A negative
   *       <i>index</i> is used as the visible index.
   * 
   * @see GeometryManager#visibleIndexToIndex
   * @see GeometryManager#isItemVisible
   */
  public int getNextVisibleColumn(int index)
  {
    GeometryManager columnGM = _getColumnGeometryManager();
    
    int visibleIndex;
    // A negative index is used as a visible index, so -1 starts the search at position 0 and finds
    // the first visible column.
    if (index >= 0)
      visibleIndex = columnGM.getItemVisibleIndex(index);
    else // before the first column: use the index as is
      visibleIndex = index;
    int columns = getColumnCount();
    int i = visibleIndex + 1;
    
    // find column which is next to look at
    for (; i < columns; i++)
    {
      int modelIndex = columnGM.visibleIndexToIndex(i);
      if (columnGM.isItemVisible(modelIndex))
        return modelIndex;
    }

    return -1;
  }
  
  /**
   * Returns the index of the visible row which comes after <i>index</i>.
   * 
   * @param index This is the model index of the row we would like to get the
   *       next visible row index.
   * @return the index of the row which is visible and comes after the row with model 
   *       index equal to <i>index</i>. If it does not exist, returns -1. A negative
   *       <i>index</i> is used as the visible index.
   * 
   * @see GeometryManager#visibleIndexToIndex
   * @see GeometryManager#isItemVisible
   */
  public int getNextVisibleRow(int index)
  {
    GeometryManager rowGM = getRowGeometryManager();
    
    int visibleIndex;
    // A negative index is used as a visible index, so -1 starts the search at position 0 and finds
    // the first visible row.
    if (index >= 0)
      visibleIndex = rowGM.getItemVisibleIndex(index);
    else // before the first row: use the index as is
      visibleIndex = index;
    int rows = getRowCount();
    int i = visibleIndex + 1;
    
    // find row which is next to look at
    for (; i < rows; i++)
    {
      int modelIndex = rowGM.visibleIndexToIndex(i);
      if (rowGM.isItemVisible(modelIndex))
        return modelIndex;
    }

    return -1;
  }

  /**
   * Sets the visibility of the horizontal separators, which are drawn
   * between rows.
   *   
   * @see #setVerticalSeparatorsVisible
   * @see #getHorizontalSeparatorsVisible
   */
  public void setHorizontalSeparatorsVisible(boolean value)
  {
    // Only an actual change invalidates the canvas.
    if(_horizontalSeparatorsVisible != value)
    {
      _horizontalSeparatorsVisible = value;
      invalidateCanvas();
    }
  }

  /**
   * @return A boolean specifying the visibility of horizontal
   *         separators.
   */
  public boolean getHorizontalSeparatorsVisible()
  {
    return _horizontalSeparatorsVisible;
  }

  /**
   * Sets the painter for horizontal separators in this table. If set to
   * null, the NullPainter is used.
   * 
   * @param painter The new Painter object, or null.
   * @see #setHorizontalSeparatorsVisible
   * @see #getHorizontalSeparatorPainter
   */
  public void setHorizontalSeparatorPainter(Painter painter)
  {
    if(_horizontalPainter != painter)
    {
      _horizontalPainter = painter;
      invalidateCanvas();
    }
  }

  /**
   * @return The Painter used for horizontal separators in this table.
   */
  public Painter getHorizontalSeparatorPainter()
  {
    // Never returns null; an unset painter reads as the NullPainter.
    if (_horizontalPainter == null)
      return NullPainter.getPainter();
    else
      return _horizontalPainter;
  }

  /**
   * Sets the visibility of the vertical separators, which are drawn
   * between columns.
   *  
   * @see #setHorizontalSeparatorsVisible
   * @see #getVerticalSeparatorsVisible
   */
  public void setVerticalSeparatorsVisible(boolean value)
  {
    // Only an actual change invalidates the canvas.
    if(_verticalSeparatorsVisible != value)
    {
      _verticalSeparatorsVisible = value;
      invalidateCanvas();
    }
  }

  /**
   * @return A boolean specifying the visibility of vertical
   *         separators.
   */
  public boolean getVerticalSeparatorsVisible()
  {
    return _verticalSeparatorsVisible;
  }
}

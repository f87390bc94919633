package oracle.bali.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterGraphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.accessibility.AccessibleValue;
import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import oracle.bali.ewt.elaf.EWTGridUI;
import oracle.bali.ewt.geometry.GeneralGeometryManager;
import oracle.bali.ewt.geometry.GeometryEvent;
import oracle.bali.ewt.geometry.GeometryListener;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.geometry.ReversedGeometryManager;
import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.graphics.ColorUtils;
import oracle.bali.ewt.graphics.Graphics2DProxy;
import oracle.bali.ewt.graphics.GraphicsProxy;
import oracle.bali.ewt.graphics.ImageSet;
import oracle.bali.ewt.grid.bigCell.AbstractBigCell;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.NullTwoDModel;
import oracle.bali.ewt.model.OneDModelEvent;
import oracle.bali.ewt.model.OneDModelListener;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.BorderPainter;
import oracle.bali.ewt.painter.FormatPainter;
import oracle.bali.ewt.painter.NullPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.PaintContextProxy;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.print.PrintGraphicsProxy;
import oracle.bali.ewt.print.PrinterGraphics2DProxy;
import oracle.bali.ewt.print.PrinterGraphicsProxy;
import oracle.bali.ewt.print.PrinterUtils;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.CellRange;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineToolTip;
import oracle.bali.ewt.util.FocusUtils;
import oracle.bali.ewt.util.ImmInsets;
import oracle.bali.ewt.util.InputEventUtils;
import oracle.bali.ewt.util.LocaleUtils;
import oracle.bali.share.collection.Range;
import oracle.bali.share.event.ListenerManager;
import oracle.bali.share.util.IntegerUtils;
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

  static public final Object DISPLAY_HORIZONTAL_SEPARATOR = "grid.dispHSep";
  static public final Object DISPLAY_VERTICAL_SEPARATOR = "grid.dispVSep";
  static public final Object DISPLAY_FOCUS_CELL = "grid.dispFocus";
  static public final Object DISPLAY_SELECTION_BORDER = "grid.dispSelBorder";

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
  /**
   * Sets the vertical separator painter.
   */
  public void setVerticalSeparatorPainter(
    Painter verticalPainter
    )
  {
    if (_verticalPainter != verticalPainter)
    {
      _verticalPainter = verticalPainter;

      int oldWidth = _vpWidth;

      if (verticalPainter == null)
        _vpWidth = 0;
      else
        _vpWidth = verticalPainter.getPreferredSize(getPaintContext()).width;

      if (getVerticalSeparatorsVisible())
        invalidateCanvas();
    }
  }

  /**
   * Return the Painter to paint the vertical separators
   */
  public Painter getVerticalSeparatorPainter()
  {
    // Never returns null; with no painter set, the shared NullPainter stands in.
    if (_verticalPainter == null)
      return NullPainter.getPainter();

    return _verticalPainter;
  }

  /**
   * Set the color of the horizontal separators.  The color may be null.
   */
  public void setHorizontalSeparatorColor(
    Color hColor)
  {
    // Compared by identity, so passing an equal but distinct Color still repaints.
    if (hColor != _horizontalSeparatorColor)
    {
      _horizontalSeparatorColor = hColor;

      repaintInterior();
    }
  }

  /**
   * Get the color of the horizontal separators.
   */
  public Color getHorizontalSeparatorColor()
  {
    return _horizontalSeparatorColor;
  }

  /**
   * Set the color of the vertical separators. The color may be null.
   */
  public void setVerticalSeparatorColor(
    Color vColor)
  {
    // Compared by identity, like the horizontal color.
    if (vColor != _verticalSeparatorColor)
    {
      _verticalSeparatorColor = vColor;

      repaintInterior();
    }
  }

  /**
   * Get the color of the vertical separators. May be null.
   */
  public Color getVerticalSeparatorColor()
  {
    return _verticalSeparatorColor;
  }

  /**
   * Set the background of the extra canvas
   */
  public void setExtraCanvasBackground(Color extraBackground)
  {
    Color oldExtraBackground = getExtraCanvasBackground();
    // The field is always replaced, but a repaint happens only when the colors differ by equals.
    _extraBackground = extraBackground;

    // Null-safe comparison of the old and new colors
    if (  (oldExtraBackground != null) 
        ? !oldExtraBackground.equals(extraBackground) 
        : (extraBackground != null))
    {
      repaint();
    }
  }

  /**
   * Get the background of the extra canvas
   */
  public Color getExtraCanvasBackground()
  {
    return _extraBackground;
  }

  /**
   * Returns the cell that currently has input focus
   * within this grid or null if no cell has input focus.
   */
  public Cell getFocusCell()
  {
    // A copy is returned, so changing it does not move the focus; use setFocusCell or requestFocus
    // for that.
    if (_focusCell == null)
      return null;

    return new Cell(
      _focusCell.column,
      _focusCell.row);
  }

  /**
   * Sets the focus to the cell at the specified
   * column/row.
   * @param focusCell a cell with column
   * and row to be the focus cell
   */
  public void setFocusCell(
    Cell focusCell
    )
  {
    // focusCell must not be null. The veto result from requestFocus is discarded here.
    requestFocus(focusCell.column, focusCell.row, null);
  }
  
  /**
   * Try to move the focus to the cell at the given column and row.
   * @param igEvent the event causing the change, can be null
   * @return true if the cell has the focus afterwards and false if the
   * change was vetoed
   */
   public boolean requestFocus(int col, int row, AWTEvent igEvent) 
   {
    // Asking for the cell that already has focus returns true at once, without veto or change
    // events and without calling any input handler.
    if (_focusCell != null)
    {
      // Does the request match the current focus cell?
      if ((_focusCell.column == col) && (_focusCell.row == row))
        return true;
    }
  
    // The old and new values are copies made before _focusCell changes, so the veto and change
    // events carry values that stay fixed while the focus moves.
    Object oldValue = (_focusCell == null) 
        ? null 
        : new Cell(_focusCell.column, _focusCell.row);    
    Object newValue = new Cell(col, row);
    
    // Let anyone veto the focus movement
    try
    {
      // A veto returns false before anything is changed or frozen, so the old cell keeps focus
      // untouched.
      fireVetoableChange("focusCell", oldValue, newValue);
    } // end of try
    catch (PropertyVetoException pve)
    {
      return false;
    } // end of catch

    // Repaints stay frozen until the finally block, so the old cell, new cell and selection edges
    // are drawn together after the switch; unfreezeRepaints runs even if a handler throws.
    freezeRepaints();

    try
    {
      synchronized (this)
      {
        TwoDSelection sel = getSelection();
        boolean paintSelection = false;

        if (_focusCell != null)
        {
          // First notify the old cell
          int oldFocusColumn = _focusCell.column;
          int oldFocusRow = _focusCell.row;
          CellInputHandler handler = getColumnCellInputHandler(oldFocusColumn);

          if (!handler.validateFocus(this, oldFocusColumn, oldFocusRow))
          {
            // The result of the validation is currently ignored
          } // end of if ()
          
          // The pending edit is committed before the old cell's handler gets focusLost, and
          // _focusCell is cleared before the old cell repaints, so it is no longer the focus cell
          // while it is drawn.
          commitCellEdit();
          handler.focusLost(igEvent, this, oldFocusColumn, oldFocusRow);
          _focusCell = null;
  
          if (getDrawFocusCellHighlite())
          {
            paintCell(oldFocusColumn, oldFocusRow);
          }
  
          if (getDrawSelectionBorder())
          {
            // Do we need to redraw an edge?
            if (sel.containsCell(oldFocusColumn, oldFocusRow))
            {
              // The flag makes the selection repaint only once, even when both the old and the new
              // focus cell lie inside it.
              paintSelection = true;
            }
          }
        } // end of if ()

        // Focus moves even onto a disabled cell; only the focusGained call is skipped for it.
        _focusCell = new Cell(col, row);

        if (isCellEnabled(col, row))
        {
          CellInputHandler handler = getColumnCellInputHandler(_focusCell.column);
          handler.focusGained(igEvent, this, col, row);
        }
        
        // The change event fires after the new handler's focusGained and before the new cell
        // repaints.
        firePropertyChange("focusCell", oldValue, newValue);

        if (getDrawFocusCellHighlite())
        {
          paintCell(col, row);
        } // end of if ()
        if (getDrawSelectionBorder())
        {
          // Do we need to redraw an edge?
          if (sel.containsCell(_focusCell))
          {
            paintSelection = true;
          }
        }
        if (paintSelection)
        {
          _paintSelections(sel);
        }
      }
    }
    finally
    {
      unfreezeRepaints();
    }

    return true;
  }

  /**
   * Set whether or not to draw the focus cell highlite
   * @param flag true to draw the focus cell highlite when
   * the Grid has keyboard focus and false otherwise
   */
  public void setDrawFocusCellHighlite(
    boolean flag)
  {
    if (getDrawFocusCellHighlite() != flag)
    {
      _drawFocusCellHighlite = flag;

      // Only the focus cell repaints; nothing is painted when no cell has focus.
      if (_focusCell != null)
      {
        paintCell(_focusCell.column, _focusCell.row);
      }
    }
  }

  /**
   * Return true if the focus cell highlite should be drawn when
   * the Grid has keyboard focus
   */
  public boolean getDrawFocusCellHighlite()
  {
    return _drawFocusCellHighlite;
  }

  /**
   * Whether to always draw the focus cell highlite even if the 
   * grid does not have the keyboard focus.
   * @param flag whether to always draw the focus highlite
   */
  public void setAlwaysDrawFocusCellHighlite(
    boolean flag)
  {
    if (isAlwaysDrawFocusCellHighlite() != flag)
    {
      _alwaysDrawFocusCellHighlite = flag;

      if (_focusCell != null)
      {
        paintCell(_focusCell.column, _focusCell.row);
      }
    }
  }

  /**
   * Return whether to always draw the focus cell highlite even
   * if the grid does not have the keyboard focus
   */
  public boolean isAlwaysDrawFocusCellHighlite()
  {
    return _alwaysDrawFocusCellHighlite;
  }

  /**
   * Set whether or not to draw a border around the selection.
   */
  public void setDrawSelectionBorder(
    boolean draw)
  {
    _setDrawSelectionBorder(draw, true);
  }

  /**
   * Return whether or not to draw a border around the selection
   */
  public boolean getDrawSelectionBorder()
  {
    return _drawSelectionBorder;
  }

  /**
   * Set whether to draw selection boxes transparently or
   * opaquely.  The default value is <code>false</code>.
   */
  public void setSelectionTransparent(
    boolean newValue)
  {
    if (newValue != _selectionTransparent)
    {
      _selectionTransparent = newValue;
      // All selection boxes repaint so the new mode shows at once.
      _paintSelections(getSelection());
    }
  }

  /**
   * Return whether to draw selection boxes transparently or opaquely.
   */
  public boolean isSelectionTransparent()
  {
    return _selectionTransparent;
  }

  /**
   * Set the default width for all the columns in the grid.
   * A width of 0 resets it to the width given by the UI.
   * @param width the default width of all the columns in pixels
   * @see #getDefaultColumnWidth
   * @see #getDefaultRowHeight
   * @see #setColumnWidth
   */
  public final void setDefaultColumnWidth(
    int width
    )
  {
    // Width 0 means follow the UI: the UI's width is stored, and the flag records that no explicit
    // default was given.
    _defaultColumnWidthSet = true;

    if (width == 0)
    {
      width = getEWTGridUI().getDefaultColumnWidth(this);
      _defaultColumnWidthSet = false;
    }
    
    _getColumnGeometryManager().setDefaultItemSize(width);
    invalidateCanvas();
  }

  /**
   * Get the default width for all the columns 
   * @return the width for all the columns in pixels 
   * @see #setDefaultColumnWidth
   */
  public final int getDefaultColumnWidth()
  {
    GeometryManager columnGM = _getColumnGeometryManager();
    // A stored size of 0 means no default is fixed yet; the UI's value is fetched, stored and the
    // canvas invalidated, so this getter can change layout on its first call.
    int size = columnGM.getDefaultItemSize();

    if (size == 0)
    {
      size = getEWTGridUI().getDefaultColumnWidth(this);
      columnGM.setDefaultItemSize(size);
      
      invalidateCanvas();
    }

    return size;
  }

  /**
   * Set the default height for all of the rows in the grid.
   * A height of 0 resets it to the height given by the UI.
   * @param height the height of all the rows in pixels
   * @see #getDefaultRowHeight
   * @see #getDefaultColumnWidth
   * @see #setRowHeight
   */
  public final void setDefaultRowHeight(
    int height
    )
  {
    // Same rules as setDefaultColumnWidth: height 0 stores the UI's height and clears the flag.
    _defaultRowHeightSet = true;

    if (height == 0)
    {
      height = getEWTGridUI().getDefaultRowHeight(this);
      _defaultRowHeightSet = false;
    }
    
    GeometryManager gm = getRowGeometryManager();
    gm.setDefaultItemSize(height);
    invalidateCanvas();
  }

  /**
   * Get the default height for all the rows
   * @return the height for all the rows in pixels
   * @see #setDefaultRowHeight
   */
  public final int getDefaultRowHeight()
  {
    GeometryManager rowGM = getRowGeometryManager();
    // Same lazy fill as getDefaultColumnWidth: a size of 0 is replaced by the UI's height and the
    // canvas invalidated.
    int size = rowGM.getDefaultItemSize();

    if (size == 0)
    {
      size = getEWTGridUI().getDefaultRowHeight(this);
      rowGM.setDefaultItemSize(size);
      
      invalidateCanvas();
    }

    return size;
  }


  /**
   * Returns the number of visible rows, starting at the first row on
   * screen, whose position lies within the visible area.
   * @return the number of rows on screen
   * @see #getOnScreenColumnCount
   */
  public int getOnScreenRowCount()
  {
    GeometryManager gm = getRowGeometryManager();

    // Fetch the first row on screen
    int firstNonOmittedRow = getFirstRowOnScreen();
    int rowCount = getRowCount();


    // Protect us against empty grids and lack of any
    // first row
    if ((rowCount == 0) ||
        (firstNonOmittedRow == -1))
    {
      return 0;
    }
    else
    {
      // Move down the rows checking the position of each
      // row against the maximum visible position.
      Point p = getCanvasOrigin();
      Dimension canvasSize = getCanvasSize();
      Dimension d = getInnerSize();
      int onScreenRowCount = 0;
      // max is the bottom edge of the visible area in canvas coordinates, capped at the canvas
      // height. For example, origin y -100 and inner height 300 give 400; with a canvas 350 high
      // it becomes 350.
      int max = -p.y + d.height;
      
      if (max > canvasSize.height)
        max = canvasSize.height;
      
      
      // Iteration is by visible index, so rows are checked in display order, not model order.
      for (int i = gm.getItemVisibleIndex(firstNonOmittedRow);
           i < rowCount;
           i++)
      {
        int temp = gm.visibleIndexToIndex(i);
        
        // Skip invisible rows
        if (!gm.isItemVisible(temp))
          continue;

        int pos = gm.getItemPosition(temp);
    
        // A row counts when its top is at or before max, so a partly shown last row is counted.
        if (pos > max)
          break;

        onScreenRowCount++;
      }

      return onScreenRowCount;
    }
  }


  /**
    * Returns the number of visible columns, starting at the first column
    * on screen, whose position lies within the visible area.
    * @return the number of columns on screen
    * @see #getOnScreenRowCount
    */
  public int getOnScreenColumnCount()
  {
    GeometryManager gm = _getColumnGeometryManager();

    // Fetch the first column on screen
    int firstNonOmittedColumn = getFirstColumnOnScreen();
    int columnCount = getColumnCount();


    // Protect us against empty grids and those lacking a first column
    if ((columnCount == 0) ||
        (firstNonOmittedColumn == -1))
    {
      return 0;
    }
    else
    {
      // Move along the columns checking the position of each
      // column against the maximum visible position.
      Point p = getCanvasOrigin();
      Dimension canvasSize = getCanvasSize();
      Dimension d = getInnerSize();
      int onScreenColCount = 0;
      // Same bound as for rows, using the x origin, inner width and canvas width.
      int max = -p.x + d.width;
      
      if (max > canvasSize.width)
        max = canvasSize.width;

      for (int i = gm.getItemVisibleIndex(firstNonOmittedColumn);
           i < columnCount;
           i++)
      {
        int temp = gm.visibleIndexToIndex(i);
        
        // Skip invisible columns
        if (!gm.isItemVisible(temp))
          continue;

        int pos = gm.getItemPosition(temp);
    
        // A partly shown last column is counted, as with rows.
        if (pos > max)
          break;

        onScreenColCount++;
      }
      
      return onScreenColCount;
    }
  }


  /**
   * Return the row number of the first row on screen.
   * @return the first row number
   * @see #setFirstRowOnScreen
   * @see #getFirstColumnOnScreen
   */
  public int getFirstRowOnScreen()
  {
    // A row requested while the canvas had no height is kept
    // until the canvas has a size
    if (_firstRow != -1)
      return _firstRow;
              
    Point p = getCanvasOrigin();
    // setFirstRowOnScreen stores the origin as a negated offset, so -p.y is the scroll offset in
    // pixels and getItemAt maps it to the row at the top edge.
    return getRowGeometryManager().getItemAt(-p.y);
  }


  /**
   * Set the row number of the first row on screen.
   * The scroll offset is limited so that the grid does not scroll
   * past its last row.
   * @param firstRow the row to show first
   * @see #getFirstRowOnScreen
   * @see #setFirstColumnOnScreen
   */
  public void setFirstRowOnScreen(
    int firstRow
    )
  {
    GeometryManager gm = getRowGeometryManager();

    // Rows outside 0 to rowCount - 1, or hidden rows, are rejected with IllegalArgumentException.
    if ((firstRow < 0) ||
        (firstRow >= getRowCount()) ||
        !gm.isItemVisible(firstRow))
    {
      throw new IllegalArgumentException("Illegal row " + firstRow);
    }

    // With no canvas height the offset cannot be clamped yet, so the row is only remembered in
    // _firstRow; getFirstRowOnScreen returns it until a call made with a sized canvas clears it.
    if (getCanvasHeight() == 0)
    {
      _firstRow = firstRow;
    }
    else
    {
      _firstRow = -1;

      int offset = gm.getItemPosition(firstRow);
      // Example: total 1000, inner height 300, row at 900 gives 1000 - 900 < 300, so the offset
      // becomes 700 and the last rows fill the view. With total 200 the result -100 is raised to 0
      // below.
      int h = gm.getTotalSize();
      int innerHeight = getInnerSize().height;

      // Is the offset too much? Then compute the maximum allowable
      // offset
      if ((h - offset ) < innerHeight)
        offset = h - innerHeight;

      // Handle the case where the innerHeight is bigger than the
      // total size of the rows
      if (offset < 0)
        offset = 0;

      // Always commit the current edit before changing the canvas origin
      offset = -offset;
      // When the clamped offset equals the current origin, neither the origin nor the edit is
      // touched.
      if (getCanvasOriginY() != offset)
      {
        commitCellEdit();
        setCanvasOrigin(getCanvasOriginX(), offset);
      } // end of if ()
    }
  }


  /**
   * Return the column number of the first column on screen.
   * @return the first column number
   * @see #setFirstColumnOnScreen
   * @see #getFirstRowOnScreen
   */
  public int getFirstColumnOnScreen()
  {
    // A column requested while the canvas had no width is kept
    // until the canvas has a size
    if (_firstColumn != -1)
      return _firstColumn;
              
    Point p = getCanvasOrigin();
    return _getColumnGeometryManager().getItemAt(-p.x);
  }


  /**
   * Set the column number of the first column on screen.
   * The scroll offset is limited so that the grid does not scroll
   * past its last column.
   * @param firstColumn the column to show first
   * @see #getFirstColumnOnScreen
   * @see #setFirstRowOnScreen
   */
  public void setFirstColumnOnScreen(
    int firstColumn
    )
  {
    GeometryManager gm = _getColumnGeometryManager();

    // Columns outside 0 to columnCount - 1, or hidden columns, are rejected.
    if ((firstColumn < 0) ||
        (firstColumn >= getColumnCount()) ||
        !gm.isItemVisible(firstColumn))
    {
      throw new IllegalArgumentException();
    }
    
    // With no canvas width the column is only remembered in _firstColumn, as with rows.
    if (getCanvasWidth() == 0)
    {
      _firstColumn = firstColumn;
    }
    else
    {
      _firstColumn = -1;

      int offset = gm.getItemPosition(firstColumn);
      int w = gm.getTotalSize();
      // Clamped the same way as rows: an offset past total width minus inner width is pulled back,
      // and a negative result becomes 0.
      int innerWidth = getInnerSize().width;

      // Is the offset too much? Then compute the maximum allowable
      // offset
      if ((w - offset ) < innerWidth)
        offset = w - innerWidth;

      // Handle the case where the innerWidth is bigger than the
      // total size of the columns
      if (offset < 0)
        offset = 0;

      // Always commit the current edit before changing the canvas origin
      offset = -offset;
      if (getCanvasOriginX() != offset)
      {
        commitCellEdit();
        setCanvasOrigin(offset, getCanvasOriginY());
      } // end of if ()
    }
  }

  /**
   * Specifies the number of rows to be visible on the screen at
   * once.
   * @param preferredRows the number of rows to get on the screen at once
   * @see #getPreferredRowsOnScreen
   * @see #setPreferredColumnsOnScreen
   */
  public void setPreferredRowsOnScreen(
    int preferredRows
    )
  {
    _preferredRows = preferredRows;
  }

  /**
   * Returns the number of rows to be visible at once, as set by
   * <code>setPreferredRowsOnScreen</code>.
   * @return the number of rows to attempt to fit on the screen
   * @see #setPreferredRowsOnScreen
   * @see #getPreferredColumnsOnScreen
   */
  public int getPreferredRowsOnScreen()
  {
    return _preferredRows;
  }

  /**
   * Specifies the number of columns to be visible on the screen at once.
   * @param preferredColumns the number of columns to get on the screen at once
   * @see #getPreferredColumnsOnScreen
   * @see #setPreferredRowsOnScreen
   */
  public void setPreferredColumnsOnScreen(
    int preferredColumns
    )
  {
    _preferredColumns = preferredColumns;
  }

  /**
   * Returns the number of columns to be visible at once, as set by
   * <code>setPreferredColumnsOnScreen</code>.
   * @return the number of columns to attempt to fit on the screen
   * @see #setPreferredColumnsOnScreen
   * @see #getPreferredRowsOnScreen
   */

  public int getPreferredColumnsOnScreen()
  {
    return _preferredColumns;
  }
  
  /**
   * Sets the anchor cell. A null cell clears the anchor cell.
   */
  public final void setAnchorCell(
    Cell anchorCell
    )
  {
    // A null cell is mapped to (-1, -1), which clears the anchor.
    if (null == anchorCell)
    {
      setAnchorCell(-1,-1);
    }
    else
    {
      setAnchorCell(anchorCell.column, anchorCell.row);
    }
  }

  /**
   * Sets the anchor cell. If either the column or the row is -1,
   * the anchor cell is cleared.
   * @param anchorColumn column of the anchor cell
   * @param anchorRow row of the anchor cell
   */
  public void setAnchorCell(
    int anchorColumn, 
    int anchorRow
    )
  {
    // Only -1 clears; any other negative value is stored as a cell.
    if ((-1 != anchorColumn) && (-1 != anchorRow))
    {
      _anchorCell = new Cell(anchorColumn, anchorRow);
    }
    else
    {
      _anchorCell = null;
    }
  }

  /**
   * Returns the anchor cell, or null if none is set.
   */
  public Cell getAnchorCell()
  {
    return _anchorCell;
  }

  /**
   * Sets the GridKeyHandler for this grid.  By default, the
   * {@link oracle.bali.ewt.grid.StandardGridKeyHandler}
   * is used if nothing is set.
   * @see #getGridKeyHandler
   * @param gridKeyHandler the key handler to be used by this grid
   */
  public void setGridKeyHandler(
    GridKeyHandler gridKeyHandler
    )
  {
    Set      forwardKeys, backKeys;

    // Special case for Tab as Arrow.  Tab is taken out of the focus
    // traversal keys and bound to an action that sends it to the
    // key handler.
    forwardKeys = null;
    backKeys    = null;

    // Only a StandardGridKeyHandler whose __isTabAsAroow is true gets Tab rebound; any other
    // handler, including null, leaves both key sets null.
    if (gridKeyHandler instanceof StandardGridKeyHandler && 
        ((StandardGridKeyHandler)gridKeyHandler).__isTabAsAroow())
    {
      _updateTraversalKeys();

      // These key sets are static and shared by every Grid instance.
      forwardKeys = _sFocusForwardTraversalKeys;
      backKeys    = _sFocusBackwardTraversalKeys;

      // The binding lives in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so it also fires while a
      // child of the grid holds focus. Only Tab with no modifiers is bound.
      getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false),
        "_TAB");

      // The action is created once per grid and reused on later calls.
      if (_moveToNextCell == null)
      {
        _moveToNextCell = new AbstractAction()   
          {
          public void actionPerformed(ActionEvent e)
          {
            // A synthetic KEY_PRESSED Tab, with time 0 and the action's modifiers, is handed
            // straight to the key handler instead of being dispatched as an event.
            KeyEvent ke = new KeyEvent(
                Grid.this, 
                KeyEvent.KEY_PRESSED,
                0,
                e.getModifiers(),
                KeyEvent.VK_TAB,
                '\t');

            _sendKeyToHandler(ke);
          }
        };
      }

      getActionMap().put("_TAB", _moveToNextCell);
    }

    // A null set makes the component inherit traversal keys from its parent again, so a handler
    // without tab-as-arrow restores inherited Tab traversal.
    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backKeys);

    _keyHandler = gridKeyHandler;
  }

  /**
   * Return the current GridKeyHandler.  If none has been set, the
   * StandardGridKeyHandler's handler is used.
   * @return the key handler being used for this grid
   */
  public GridKeyHandler getGridKeyHandler()
  {
    // The shared handler is cached on the first call and returned from then on.
    if (null == _keyHandler)
    {
      _keyHandler = StandardGridKeyHandler.getGridKeyHandler();
    }

    return _keyHandler;
  }

  /**
   * Returns true because the grid supports horizontal scrolling.
   */
  public boolean isHScrollable()
  {
    return true;
  }

  /**
   * Returns true because the grid supports vertical scrolling.
   */
  public boolean isVScrollable()
  {
    return true;
  }

  /**
   * Set whether or not to scroll by columns. If this value is true,
   * the scrollbars will scroll in column-size intervals.
   */
  public void setScrollByColumn(
    boolean scrollByColumn
    )
  {
    if (scrollByColumn != getScrollByColumn())
    {
      _scrollByColumn = scrollByColumn;

      // Reset the canvas size so the scrollbars pick up the change
      Dimension d = getCanvasSize();
      setCanvasSize(d.width, d.height);
      
      revalidate();
    }
  }

  /**
   * Return whether or not scrolling by columns is turned on.
   */
  public boolean getScrollByColumn()
  {
    return _scrollByColumn;
  }

  /**
   * Set whether or not to scroll by rows. See setScrollByColumn for a 
   * discussion of scrolling by rows.
   */
  public void setScrollByRow(
    boolean scrollByRow
    )
  {
    if (scrollByRow != getScrollByRow())
    {
      _scrollByRow = scrollByRow;

      // Reset the canvas size so the scrollbars pick up the change
      Dimension d = getCanvasSize();

      setCanvasSize(d.width, d.height);
      revalidate();
    }
  }

  /**
   * Return whether or not scrolling by rows is turned on.
   */
  public boolean getScrollByRow()
  {
    return _scrollByRow;
  }

  /**
   * Grid does not support a custom LayoutManager; the layout
   * is always set to null.
   */
  public void setLayout(LayoutManager layout)
  {
    // The argument is ignored; the layout is always null.
    super.setLayout(null);
  }

  /**
   * Set a cell to be enabled or disabled. Specifying -1 for the row
   * applies the state to the whole column, and -1 for the column
   * applies it to the whole row.
   */
  public void setCellEnabled(
    boolean enabled, 
    int col, 
    int row
    )
  {
    // Nothing happens while no enabled-state table exists.
    if (_enabledStates == null)
      return;

    int colCount = _model.getColumnCount();
    int rowCount = _model.getRowCount();
    
    // Both indexes out of range throws. With a valid column, only row -1 means the whole column;
    // with a valid row, only column -1 means the whole row. Any other out-of-range value throws.
    if (((col < 0) || (col >= colCount)) && 
        ((row < 0) || (row >= rowCount)))
    {
      throw new IllegalArgumentException();
    }
    else if (((col >= 0)  && (col < colCount)) &&
             ((row < 0) || (row >= rowCount)))
    {
      if (row == -1)
      {
        // _enabledStates is indexed [column][row].
        for (int i=0; i<rowCount; i++)
          _enabledStates[col][i] = enabled;
        
        paintColumn(col);
      }
      else
        throw new IllegalArgumentException();
    }
    else if (((col < 0) || (col >= colCount)) &&
             ((row >= 0) && (row < rowCount)))
    {
      if (col == -1)
      {
        for (int i=0; i<colCount; i++)
          _enabledStates[i][row] = enabled;
        
        paintRow(row);
      }
      else
        throw new IllegalArgumentException();
    }
    else
    {
      _enabledStates[col][row] = enabled;
      paintCell(col, row);
    }
  }

  /**
   * Sets the grid to be enabled or disabled.  When the state changes,
   * the current cell edit is committed.
   */
  public void setEnabled(
    boolean enabled
    )
  {
    if (enabled != isEnabled())
    {
      super.setEnabled(enabled);

      // The edit is committed only when the enabled state really changes, after the superclass has
      // applied it.
      commitCellEdit();
    }
  }

  /**
   * Set the index where a column will appear. 
   * This method only repaints if the column is on screen
   * before or after the change.
   * @param modelIndex the index into the model of the column
   * @param visibleIndex the index of the column after all invisible columns
   * are ignored
   * @see #getColumnVisibleIndex
   */
  public final synchronized void setColumnVisibleIndex(
    int modelIndex, 
    int visibleIndex
    )
  {
    GeometryManager gm = _getColumnGeometryManager();

    if (getColumnVisibleIndex(modelIndex) != visibleIndex)
    {
      // The old position and on-screen state are taken before the move; the canvas is laid out and
      // resized again before the on-screen check is repeated.
      int oldPos = gm.getItemPosition(modelIndex);
      boolean wasOnScreen = isColumnOnScreen(modelIndex);

      gm.setItemVisibleIndex(modelIndex, visibleIndex);
      Dimension d = layoutCanvas();
      setCanvasSize(d.width, d.height);

      boolean onScreen = isColumnOnScreen(modelIndex);

      if (onScreen || wasOnScreen)
      {
        // Do a partial repaint only if the column is onscreen both before
        // and after
        if (onScreen && wasOnScreen)
        {
          d = getInnerSize();
          int pos = gm.getItemPosition(modelIndex);

          // Paint from the left of the left-most changed column
          if (oldPos < pos) pos = oldPos;

          Point p = getCanvasOrigin();             
          // Repainting starts one pixel left of the leftmost of the old and new positions and
          // spans the inner width, covering every column that shifted on screen.
          repaintCanvas(pos - 1, -p.y, d.width, d.height);
        } // end of if ()
        else
        {
          // A column entering or leaving the screen repaints the whole interior.
          repaintInterior();
        }
      } // end of if ()
    }
  }

  /**
   * Returns the index of the given column with respect to visible columns 
   * only.
   * @param modelIndex the index into the model of the column to check for
   * @return the index of the column after all invisible columns are ignored
   * @see #setColumnVisibleIndex
   * @see #isColumnVisible
   */
  public final int getColumnVisibleIndex(
    int modelIndex
    )
  {
    GeometryManager gm = _getColumnGeometryManager();
    return gm.getItemVisibleIndex(modelIndex);
  }

  /**
   * Set the index where a row will appear.
   * This method only repaints if the row is on screen
   * before or after the change.
   * @param modelIndex the index into the model of the row
   * @param visibleIndex the index of the row after all invisible rows are
   * ignored
   * @see #getRowVisibleIndex
   */
  public final synchronized void setRowVisibleIndex(
    int modelIndex, 
    int visibleIndex
    )
  {
    GeometryManager gm = getRowGeometryManager();

    if (getRowVisibleIndex(modelIndex) != visibleIndex)
    {
      int oldPos = gm.getItemPosition(modelIndex);
      boolean wasOnScreen = isRowOnScreen(modelIndex);

      // As with columns, the old position and on-screen state are read before the move.
      gm.setItemVisibleIndex(modelIndex, visibleIndex);
      Dimension d = layoutCanvas();
      setCanvasSize(d.width, d.height);

      boolean onScreen = isRowOnScreen(modelIndex);

      if (onScreen || wasOnScreen)
      {
        // Do a partial repaint only if the row is onscreen both before
        // and after
        if (onScreen && wasOnScreen)
        {
          d = getInnerSize();
          int pos = gm.getItemPosition(modelIndex);

          // Paint from the top of the top-most changed row
          if (oldPos < pos)
            pos = oldPos;

          Point p = getCanvasOrigin();             
          // Repainting starts one pixel above the topmost of the old and new positions and spans
          // the inner height.
          repaintCanvas(-p.x, pos - 1, d.width, d.height);
        } // end of if ()
        else
        {
          // A row entering or leaving the screen repaints the whole interior.
          repaintInterior();
        }
      }
    }
  }

  /**
   * Returns the index of the given row with respect to visible rows
   * only.
   * @param modelIndex the index into the model of the row
   * @return an int for the index of the row in terms of only visible rows
   * @see #setRowVisibleIndex
   * @see #isRowVisible
   */
  public final int getRowVisibleIndex(
    int modelIndex
    )
  {
    GeometryManager gm = getRowGeometryManager();
    return gm.getItemVisibleIndex(modelIndex);
  }

  /**
   * Set whether or not a column is visible
   * @param column the column to set
   * @param visible whether or not the column is visible
   * @see #isColumnVisible
   */
  public final void setColumnVisible(
    int column, 
    boolean visible)
  {
    _getColumnGeometryManager().setItemVisible(column, visible);
  }

  /**
   * Return whether or not a column is visible
   * @param column the column of the model to be checked for
   * @see #setColumnVisible
   */
  public final boolean isColumnVisible(
    int column)
  {
    return _getColumnGeometryManager().isItemVisible(column);
  }

  /**
   * Set whether or not a row is visible
   * @param row the row to set 
   * @param visible whether or not the row is visible
   * @see #isRowVisible
   */
  public final void setRowVisible(
    int row, 
    boolean visible)
  {
    getRowGeometryManager().setItemVisible(row, visible);
  }

  /**
   * Return whether or not a row is visible
   * @param row the row to check for
   * @see #setRowVisible
   */
  public final boolean isRowVisible(
    int row)
  {
    return getRowGeometryManager().isItemVisible(row);
  }

  /** 
   * Set the width of a column. This method will only
   * repaint the changed column if it is <code>isColumnOnScreen</code>.
   * @param column Number of the column to set the width
   * @param width the new width for the column in pixels
   * @see #getColumnWidth
   */
  public final void setColumnWidth(
    int column, 
    int width
    )
  {
    if (getColumnWidth(column) != width)
    {
      GeometryManager gm = _getColumnGeometryManager();

      gm.setItemSize(column, width);
      Dimension d = layoutCanvas();
      setCanvasSize(d.width, d.height);

      if (isColumnOnScreen(column))
      {
        d = getInnerSize();
          
        Point p = getCanvasOrigin();             
        int pos = gm.getItemPosition(column);

        if (pos < -p.x)
          pos = -p.x;

        // The repaint starts at the column's left edge, clipped to the left edge of the view, and
        // runs the full inner width because columns to its right shift too.
        repaintCanvas(pos, -p.y, d.width, d.height);
      }

      // Only move the edit control if the resized column could shift it
      int focusedColumn;
      
      // With no focus cell, -1 is used as the focused column.
      if (_focusCell == null)
        focusedColumn = -1;
      else
        focusedColumn = _focusCell.column;
      
      // Reading direction 2 is right to left
      if (isEditing() && 
          (getActualReadingDirection() == 2 || 
           gm.getItemVisibleIndex(column) <= 
           gm.getItemVisibleIndex(focusedColumn)))
      {
        // In left-to-right order the editor moves only when the resized column is at or before the
        // focus column; in right-to-left order any resize moves it.
        _moveEditControl();        
      }

      // The preferred size changes with the column width, so the parent lays out again.
      revalidate();
    }
  }

  /**
   * Return the column's width
   * @return the column's width in pixels
   * @see #setColumnWidth
   */
  public final int getColumnWidth(
    int column
    )
  {
    GeometryManager gm = _getColumnGeometryManager();
    return gm.getItemSize(column);
  }

  /**  
   * Set the height of a row. This method will only
   * repaint the changed row if it is <code>isRowOnScreen</code>.
   * @param row Number of the row to set the height
   * @param height the new height for the row in pixels
   * @see #getRowHeight
   */
  public final void setRowHeight(
    int row, 
    int height)
  {
    if (getRowHeight(row) != height)
    {
      GeometryManager gm = getRowGeometryManager();

      gm.setItemSize(row, height);
      Dimension d = layoutCanvas();
      setCanvasSize(d.width, d.height);

      if (isRowOnScreen(row))
      {
        d = getInnerSize();

        Point p = getCanvasOrigin();             
        int pos = gm.getItemPosition(row);

        if (pos < -p.y)
          pos = -p.y;

        // The repaint starts at the row's top, clipped to the top of the view, and runs the full
        // inner height because rows below shift too.
        repaintCanvas(-p.x, pos, d.width, d.height);
      }

      // Only move the editor if the resized row is at or above it
      int focusedRow;

      if (_focusCell == null)
        focusedRow = -1;
      else
        focusedRow = _focusCell.row;

      if (isEditing() && 
          (gm.getItemVisibleIndex(row) <=
           gm.getItemVisibleIndex(focusedRow)))
      {
        // Only a row at or before the focus row in display order can shift the editor.
        _moveEditControl();
      }

      revalidate();
    }
  }

  /**
   * Return the row's height
   * @param row the row to check for
   * @return the row's height in pixels
   * @see #setRowHeight
   */
  public final int getRowHeight(
    int row
    )
  {
    GeometryManager gm = getRowGeometryManager();
    return gm.getItemSize(row);
  }

  /**
   * Sets the painter of the specified column.
   * If no painter is set for a column, the default painter is used.
   * @param columnIndex the column index whose painter will be set
   * @param painter the painter to use for the column
   * @see #getColumnPainter
   */
  public void setColumnPainter(
    int columnIndex, 
    Painter painter
    )
  {
    if (_painters == null)
    {
      // The painter table is sized to the column count at its first use.
      _painters = new ArrayOneDModel(getColumnCount());
    }

    _painters.setData(columnIndex, painter);
    paintColumn(columnIndex);
  }

  /**
   * Get the painter of the specified column, or the default painter
   * if none is set.
   * @param columnIndex the column index whose painter will be fetched
   * @see #setColumnPainter
   */
  public Painter getColumnPainter(
    int columnIndex
    )
  {
    if (_painters != null)
    {
      Object obj = _painters.getData(columnIndex);
      if (obj != null)
        return (Painter)obj;
    }

    // Columns with no painter, or a null entry, use the default painter.
    return getDefaultPainter();
  }

  /**
   * Set the cell input handler for the column to inputHandler.
   * @param columnIndex index of the column,
   * @param inputHandler cell input handler for the column
   * @see #getColumnCellInputHandler
   */
  public void setColumnCellInputHandler(
    int columnIndex, 
    CellInputHandler inputHandler
    )
  {
    // inputHandler must not be null; its updateUI runs before it is stored.
    inputHandler.updateUI();

    if (_cellInputHandlers == null)
      _cellInputHandlers = new ArrayOneDModel(getColumnCount());
    
    _cellInputHandlers.setData(columnIndex, inputHandler);
  }

  /**
    * Get the cell input handler for the column, or the default input
    * handler if none is set.
    * @param columnIndex index of the column 
    * @see #setColumnCellInputHandler
    */
  public CellInputHandler getColumnCellInputHandler(
    int columnIndex)
  {
    if (_cellInputHandlers != null)
    {
      Object obj = _cellInputHandlers.getData(columnIndex);
    
      if (obj != null)
        return (CellInputHandler)obj;
    }

    // Columns with no handler, or a null entry, use the default handler.
    return getDefaultInputHandler();
  }
  private boolean                     _drawSelectionBorder;
  private boolean                     _selectionTransparent;
  private Color                       _horizontalSeparatorColor;
  private Color                       _verticalSeparatorColor;
  private Color                       _extraBackground;
  /**
   * Created once in setGridKeyHandler and bound to "_TAB".
   */
  private AbstractAction               _moveToNextCell;

  /**
   * Paint context for printing a cell; the paint state comes from the wrapped print context rather
   * than from the cell.
   */
  private class CellPrintPaintContext extends CellPaintContext {
    public CellPrintPaintContext(PaintContext context,
                                 int column,
                                 int row)
    {
      super(context, column, row);
    }

    public int getPaintState() {
      return getPaintContext().getPaintState();
    }
  }

  /**
   * Wraps a print context for the separator painters, falling back to the grid's own paint data.
   */
  private class SeparatorContext extends PaintContextProxy {
    public SeparatorContext(PaintContext context) {
      _context = context;
    }

    protected PaintContext getPaintContext() {
      return _context;
    }

    public Object getPaintData(Object key) {
      Object data = super.getPaintData(key);
      // null means the wrapped context has no data for the key, so the grid is asked.
      if (data == null) {
        data = Grid.this.getPaintData(key);
      }
      return data;
    }

    private PaintContext _context;
  }

  /**
   * Called when the grid is added to a container.  Inside a viewport
   * the grid listens to the viewport and installs the scroll pane border.
   */
  public void addNotify() {
    super.addNotify();
    Component parent = getParent();
    if (parent instanceof JViewport) {
      // Inside a viewport the grid draws no border of its own; the enclosing scroll pane gets the
      // UI's border instead.
      setBorder(null);
      ((JViewport)parent).addChangeListener(_changeListener);
      // Install the scrollpane border on JScrollPane
      Component gp = parent.getParent();
      if (gp instanceof JScrollPane) {
        JScrollPane pane = (JScrollPane)gp;

        LookAndFeel.installBorder(pane, "EWTGrid.scrollPaneBorder");
      }
    }
    // If the default row geometry manager size hasn't been set,
    // set it now
    GeometryManager rowGM = getRowGeometryManager();
    int size = rowGM.getDefaultItemSize();
    // A default size of 0 means none was set, so the UI default is applied and the canvas is sized
    // again.
    if (size == 0) {
      size = getEWTGridUI().getDefaultRowHeight(this);
      rowGM.setDefaultItemSize(size);
      invalidateCanvas();
    }
    // If the default column geometry manager size hasn't been set,
    // set it now
    GeometryManager columnGM = getColumnGeometryManager();
    size = columnGM.getDefaultItemSize();
    if (size == 0) {
      size = getEWTGridUI().getDefaultColumnWidth(this);
      columnGM.setDefaultItemSize(size);
      invalidateCanvas();
    }
  }

  /**
   * @param column index of the column to be edited
   * @param row index of the row to be edited
   *
   * Panel method to start editing a cell.  This starts the editing
   * process later on the event dispatching thread.  If there is currently
   * a cell edit session in progress and the request for a cell edit is to
   * create an editor on a cell that is already being edited, this method
   * will ignore the request and the edit session will continue.
   */
  public void startCellEdit(int column, int row) {
    // Before we make the new edit request, let's do a quick test to see if
    // the user is trying to re-invoke the edit operation on a cell that
    // is already in edit mode.
    synchronized (this) {
      // Read under the grid's lock so the focus cell and the editing state are checked together. A
      // repeat request for the cell being edited returns here, before any commit or freeze.
      if (isEditing() && _focusCell != null) {
        if (_focusCell.column == column &&
            _focusCell.row == row) {
          return;
        }
      }
    }
    
    // Any running edit is committed before the next one is scheduled. Each freeze is matched by
    // exactly one unfreeze in the runnable below.
    commitCellEdit();
    freezeRepaints();
    
    // Start the edit later on the event dispatching thread; repaints stay
    // frozen until it has run.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            _startCellEdit(column, row);
          }
          finally {
            // Runs even if _startCellEdit throws, so repaints are never left frozen.
            unfreezeRepaints();
          }
        }
    });
  }

  /**
   * @return true if the row of the index parameter is visible
   *  in the scroll pane
   */
  public boolean isRowOnScreen(
    int index)
  {
    if (!isRowVisible(index)) {
      return false;
    }

    GeometryManager rowGM = getRowGeometryManager();

    Point p = getCanvasOrigin();
    Dimension d = getInnerSize();

    int pos = rowGM.getItemPosition(index);
    int size = rowGM.getItemSize(index);

    // The canvas origin is zero or negative when scrolled, so its negation is the first visible
    // canvas pixel. For example, with origin y = -300 and an inner height of 200, rows touching
    // 300..500 count; a row at 280 with size 20 ends at 300 and is on screen.
    p.y = -p.y;

    if ((pos+size >= p.y) &&
        (pos <= p.y + d.height)) {
      return true;
    }
    return false;
  }

  /**
   * @return true if the column of the index parameter is visible
   *  in the scroll pane
   */
  public boolean isColumnOnScreen(
    int index)
  {
    GeometryManager columnGM = _getColumnGeometryManager();

    if (!isColumnVisible(index)) {
      return false;
    }

    Point p = getCanvasOrigin();
    Dimension d = getInnerSize();

    int pos = columnGM.getItemPosition(index);
    int size = columnGM.getItemSize(index);

    // Same negation as for rows. The comparisons are inclusive, so a column whose edge only
    // touches the view still counts as on screen.
    p.x = -p.x;

    if ((pos+size >= p.x) &&
        (pos <= p.x + d.width)) {
      return true;
    }
    return false;
  }

  /**
   * <p><code>isFocusTraversable</code> determines if the grid widget is able to
   * gain focus.  Grids always have focus traversal turned on.
   */

  public boolean isFocusTraversable() {
    return true;
  }

  /**
   * @return true if this component is managing its own focus
   */
  public boolean isManagingFocus() {
    // The grid handles its own focus only where the newer focus APIs are missing.
    return !FocusUtils.areNewFocusAPIsAvailable();
  }

  /**
   * @return the preferred size this Scrollable would like to have
   * its viewport sized.
   */
  public Dimension getPreferredScrollableViewportSize() {
    // If we haven't calculated the canvas size
    // yet, do so now so we have some indication of the
    // preferred size
    _calculateCanvasSize();
    int preferredColumns = getPreferredColumnsOnScreen();
    int preferredRows = getPreferredRowsOnScreen();

    int rows = getVisibleRowCount();
    int columns = getVisibleColumnCount();

    int width = _getColumnGeometryManager().getTotalSize();
    int height = getRowGeometryManager().getTotalSize();

    int prefWidth;
    int prefHeight;

    // With no columns sized yet, the default width stands in for each preferred column.
    if (width == 0) {
      prefWidth = preferredColumns*getDefaultColumnWidth();
    }
    else if (preferredColumns == 0 || columns == 0) {
      prefWidth = width;
    }
    else {
      // Average column width times the preferred column count. For example, 600 pixels over 6
      // columns with 4 preferred gives 400, and integer division drops any remainder.
      prefWidth = (preferredColumns*width)/columns;
    }

    if (height == 0) {
      prefHeight = preferredRows*getDefaultRowHeight();
    }
    else if (preferredRows == 0 || rows == 0) {
      prefHeight = height;
    }
    else {
      prefHeight = (preferredRows*height)/rows;
    }

    return convertInnerToOuterSize(prefWidth, prefHeight);
  }

  /**
   * @return the minimum size the grid should have
   */
  public Dimension getMinimumSize() {
    // At least one default-size cell, plus whatever convertInnerToOuterSize adds around the inner
    // area.
    int minWidth = getDefaultColumnWidth();
    int minHeight = getDefaultRowHeight();

    return convertInnerToOuterSize(minWidth, minHeight);
  }

  /**
   * <p>
   *
   * Gets the canvas position of the column with the index, <code>column</code>.
   *
   * @param column absolute index of the column
   * @return the position of the column
   */
  public final int getColumnPosition(int column) {
    return _getColumnGeometryManager().getItemPosition(column);
  }

  /**
   * <p>
   *
   * Gets the canvas position of the row with the index, <code>row</code>.
   *
   * @param row absolute index of the row
   * @return the position of the row
   */
  public final int getRowPosition(int row) {
    return getRowGeometryManager().getItemPosition(row);
  }

  /**
   * @param canvasX X-coordinate on the canvas to look for a column
   * @return the absolute column index if there is an item at the
   * X-coordinate, otherwise -1.
   */
  public final int getColumnAt(int canvasX) {
    return _getColumnGeometryManager().getItemAt(canvasX);
  }

  /**
   * @param canvasY Y-coordinate on the canvas to look for a row
   * @return the absolute row index if there is an item at the
   * Y-coordinate, otherwise -1.
   */
  public final int getRowAt(int canvasY) {
    return getRowGeometryManager().getItemAt(canvasY);
  }

  /**
   * @param isUpperLeft true if a wedge sits on the upper left corner
   *  of the grid
   */
  public void setUpperLeft(boolean isUpperLeft) {
    // Layout and painting are redone only when the wedge flag actually changes; the other corner
    // setters follow the same rule.
    if (_isUpperLeft != isUpperLeft) {
      _isUpperLeft = isUpperLeft;
      revalidate();
      repaint();
    }
  }

  /**
   * @return true if a wedge sits on the upper left corner of the grid
   */
  public boolean isUpperLeft() {
    return _isUpperLeft;
  }

  /**
   * @param isUpperRight true if a wedge sits on the upper right corner
   *  of the grid
   */
  public void setUpperRight(boolean isUpperRight) {
    if (_isUpperRight != isUpperRight) {
      _isUpperRight = isUpperRight;
      revalidate();
      repaint();
    }
  }

  /**
   * @return true if a wedge sits on the upper right corner of the grid
   */
  public boolean isUpperRight() {
    return _isUpperRight;
  }

  /**
   * @param isLowerLeft true if a wedge sits on the lower left corner
   *  of the grid
   */
  public void setLowerLeft(boolean isLowerLeft) {
    if (_isLowerLeft != isLowerLeft) {
      _isLowerLeft = isLowerLeft;
      revalidate();
      repaint();
    }
  }

  /**
   * @return true if a wedge sits on the lower left corner of the grid
   */
  public boolean isLowerLeft() {
    return _isLowerLeft;
  }

  /**
   * @param isLowerRight true if a wedge sits on the lower right corner
   *  of the grid
   */
  public void setLowerRight(boolean isLowerRight) {
    if (_isLowerRight != isLowerRight) {
      _isLowerRight = isLowerRight;
      revalidate();
      repaint();
    }
  }

  /**
   * @return true if a wedge sits on the lower right corner of the grid
   */
  public boolean isLowerRight() {
    return _isLowerRight;
  }

  /**
   * Returns whether an overlay border of the grid is visible.
   *
   * @see #setOverlayBorderVisible
   */
  public boolean isOverlayBorderVisible() {
    return _overlayVisible;
  }

  /**
   * Sets whether a separate border of the grid is visible.  The
   * default is false.
   *
   * @see #isOverlayBorderVisible
   */
  public void setOverlayBorderVisible(boolean visible) {
    if (_overlayVisible != visible) {
      _overlayVisible = visible;
      repaint();
    }
  }

  /**
   * Creates a <code>PaintContext</code> that contains information for
   * the specified cell.
   *
   * @param column absolute index of the column to create the
   *     <code>PaintContext</code> for
   * @param row absolute index of the row to create the
   *     <code>PaintContext</code> for
   */
  public PaintContext getCellPaintContext(int column, int row) {
    return new CellPaintContext(getPaintContext(), column, row);
  }

  /**
   * Creates a <code>PaintContext</code> for printing that contains
   * information for the specified cell.
   *
   * @param printGraphics the graphics of the output device
   * @param column absolute index of the column to create the
   *     <code>PaintContext</code> for
   * @param row absolute index of the row to create the
   *     <code>PaintContext</code> for
   * @nodoc
   */
  public PaintContext getCellPrintPaintContext(Graphics printGraphics,
                                               int column,
                                               int row) {
    return new CellPrintPaintContext(getPrintPaintContext(printGraphics),
                                     column, row);
  }

  /**
   * Fires a cell event for the specified cell.
   * This method processes the event.
   *
   * @param columnIndex the index of the column of the cell
   * @param rowIndex the index of the row of the cell
   * @param id the event ID to pass to the listeners
   */
  public final void fireCellEvent(
    int columnIndex,
    int rowIndex,
    int id)
  {
    GridEvent event = new GridEvent(this,
                                    id,
                                    columnIndex, rowIndex);
    processEvent(event);
  }

  /**
   * Fires an event to allow listeners to cancel some aspect of grid behavior.
   * This method processes the event.
   *
   * @param columnIndex the index of the column of the cell affected by the
   * attempted action
   * @param rowIndex the index of the row of the cell affected by the
   * attempted action
   * @param eventID the event ID to pass to the listeners
   *
   * @return true if the event was cancelled
   */
  public final boolean fireCancelableCellEvent(int columnIndex,
                                               int rowIndex,
                                               int eventID) {
    // Short-circuit test for canceled edit
    if (eventID == 2001 && _cancelEdit) {
      return true;
    }
    GridValidateEvent event = new GridValidateEvent(this, eventID,
                                                    columnIndex, rowIndex);
    processEvent(event);
    return event.isCancelled();
  }

  /**
   * <p>Repaints a specified column without immediately updating the canvas
   * or host canvas.
   *
   * @param index absolute index of the column to repaint
   *
   * @see #paintColumn
   */
  public void repaintColumn(
    int index)
  {
    _paintColumn(index, false);
  }

  /**
   * <p>Repaints a specified column and immediately updates the canvas
   * or host canvas.
   *
   * @param index absolute index of the column to repaint
   *
   * @see #repaintColumn
   */
  public void paintColumn(
    int index)
  {
    _paintColumn(index, true);
  }

  /**
   * <p>Repaints a specified row without immediately updating the canvas
   * or host canvas.
   *
   * @param index absolute index of the row to repaint
   *
   * @see #paintRow
   */
  public void repaintRow(
    int index)
  {
    _paintRow(index, false);
  }

  /**
   * <p>Repaints a specified row and immediately updates the canvas
   * or host canvas.
   *
   * @param index absolute index of the row to repaint
   *
   * @see #repaintRow
   */
  public void paintRow(
    int index)
  {
    _paintRow(index, true);
  }

  /**
   * Repaints all the visible cells in the grid specified by the supplied
   * cell range.  The painting takes place synchronously
   * (immediately).
   *
   * @see #paintCell
   */
  public void paintVisibleCellRange(CellRange cr) {
    GeometryManager colGM = _getColumnGeometryManager();
    GeometryManager rowGM = getRowGeometryManager();

    Cell c1 = cr.getLowerLimit();
    Cell c2 = cr.getUpperLimit();

    // Perform a validate since it's possible that the surrounding code
    // just created the version of this cell that is being repainted.
    // Calling validate here saves the developer from having to always call
    // validate before making this call.
    validate();

    // The geometry manager works with absolute indexes, not visible
    // indexes.  Convert the grid cells to absolute values for the
    // geometry manager to use.
    int col1 = colGM.visibleIndexToIndex(c1.column);
    int col2 = colGM.visibleIndexToIndex(c2.column);
    int row1 = rowGM.visibleIndexToIndex(c1.row);
    int row2 = rowGM.visibleIndexToIndex(c2.row);

    // Upper left corner of the first cell, one pixel further out so
    // that the neighboring pixels are repainted too.
    int x1 = _getColumnX(col1) - 1;
    int y1 = rowGM.getItemPosition(row1) - 1;

    // Calculate x2, y2, width and height from the second absolute cell
    int x2 = _getColumnX(col2) - 1;
    int y2 = rowGM.getItemPosition(row2) - 1;

    // Combine x2 and y2 with the size of the cell to get the
    // lower right corner of the second cell, plus extra pixels
    // for the neighbors
    int width = x2 - x1 + colGM.getItemSize(col2) + 2;
    int height = y2 - y1 + rowGM.getItemSize(row2) + 2;

    // Pass this information onto paintImmediateInterior to handle
    // the repaint for us
    paintImmediateInterior(x1, y1, width, height);
  }

  /**
   * <p>Repaints a specified cell without immediately updating the canvas
   * or host canvas.
   *
   * @param columnIndex absolute index of the column
   * @param rowIndex absolute index of the row
   *
   * @see #paintCell
   */
  public void repaintCell(int columnIndex, int rowIndex) {
    _paintCell(columnIndex, rowIndex, false);
  }

  /**
   * <p>Repaints a specified cell and immediately updates the canvas
   * or host canvas. The painting of this particular cell takes place
   * immediately.
   *
   * @param columnIndex absolute index of the column
   * @param rowIndex absolute index of the row
   *
   * @see #repaintCell
   */
  public void paintCell(int columnIndex, int rowIndex) {
    _paintCell(columnIndex, rowIndex, true);
  }

  /**
   * @see ScrollableComponent#setCanvasSize
   */
  public void setCanvasSize(int width, int height) {
    // Read before super.setCanvasSize so the change in width can be measured.
    int oldCanvasWidth = getCanvasSize().width;
    super.setCanvasSize(width, height);

    // Right-to-left reading direction
    if (getActualReadingDirection() == 2) {
      int innerWidth = getInnerSize().width;

      if (innerWidth != 0) {
        int canvasWidth = getCanvasSize().width;
        Point oldOrigin = getCanvasOrigin();

        // Update the x origin so we stay as close as possible to our
        // old position, if the old width was 0, anchor at the right edge
        int newOriginX;
        // With no earlier width there is no position to preserve, so the canvas is anchored to the
        // view's right edge.
        if (oldCanvasWidth <= 0) {
          newOriginX = innerWidth - canvasWidth;
        }
        else {
          // Update the origin to make adjustments for the change in width
          newOriginX = oldOrigin.x + oldCanvasWidth - canvasWidth;
          // A positive origin would leave a gap on the left. A canvas wider than the view is
          // pinned at 0; a narrower one is pinned flush right.
          if (newOriginX > 0) {
            if (canvasWidth > innerWidth) {
              // canvas is wider than view but origin has a positive x
              // => snap origin to zero
              newOriginX = 0;
            }
            else if (newOriginX + canvasWidth > innerWidth) {
              // there is a gap between the right canvas and right view
              // => set right origin to match
              newOriginX = innerWidth - canvasWidth;
            }
          }
        }

        setCanvasOrigin(newOriginX, oldOrigin.y);
      }
    }
  }

  /**
   * @see ScrollableComponent#setCanvasOrigin
   */
  public void setCanvasOrigin(int x, int y) {
    // Right-to-left reading direction
    if (getActualReadingDirection() == 2) {
      // Keep the right edge of the canvas from leaving the right edge
      // of the view
      int canvasWidth = getCanvasSize().width;
      int innerWidth = getInnerSize().width;

      // In right-to-left mode a canvas never stops short of the view's right edge. For example,
      // with a 500-pixel view, a 400-pixel canvas at x = 0 is moved to x = 100.
      if ((x + canvasWidth) < innerWidth) {
        x = innerWidth - canvasWidth;
      }
    }

    super.setCanvasOrigin(x, y);
  }
  /**
   * See Component.removeNotify documentation.
   */
  public void removeNotify () {
    // If this component is waiting for an auto scroll event, cancel it.
    GridAutoScroller.getAutoScroller().cancel(this);

    Component parent = getParent();
    if (parent instanceof JViewport) {
      ((JViewport)parent).removeChangeListener(_changeListener);
      // Uninstall the scrollpane border on JScrollPane
      Component gp = parent.getParent();
      if (gp instanceof JScrollPane) {
        JScrollPane pane = (JScrollPane)gp;
        
        LookAndFeel.uninstallBorder(pane);
      }
    }
    
    super.removeNotify ();
  }

  /**
   * Notification from the UIFactory that the L&F has changed.
   *
   * @see javax.swing.JComponent#updateUI()
   */
  public void updateUI() {
    setUI((EWTGridUI)UIManager.getUI(this));

    // Recalculate the geometry
    updateGeometry(false);

    // Update the cell input handler
    _updateCellInputHandlerUI();

    // Update the AppearanceManager
    if (_appearanceManager != null) {
      _appearanceManager.updateUI();
    }
  }

  /**
   * @param setUI true if <code>Grid#setUI(UI)</code> should
   *  be invoked on the grid's delegate
   *
   * Called by updateUI to resize the grid afresh and clear any other
   * geometry related state.
   */
  public void updateGeometry(boolean setUI) {
    if (setUI) {
      setUI((EWTGridUI)UIManager.getUI(this));
    }

    // A height that was never set explicitly, or is zero, is reset to 0, the value addNotify
    // treats as unset.
    if (!_defaultRowHeightSet ||
        getRowGeometryManager().getDefaultItemSize() == 0) {
      setDefaultRowHeight(0);
    }
    if (!_defaultColumnWidthSet ||
        getColumnGeometryManager().getDefaultItemSize() == 0) {
      setDefaultColumnWidth(0);
    }
  }

  /**
   * Prints the part of the grid inside the clip of the given graphics.
   */
  public void printPage(PaintContext context, Dictionary printProperties,
                        Graphics g) {
    // The proxy type follows the device: PrintGraphics, PrinterGraphics with or without
    // Graphics2D, or a plain graphics.
    Graphics gp = g instanceof PrintGraphics ?
      new PrintGraphicsProxy(g, (PrintGraphics)g) : (g instanceof PrinterGraphics ?
        (g instanceof Graphics2D ?
         new PrinterGraphics2DProxy((Graphics2D)g, (PrinterGraphics)g) :
          new PrinterGraphicsProxy(g, (PrinterGraphics)g)) :
        new GraphicsProxy(g));
    // before painting cells of the grid, the clip rect that needs to be used
    // is the one that was passed in - not the one 
    // from the PrintPaintContext (which is the grid's parent clip).
    Rectangle rect = g.getClipBounds();
    if (gp instanceof Graphics2DProxy) {
      ((Graphics2DProxy)gp).put("grid.clipRect", rect);
    } else {
      ((GraphicsProxy)gp).put("grid.clipRect", rect);
    }
    if (context == null) {
      context = getPrintPaintContext(g);
    }
    // Print the grid with the focus cell and the selection border only
    // as the print properties ask for.
    boolean showFocus =
      PrinterUtils.getPrinterProperty(printProperties,
                                      DISPLAY_FOCUS_CELL,
                                      true);
    // The selection border setting is swapped for the print property (default false) only around
    // _paintGrid, then restored.
    boolean oldValue = getDrawSelectionBorder();
    _setDrawSelectionBorder(PrinterUtils.getPrinterProperty(printProperties,
                                                            DISPLAY_SELECTION_BORDER,
                                                            false), false);
    _paintGrid(context, gp, showFocus);
    _setDrawSelectionBorder(oldValue, false);
    // Paint the separators between cells, if they've been turned on
    boolean showHorizontal =
      PrinterUtils.getPrinterProperty(printProperties,
                                      DISPLAY_HORIZONTAL_SEPARATOR,
                                      true);
    boolean showVertical =
      PrinterUtils.getPrinterProperty(printProperties,
                                      DISPLAY_VERTICAL_SEPARATOR,
                                      true);
    PaintContext sContext = null;
    if (showHorizontal || showVertical) {
      // Wrap the context so that missing paint data comes from the grid.
      sContext = new SeparatorContext(context);
    }
    if (showHorizontal) {
      Painter p = getHorizontalSeparatorPainter();
      if (p != null) {
        int width = rect.width;
        int canvasWidth = getColumnGeometryManager().getTotalSize();
        // Make sure the separator doesn't go beyond the canvas width
        if (rect.x + width > canvasWidth) {
          width = canvasWidth - rect.x;
        }
        int size = p.getPreferredSize(sContext).height;
        p.paint(sContext, g, rect.x, rect.y, width, size);
      }
    }
    if (showVertical) {
      Painter p = getVerticalSeparatorPainter();
      if (p != null) {
        int height = rect.height;
        int canvasHeight = getRowGeometryManager().getTotalSize();
        if (rect.y + height > canvasHeight) {
          height = canvasHeight - rect.y;
        }
        int size = p.getPreferredSize(sContext).width;
        p.paint(sContext, g, rect.x, rect.y, size, height);
      }
    }
  }

  /**
   * @return the size of the whole grid for printing
   */
  public Dimension getDocumentSize(PaintContext context,
                                   Dictionary printProperties) {
    GeometryManager columnGM = getColumnGeometryManager();
    GeometryManager rowGM = getRowGeometryManager();

    // The documentSize is the entire size of the Grid we're printing.
    int width = columnGM.getTotalSize();
    int height = rowGM.getTotalSize();
    return new Dimension(width, height);
  }

  /**
   * @return the bounds of the part of the grid printed on a page
   */
  public Rectangle getPageBounds(PaintContext context,
                                 Dictionary printProperties,
                                 int pageXOrigin, int pageYOrigin,
                                 int pageWidth, int pageHeight) {
    GeometryManager columnGM = getColumnGeometryManager();
    GeometryManager rowGM = getRowGeometryManager();

    // The last pixel of the page we will print this time around
    int lastXPixel = pageXOrigin + pageWidth;
    int lastYPixel = pageYOrigin + pageHeight;

    // Precalculate which portion of the Grid we will print
    // this time around.  Records the first cell in the portion
    // of the Grid to be displayed on this page.
    int startColumn = columnGM.getItemAt(pageXOrigin);
    int startRow = rowGM.getItemAt(pageYOrigin);

    // Records the last cell in the portion of the Grid to be
    // displayed on this page.
    int endColumn = columnGM.getItemAt(lastXPixel);
    int endRow = rowGM.getItemAt(lastYPixel);

    // If the page ends inside a later column or row, end the page
    // where that column or row starts.
    int xSeparatorSize = 0;
    int ySeparatorSize = 0;
    // Only a column that starts after the page origin can shorten the page; a single column wider
    // than the page keeps the full page width.
    if (endColumn != -1 && startColumn != endColumn) {
      pageWidth = columnGM.getItemPosition(endColumn) - pageXOrigin;
      xSeparatorSize = columnGM.getSeparatorSize();
    }
    if (endRow != -1 && startRow != endRow) {
      pageHeight = rowGM.getItemPosition(endRow) - pageYOrigin;
      ySeparatorSize = rowGM.getSeparatorSize();
    }

    // The page ends where the first partly fitting column or row begins, so no cell is split
    // across pages. For example, with 120-pixel columns starting at 0 and no separators, a page
    // from 0 with width 500 ends inside column 4, which starts at 480, so pageWidth becomes 480.
    // When the page end falls past the last item (-1), or inside the start column or row, the size
    // is kept as given.
    Rectangle gridPageBounds = new Rectangle(pageXOrigin, pageYOrigin,
                                             pageWidth, pageHeight);
    return gridPageBounds;
  }

  /**
   * Translates an (<em>AWT</em>) position to a describe a cell.
   * This doesn't handle out-of-bounds conditions very well.
   *
   * @return a cell describing a cell at the specified position. If the
   *         specified position is not a valid cell, return null.
   */
  public Cell getCellAt(int x, int y) {
    int column = _getColumnGeometryManager().getItemAt(x);
    int row = getRowGeometryManager().getItemAt(y);

    // The geometry managers return -1 for a coordinate with no item, and either miss gives null.
    if (column < 0 || row < 0) {
      return null;
    }
    return new Cell(column, row);
  }

  /**
   * @return a rectangle listing the AWT bounds of the cell
   *
   * @param column1 index of the column of a cell
   * @param row1 index of the row of a cell
   * @param column2 index of the column of a cell
   * @param row2 index of the row of a cell
   */
  public Rectangle getCellBounds(int column1,
                                 int row1,
                                 int column2,
                                 int row2) {
    int lowerCol = column1;
    int lowerRow = row1;

    GeometryManager cgm = _getColumnGeometryManager();
    GeometryManager rgm = getRowGeometryManager();

    int x1 = _getColumnX(column1);
    int y1 = rgm.getItemPosition(row1);
    int x2 = _getColumnX(column2);
    int y2 = rgm.getItemPosition(row2);

    if (x1 > x2) {
      lowerCol = column2;

      // XOR swap of two distinct variables; it exchanges x1 and x2 so that x1 is the left edge.
      // lowerCol was already switched to match.
      x2 ^= x1;
      x1 ^= x2;
      x2 ^= x1;
    }
    if (y1 > y2) {
      lowerRow = row2;

      // Same XOR swap for the rows, leaving y1 as the top edge.
      y2 ^= y1;
      y1 ^= y2;
      y2 ^= y1;
    }

    int width = x2 - x1 + cgm.getItemSize(lowerCol == column2 ? column1 : column2);
    int height = y2 - y1 + rgm.getItemSize(lowerRow == row2 ? row1 : row2);

    // If the cell we are trying to get the bounds
    // for is the first row/column, adjust for the size of the
    // border.

    // By default, just select an empty set of insets.
    ImmInsets insets = null;
    if (isOverlayBorderVisible()) {
      EWTGridUI ui = getEWTGridUI();
      BorderPainter painter = ui.getOverlayBorderPainter(this);

      if (painter != null) {
        insets = painter.getInsets(getPaintContext());
      }
    }

    if (insets == null) {
      insets = ImmInsets.getEmptyInsets();
    }

    // Shrink the bounds by the border insets where the cell is in the
    // first column or the first row on screen.
    int firstCol = getFirstColumnOnScreen();
    int firstRow = getFirstRowOnScreen();

    // Only a cell in the first column or row on screen lies under the overlay border, so only that
    // edge is pulled in by the inset.
    if (lowerCol == firstCol) {
      x1 += insets.left;
      width -= insets.left;
    }

    if (lowerRow == firstRow) {
      y1 += insets.top;
      height -= insets.top;
    }

    return new Rectangle(x1, y1, width, height);
  }

  /**
   * @see ScrollableComponent#getScrollParent()
   */
  protected Component getScrollParent() {
    Component parent = getParent();
    // Inside a SpreadTable the table is what scrolls, not the grid.
    if (parent instanceof SpreadTable) {
      return parent;
    }

    return this;
  }

  /**
   * @see ScrollableComponent#reshape
   */
  public void reshape(int x, int y, int width, int height) {
    // Captured before super.reshape, which changes the inner size that the right-to-left origin
    // math compares against.
    int oldInnerWidth = getInnerSize().width;
    super.reshape(x, y, width, height);

    Dimension d = getCanvasSize();

    _checkForFirstColumnRow(d);

    // Right-to-left reading direction
    if (getActualReadingDirection() == 2) {
      int canvasWidth = d.width;
      int innerWidth = getInnerSize().width;

      // The first time a right-to-left grid gets a real width, it is shown flush right.
      if (oldInnerWidth <= 0) {
        // Position our x origin flush right when we're
        // first shown
        setCanvasOrigin(innerWidth - canvasWidth, getCanvasOrigin().y);
      }
      else if (oldInnerWidth != innerWidth) {
        // When doing right-to-left, calculate a new
        // origin based on keeping the column offset the same
        // as before.
        commitCellEdit();

        Point oldOrigin = getCanvasOrigin();
        // The origin moves by the change in view width, so the right edge keeps its distance from
        // the view's right edge. For example, with origin -200, a view growing from 400 to 500
        // gives -100.
        int newOriginX = oldOrigin.x + innerWidth - oldInnerWidth;

        if (newOriginX > 0) {
          if (canvasWidth > innerWidth) {
            // canvas is wider than view but origin has a positive x
            // => snap origin to zero
            newOriginX = 0;
          }
          else if (newOriginX + canvasWidth > innerWidth) {
            // there is a gap between the right canvas and right view
            // => set right origin to match
            newOriginX = innerWidth - canvasWidth;
          }
        }

        setCanvasOrigin(newOriginX, oldOrigin.y);
      }
    }

    Dimension s = getInnerSize();
    // The geometry managers get the new inner size after the origin has been adjusted.
    _getColumnGeometryManager().setTotalSize(s.width);
    getRowGeometryManager().setTotalSize(s.height);
  }

  /**
   * Sets whether the a separate border around the cell should be shown.
   * The default is to show the border.
   *
   * @see #isCellBorderVisible
   * @nodoc
   */
  public void setCellBorderVisible(boolean visible) {
    // Repaints only on an actual change.
    if (isCellBorderVisible() != visible) {
      _borderVisible = visible;
      repaint();
    }
  }

  /**
   * @return whether the cell border should be shown separately
   *
   * @see #setCellBorderVisible
   */
  public boolean isCellBorderVisible() {
    return _borderVisible;
  }

  /**
   * @see java.awt.Container#processContainerEvent
   */
  protected void processContainerEvent(ContainerEvent event) {
    super.processContainerEvent(event);
    if (event.getID() == ContainerEvent.COMPONENT_REMOVED &&
        event.getChild() == _editControl) {
      // Removing the edit control from the grid commits the edit, except while _removing is set.
      if (!_removing) {
        commitCellEdit();
      }
    }
  }

  /**
   * Process events that require an event dispatching thread
   */
  protected void processEventImpl(AWTEvent e) {
    if (e instanceof GridEvent) {
      switch (e.getID()) {
      // Only IDs 2001 and 2002 are handled. A GridEvent with any other ID is neither delivered
      // here nor passed to the superclass.
      case 2001:
      case 2002:
        processEditEvent((GridEvent)e);
        break;
      }
    }
    else {
      super.processEventImpl(e);
    }
  }

  /**
   * Delivers an edit event to the registered edit listeners.
   */
  protected void processEditEvent(GridEvent e) {
    if (_editListeners == null) {
      return;
    }
    Enumeration enumer = _editListeners.getListeners();
    if (enumer == null) {
      return;
    }

    switch (e.getID()) {
    // 2001 is delivered as cellEditing and 2002 as cellEdited. Other IDs reach no listener.
    case 2001:
      while (enumer.hasMoreElements()) {
        ((GridEditListener)enumer.nextElement()).cellEditing(e);
      }
      break;
    case 2002:
      while (enumer.hasMoreElements()) {
        ((GridEditListener)enumer.nextElement()).cellEdited(e);
      }
      break;
    }
  }
  private boolean _cancelEdit = false;
  private boolean _borderVisible = true;

    /**
     * Indicates if selection repaints should be ignored while the selection
     * manager handles model changes.
     */
    private boolean _ignoreSelectionRepaints = false;

    /**
     * Set to false when focus loss commits an edit.
     */
    private boolean _canRequestFocus = true;

    /**
     * Focus moving to any of these components does not end the edit.
     */
    private Component[] _editControlChildren;

    @Override
    protected void processMouseEvent(MouseEvent mouseEvent)
    {
        super.processMouseEvent(mouseEvent);
        if (mouseEvent.isConsumed() || !isEnabled())
        {
            // A release consumed by a listener still stops auto-scrolling and clears the cancel
            // flag, so neither outlives the gesture.
            if (mouseEvent.isConsumed() &&
                mouseEvent.getID() == MouseEvent.MOUSE_RELEASED)
            {
                GridAutoScroller.getAutoScroller().cancel(this);
                _cancelEdit = false;
            }
            return;
        }

        // find out what cell the mouse is over. Note that the outer size
        // may not be the same as the inner size, so convert the event
        // point to canvas coordinates
        Point canvasPoint =
            convertOuterToCanvas(mouseEvent.getX(), mouseEvent.getY());

        // The cell is null when the point is outside every cell; handlers then receive a null cell
        // and handler.
        Cell cell = getCellAt(canvasPoint.x, canvasPoint.y);
        CellInputHandler handler = null;
        if (cell != null)
        {
            handler = getColumnCellInputHandler(cell.column);
        }

        switch (mouseEvent.getID())
        {
            case MouseEvent.MOUSE_CLICKED:
                _handleMouseClicked(mouseEvent, cell, handler);
                break;

            case MouseEvent.MOUSE_PRESSED:
                _handleMousePressed(mouseEvent, cell, handler);
                break;

            case MouseEvent.MOUSE_RELEASED:
                _handleMouseReleased(mouseEvent, cell, handler);
                break;

            case MouseEvent.MOUSE_ENTERED:
                _handleMouseEntered(mouseEvent, cell, handler);
                break;

            case MouseEvent.MOUSE_EXITED:
                _handleMouseExited(mouseEvent, cell, handler);
                break;
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e)
    {
        super.processMouseMotionEvent(e);
        if (e.isConsumed() || !isEnabled())
        {
            return;
        }
        // find out what cell the mouse is over. Note that the outer size
        // may not be the same as the inner size, so convert the event
        // point to canvas coordinates
        Point p = convertOuterToCanvas(e.getX(), e.getY());
        Cell cell = getCellAt(p.x, p.y);
        CellInputHandler handler = null;
        if (cell != null)
        {
            handler = getColumnCellInputHandler(cell.column);
        }

        switch (e.getID())
        {
            case MouseEvent.MOUSE_MOVED:
                _handleMouseMoved(e, cell, handler);
                break;

            case MouseEvent.MOUSE_DRAGGED:
                _handleMouseDragged(e, cell, handler);
                break;
        }
    }

    /**
     * On focus gained, activates the focus cell or, if there is none,
     * requests focus for a cell derived from the selection.
     */
    @Override
    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
        // Any event other than a gain only repaints, so the interior is drawn without focus.
        if (e.getID() != FocusEvent.FOCUS_GAINED)
        {
            // Paint without focus
            repaintInterior();
            return;
        }
        // If we already have a focus cell, fire an activeCellChanged event.
        if (_focusCell != null)
        {
            // null -> _focusCell
            _fireActiveEvent(null, _focusCell);
        }
        else
        {
            // Start by assuming that the origin is the focus cell.
            int col = getNextVisibleColumn(-1);
            int row = getNextVisibleRow(-1);
            // If there is no selection at the moment...
            TwoDSelection sel = getSelection();
            if (sel.isEmpty())
            {
                // ...then if this focus gained event is not from a mouse press,
                // (perhaps it is due to a <tab> or a click on something else)
                // set a selection at the origin, even if it is not enabled.
                if (!_handlingMousePressed)
                {
                    // Check for vetoes.
                  if (col != -1 && row != -1)
                  {
                    try
                    {
                        setSelection(new TwoDSelection(col, row));
                    }
                    catch (java.beans.PropertyVetoException pve)
                    {
                        // It is not critical to succeed in setting this selection
                        // if the selection model vetoed the change. We'll set the
                        // focus element to the origin however.
                    }
                  }
                }
            }
            else
            {
                // Single cell selections always focus on the single
                // selection cell on focus gained.
                Cell cell = sel.getSingleCell();
                if (null != cell)
                {
                    row = cell.row;
                    col = cell.column;
                }
            }
            if (col != -1 && row != -1)
            {
                requestFocus(col, row, null);
            }
        }
        repaintInterior();
    }

    /**
     * Moves focus to the next or previous component on an unconsumed tab
     * key press.
     */
    @Override
    protected void processKeyEvent(KeyEvent e)
    {
        super.processKeyEvent(e);
        if (e.isConsumed())
        {
            return;
        }
        // Grid needs to handle tabs
        if (!e.isControlDown() && !e.isMetaDown() &&
            e.getID() == KeyEvent.KEY_PRESSED &&
            e.getKeyCode() == KeyEvent.VK_TAB)
        {
            FocusManager fm = FocusManager.getCurrentManager();
            if (e.isShiftDown())
            {
                fm.focusPreviousComponent(this);
            }
            else
            {
                fm.focusNextComponent(this);
            }
            e.consume();
        }
    }

    /**
     * Placed here to receive Key events from the event handler. Please do not
     * remove.
     */
    @Override
    protected void processComponentKeyEvent(KeyEvent keyEvent)
    {
        super.processComponentKeyEvent(keyEvent);
        if (keyEvent.isConsumed() || !isEnabled())
        {
            return;
        }
        // always request focus when editing.
        if (_editControl != null)
        {
            _editControl.requestFocus();
            return;
        }

        int eventID = keyEvent.getID();
        if (eventID == KeyEvent.KEY_PRESSED)
        {
            _handleKeyPressed(keyEvent);
        }
        else if (eventID == KeyEvent.KEY_TYPED)
        {
            _handleKeyTyped(keyEvent);
        }
        else if (eventID == KeyEvent.KEY_RELEASED)
        {
            _handleKeyReleased(keyEvent);
        }
    }

    @Override
    public int getHMaximum()
    {
        if (!getScrollByColumn())
        {
            return super.getHMaximum();
        }
        // In column scrolling, the scroll range counts visible columns rather than pixels.
        return getVisibleColumnCount();
    }

    @Override
    public int getHValueOfOffset(int x)
    {
        if (!getScrollByColumn())
        {
            return super.getHValueOfOffset(x);
        }
        int temp, visIndex;
        GeometryManager columnGM = _getColumnGeometryManager();
        temp = columnGM.getItemAt(-x);
        visIndex = columnGM.getItemVisibleIndex(temp);

        // If the item is below x, increment by one.
        // this item is the item on the left, and we just want
        // to pretend its one we can scroll to.
        if (temp >= 0 && columnGM.getItemPosition(temp) < -x)
        {
            visIndex += 1;
        }
        return visIndex;
    }

    @Override
    public int getHOffsetOfValue(int value)
    {
        GeometryManager columnGM = _getColumnGeometryManager();
        if (!getScrollByColumn())
        {
            return super.getHOffsetOfValue(value);
        }

        // Values at or past the maximum clamp to the last visible column.
        if (value >= getHMaximum())
        {
            value = getHMaximum() - 1;
        }
        
        int temp = _convertVisibleColumnIndexToColumnIndex(value);
        temp = columnGM.visibleIndexToIndex(temp);
        int offset = columnGM.getItemPosition(temp);
        // Use the canvas size to determine if the grid
        // should be scrolled, not the grid size.
        int canvasWidth = getCanvasSize().width;
        int innerWidth = getInnerSize().width;
        int minimumOffset = 0;
        if (canvasWidth > innerWidth && 
            canvasWidth != 0 && innerWidth != 0)
        {
            // When the canvas is wider than the viewport, this caps the scroll so the right edge
            // cannot move past the viewport. With canvas 800 and inner 300, the minimum is -500; a
            // column at 650 yields -500 rather than -650.
            minimumOffset = innerWidth - canvasWidth;
        }
        if (-offset < minimumOffset)
        {
            offset = -minimumOffset;
        }
        return -offset;
    }

    @Override
    public int getVMaximum()
    {
        if (!getScrollByRow())
        {
            return super.getVMaximum();
        }
        // In row scrolling, the scroll range counts visible rows rather than pixels.
        return getVisibleRowCount();
    }

    @Override
    public int getVValueOfOffset(int y)
    {
        if (!getScrollByRow())
        {
            return super.getVValueOfOffset(y);
        }
        GeometryManager rowGM = getRowGeometryManager();
        // Unlike the horizontal case, a partly scrolled row maps to its own index without rounding
        // up.
        int temp = rowGM.getItemAt(-y);
        return rowGM.getItemVisibleIndex(temp);
    }

    @Override
    public int getVOffsetOfValue(int value)
    {
        if (!getScrollByRow())
        {
            return super.getVOffsetOfValue(value);
        }
        // Values at or past the maximum clamp to the last visible row.
        if (value >= getVMaximum())
        {
            value = getVMaximum() - 1;
        }
        GeometryManager rowGM = getRowGeometryManager();
        int temp = _convertVisibleRowIndexToRowIndex(value);
        temp = rowGM.visibleIndexToIndex(temp);
        int offset = rowGM.getItemPosition(temp);
        return -offset;
    }

    @Override
    public Dimension layoutCanvas()
    {
        Dimension d = _calculateCanvasSize();

        // This runs after the size is computed because it is given that size.
        _checkForFirstColumnRow(d);

        return d;
    }

    @Override
    public void paintCanvasInterior(Graphics g)
    {
        _paintGrid(getPaintContext(), g, true);
    }

  @Override
  protected void firePropertyChange(String propertyName,
                                    Object oldValue,
                                    Object newValue)
  {
    super.firePropertyChange(propertyName, oldValue, newValue);
  }

  @Override
  protected void fireVetoableChange(String propertyName, Object oldValue,
                                    Object newValue)
      throws PropertyVetoException
  {
    super.fireVetoableChange(propertyName, oldValue, newValue);
  }

    protected void paintFocusCell(Graphics g)
    {
        // Get the rectangle for the given cell
        if (_focusCell != null)
        {

            Rectangle drawRect = _getCellRect(_focusCell.column, _focusCell.row);
            // drawRect is null iff row or column is not on screen.
            if (drawRect == null)
            {
                return;
            }

            _paintBorderAroundCells(drawRect, g);
        }
    }

    protected boolean paintSelectionBorder(Graphics g)
    {
        Rectangle selBounds = _getSelectionBounds();

        // selBounds is null iff nothing in selection is on screen.
        if (selBounds == null)
        {
            // Returns false when no selected cell is on screen, so nothing is drawn.
            return false;
        }

        _paintBorderAroundCells(selBounds, g);

        return true;
    }

    public void scrollCellIntoView(int column, int row)
    {
        Rectangle cellRect = _getCellRect(column, row, false);
        scrollRectToVisible(cellRect);
    }

    public void scrollColumnIntoView(int column)
    {
        Rectangle columnRect = _getColumnRect(column);
        scrollRectToVisible(columnRect);
    }

    public void scrollRowIntoView(int row)
    {
        Rectangle rowRect = _getRowRect(row);
         scrollRectToVisible(rowRect);
    }

    protected int getCellPaintState(int baseState,
                                    int column,
                                    int row)
    {
        // With no array, every cell counts as enabled. Otherwise it is indexed [column][row].
        if (_enabledStates == null)
        {
            return baseState;
        }
        if (_enabledStates[column][row])
        {
            return baseState;
        }
        // bit 1 marks a disabled cell
        return baseState |= 1;
    }

    @Override
    protected Object getPaintData(Object key)
    {
        Object data = null;
        if ("Model".equals(key))
        {
            data = getModel();
        }
        else if ("Grid".equals(key))
        {
            data = this;
        }
        else if ("horizontalSeparatorColor".equals(key))
        {
            data = getHorizontalSeparatorColor();
        }
        else if ("verticalSeparatorColor".equals(key))
        {
            data = getVerticalSeparatorColor();
        }
        // An unrecognized key, or a recognized key whose value is null, falls back to the
        // superclass.
        if (data == null)
        {
            data = super.getPaintData(key);
        }
        return data;
    }

    /**
     * Returns true if the given cell is enabled.
     * @param column the column index.
     * @param row the row index.
     * @return true if the given cell is enabled.
     */
    protected final boolean isCellEnabled(int column,
                                          int row)
    {
        PaintContext context = getCellPaintContext(column, row);
        // This reads the state through the paint context, so the result reflects the final paint
        // state rather than the array alone.
        return (context.getPaintState() & 1) == 0;
    }

    /**
     * Converts a cell range in the model-coordinate space to a TwoDSelection.
     * 
     * @param modelColumn1 the starting column index
     * @param modelRow1 the starting row index
     * @param modelColumn2 the ending column index
     * @param modelRow2 the ending row index of the cell range
     * @return A selection item which represents the range
     */
    protected TwoDSelection getModelRangeSelection(int modelColumn1,
                                                   int modelRow1,
                                                   int modelColumn2,
                                                   int modelRow2)
    {
        GeometryManager cgm = _getColumnGeometryManager();
        GeometryManager rgm = getRowGeometryManager();
        // Model indices are turned into visible indices first because the range helper takes
        // visible cell ranges.
        int visibleColumn1 = cgm.getItemVisibleIndex(modelColumn1);
        int visibleColumn2 = cgm.getItemVisibleIndex(modelColumn2);
        int visibleRow1 = rgm.getItemVisibleIndex(modelRow1);
        int visibleRow2 = rgm.getItemVisibleIndex(modelRow2);
        CellRange[] crs = { new CellRange(visibleColumn1, visibleRow1,
            visibleColumn2, visibleRow2) };
        CellRange[] result = _modelCellRangesFromVisibleCellRanges(crs);
        TwoDSelection sel = new TwoDSelection(null, null, result);
        return sel;
    }

    /**
     * Called by Grid to indicate that a focus lost event on the component.<br>
     * This method tells the input control to commit edits.
     * 
     * @param e the FocusEvent object.
     * 
     */
    void focusLost(FocusEvent e)
    {
        // Focus loss while components are being removed is ignored, so a removal does not commit
        // edits.
        if (!_removing)
        {
            if (_editControlChildren != null)
            {
                // Focus moving into one of the edit control's children keeps the edit open; any
                // other loss commits it.
                Component opp = FocusUtils.getOppositeComponent(e);
                if (opp != null)
                {
                    int count = _editControlChildren.length;
                    for (int i = 0; i < count; i++)
                    {
                        if (opp == _editControlChildren[i])
                        {
                            return;
                        }
                    }
                }
            }
            // The flag is cleared before committing, so it is already false while the commit runs.
            _canRequestFocus = false;
            commitCellEdit();
        }
    }

    /**
     * Inserts some number of rows into the enabled states and editors.
     */
    void internalRowsAdded(TwoDModelEvent modelEvent)
    {
        int firstRow = getFirstRowOnScreen();
        int startIndex = modelEvent.getRowStartIndex();
        int numberOfRows = modelEvent.getRowCount();

        int numberOfCols = getColumnCount();
        if (numberOfCols != 0)
        {
            if (_enabledStates != null)
            {
                // when adding new rows enabled state should be true
                // since an editor has yet to be associated with it
                int prevRowLen = _enabledStates[0].length;
                int prevColLen = _enabledStates.length;
                // The array is indexed [column][row] and only the row dimension grows; its column
                // count stays as it was. Rows before startIndex keep their state, the inserted
                // block is set to true, and the old rows from startIndex on move down by
                // numberOfRows. With prevRowLen 5, startIndex 2 and numberOfRows 3, the new length
                // is 8: old rows 0-1 stay, rows 2-4 become true, and old rows 2-4 land at 5-7.
                boolean[][] newEnabledStates = new boolean[prevColLen][prevRowLen + numberOfRows];
                for (int i = 0; i < prevColLen; i++)
                {
                    for (int j = 0; j < startIndex; j++)
                    {
                        newEnabledStates[i][j] = _enabledStates[i][j];
                    }
                }
                // set any new rows to be enabled as a
                // precaution against the cells not being enabled
                for (int i = 0; i < prevColLen; i++)
                {
                    for (int j = 0; j < numberOfRows; j++)
                    {
                        newEnabledStates[i][j + startIndex] = true;
                    }
                }
                int restRowsStart = startIndex + numberOfRows;
                // This counts the old rows at or after the insertion point, all of which are
                // shifted.
                int prevRestRows = prevRowLen - startIndex;
                for (int i = 0; i < prevColLen; i++)
                {
                    for (int j = 0; j < prevRestRows; j++)
                    {
                        newEnabledStates[i][j + restRowsStart] =
                            _enabledStates[i][j + startIndex];
                    }
                }
                _enabledStates = newEnabledStates;
                newEnabledStates = null;
            }
            else
            {
                // With no array yet, it is sized to the current column count by the inserted row
                // count, with every cell enabled.
                _enabledStates = new boolean[numberOfCols][numberOfRows];
                for (int i = 0; i < numberOfCols; i++)
                {
                    for (int j = 0; j < numberOfRows; j++)
                    {
                        _enabledStates[i][j] = true;
                    }
                }
            }
        }
        freezeRepaints();
        try
        {
            AppearanceManager am = getAppearanceManager();
            if (am != null)
            {
                TwoDModelListener tddl = am.getTwoDModelListener();
                if (tddl != null)
                {
                    tddl.rowsAdded(modelEvent);
                }
            }
            GridSelectionManager gs = getGridSelectionManager();
            if (gs != null)
            {
                TwoDModelListener tddl = gs.getTwoDModelListener();
                if (tddl != null)
                {
                    // Selection repaints are suppressed only around the selection manager's own
                    // handling of the model change.
                    _ignoreSelectionRepaints = true;
                    tddl.rowsAdded(modelEvent);
                    _ignoreSelectionRepaints = false;
                }
            }
            if (_rowGM != null)
            {
                OneDModelListener oddsl = _rowGM.getOneDModelListener();
                if (oddsl != null)
                {
                    oddsl.itemsAdded(new OneDModelEvent(this,
                        2001, startIndex, numberOfRows));
                }
            }

            // Tracked cells are shifted so they keep pointing at the same content after the
            // insertion.
            _focusCell = _addRowsToCell(_focusCell, startIndex, numberOfRows);
            setAnchorCell(_addRowsToCell(getAnchorCell(), startIndex, numberOfRows));
            _moveCell = _addRowsToCell(_moveCell, startIndex, numberOfRows);
            _mouseGrabCell = _addRowsToCell(_mouseGrabCell, startIndex, numberOfRows);
            getCanvasSize();
            getCanvasOrigin();

            // Relayout the grid -- this should create a canvas origin and
            // a canvas size
            Dimension canvasSize = layoutCanvas();
            setCanvasSize(canvasSize.width, canvasSize.height);

            // If previously we had no rows to display, we need to scroll back
            // to the top of the control and make this row visible.
            int prevRowCount = getRowCount() - numberOfRows;
            if (prevRowCount == 0)
            {
                setFirstRowOnScreen(0);
            }
            // Guard against the first visible row being the first
            // item, or between the first item and the insertion start
            // index.
            else if (startIndex <= firstRow)
            {
                setFirstRowOnScreen(firstRow + numberOfRows);
            }

            revalidate();
        }
        finally
        {
            // Repaints are resumed in finally, so a throwing listener cannot leave them frozen.
            unfreezeRepaints();
            int temp = startIndex;
            // This keeps the index within the row range before asking whether that row is on
            // screen.
            if (temp == getRowCount())
            {
                temp--;
            }
            if (isRowOnScreen(temp))
            {
                repaint();
            }
        }
    }

    /**
     * Removes some number of rows from the enabled states and editors.
     */
    void internalRowsRemoved(TwoDModelEvent modelEvent)
    {
        int startIndex = modelEvent.getRowStartIndex();
        int numberOfRows = modelEvent.getRowCount();
        /*
         * Enabled states should be updated for all components regardless of
         * whether the editors are null or not. The user may want to retrieve
         * cell content independently of the input control. Note that by
         * removing, we lose the old enabled state information.
         */
        int numberOfCols = getColumnCount();
        boolean repaint = false;
        if (numberOfCols != 0 && _enabledStates != null)
        {
            int prevRowLen = _enabledStates[0].length;
            int prevColLen = _enabledStates.length;
            // Removing every row drops the array; getCellPaintState then reports every cell as
            // enabled.
            if (prevRowLen - numberOfRows == 0)
            {
                _enabledStates = null;
            }
            else
            {
                boolean[][] newEnabledStates = new boolean[prevColLen][prevRowLen -
                                                                      numberOfRows];
                for (int i = 0; i < prevColLen; i++)
                {
                    for (int j = 0; j < startIndex; j++)
                    {
                        newEnabledStates[i][j] = _enabledStates[i][j];
                    }
                }
                int restRowsStart = startIndex + numberOfRows;
                // This counts the old rows after the removed block, which shift up to close the
                // gap. With prevRowLen 8, startIndex 2 and numberOfRows 3, the new length is 5 and
                // old rows 5-7 move to 2-4.
                int prevRestRows = prevRowLen - restRowsStart;
                for (int i = 0; i < prevColLen; i++)
                {
                    for (int j = 0; j < prevRestRows; j++)
                    {
                        newEnabledStates[i][j + startIndex] =
                            _enabledStates[i][j + restRowsStart];
                    }
                }
                _enabledStates = newEnabledStates;
                newEnabledStates = null;
            }
        }

        freezeRepaints();
        try
        {
            // The on-screen range is captured before any listener or geometry manager learns of
            // the removal, so it describes the rows as they were.
            int firstIndex = getFirstRowOnScreen();
            int lastIndex = firstIndex + getOnScreenRowCount();
            if (startIndex >= firstIndex && startIndex <= lastIndex)
            {
                repaint = true;
            }
            else if (startIndex < firstIndex &&
                     startIndex + numberOfRows > startIndex)
            {
                repaint = true;
            }
            AppearanceManager am = getAppearanceManager();
            if (am != null)
            {
                TwoDModelListener tddl = am.getTwoDModelListener();
                if (tddl != null)
                {
                    tddl.rowsRemoved(modelEvent);
                }
            }
            GridSelectionManager gs = getGridSelectionManager();
            if (gs != null)
            {
                TwoDModelListener tddl = gs.getTwoDModelListener();
                if (tddl != null)
                {
                    _ignoreSelectionRepaints = true;
                    tddl.rowsRemoved(modelEvent);
                    _ignoreSelectionRepaints = false;
                }
            }
            if (_rowGM != null)
            {
                OneDModelListener oddsl = _rowGM.getOneDModelListener();
                if (oddsl != null)
                {
                    oddsl.itemsRemoved(new OneDModelEvent(this,
                        2002, startIndex, numberOfRows));
                }
            }
            // If the focus cell is in one of the rows we are removing
            // first kill the edit control, then reset the focus cell to null.
            if (_focusCell != null &&
                _focusCell.row >= startIndex &&
                _focusCell.row < startIndex + numberOfRows && isEditing())
            {
                cancelCellEdit();
            }
            _focusCell = _removeRowsFromCell(_focusCell, startIndex, numberOfRows);
            setAnchorCell(_removeRowsFromCell(getAnchorCell(), startIndex, numberOfRows));
            _moveCell = _removeRowsFromCell(_moveCell, startIndex, numberOfRows);
            _mouseGrabCell = _removeRowsFromCell(_mouseGrabCell, startIndex, numberOfRows);
            // Make sure the focus cell is always set
            if (_focusCell == null)
            {
                int focusColumn = getNextVisibleColumn(-1);
                int focusRow = getNextVisibleRow(-1);
                if (focusColumn != -1 && focusRow != -1)
                {
                    _focusCell = new Cell(focusColumn, focusRow);
                }
            }
            getCanvasSize();
            getCanvasOrigin();

            // Relayout the grid -- this should create a canvas origin and
            // a canvas size
            Dimension canvasSize = layoutCanvas();
            setCanvasSize(canvasSize.width, canvasSize.height);

            // Guard against the first visible row being the first
            // item, or between the first item and the removal start
            // index.
            if (startIndex <= firstIndex)
            {
                // The whole removed block lies above the first row, so the first row moves up by
                // the count. With firstIndex 10, startIndex 2 and numberOfRows 3, it becomes 7.
                if (startIndex + numberOfRows - 1 < firstIndex)
                {
                    // rows removed above the first row shift it up
                    setFirstRowOnScreen(firstIndex - numberOfRows);
                }
                else
                {
                    // Rows removed from top including first row...
                    // Set the first row on screen to the last visible row
                    // before the first removed row.
                    int i = getNextVisibleRow(-1);
                    for (int next = getNextVisibleRow(i);
                         next < startIndex && next != -1;
                         next = getNextVisibleRow(next))
                    {
                        i = next;
                    }
                    if (i != -1)
                    {
                        setFirstRowOnScreen(i);
                    }
                    else
                    {
                        _firstRow = -1;
                        setCanvasOrigin(getCanvasOrigin().x, 0);
                    }
                }
            }
            revalidate();
        }
        finally
        {
            unfreezeRepaints();
            if (repaint)
            {
                repaint();
            }
        }
    }

    /**
     * Invalidates rows.
     * @param e The model event
     */
    void internalInvalidateRows(TwoDModelEvent e)
    {
        GeometryManager rowGM = getRowGeometryManager();
        int startRow = e.getRowStartIndex();
        // The last invalidated row is inclusive. With a start of 3 and a count of 2, rows 3 and 4
        // are covered.
        int endRow = startRow + e.getRowCount() - 1;
        int x = 0;
        int y = rowGM.getItemPosition(startRow);
        // The repainted strip spans the full width of all columns.
        int width = _getColumnGeometryManager().getTotalSize();
        int height = rowGM.getItemPosition(endRow) + rowGM.getItemSize(endRow);
        repaintCanvas(x, y, width, height);
    }

    /**
     * Inserts some number of columns into the enabled states and editors.
     */
    void internalColumnsAdded(TwoDModelEvent e)
    {
        int firstColumn = getFirstColumnOnScreen();
        int startIndex = e.getColumnStartIndex();
        int numberOfColumns = e.getColumnCount();

        int numberOfRows = getRowCount();
        if (numberOfRows != 0)
        {
            if (_enabledStates != null)
            {
                // when adding new columns enabled state should be true
                // since an editor has yet to be associated with it
                int prevRowLen = _enabledStates[0].length;
                int prevColLen = _enabledStates.length;
                // This mirrors the row case along the other axis. Only the column dimension grows,
                // and old columns from startIndex on move right by numberOfColumns. With
                // prevColLen 4, startIndex 1 and numberOfColumns 2, old columns 1-3 land at 3-5.
                boolean[][] newEnabledStates = new boolean[prevColLen +
                                                           numberOfColumns][prevRowLen];
                for (int i = 0; i < startIndex; i++)
                {
                    for (int j = 0; j < prevRowLen; j++)
                    {
                        newEnabledStates[i][j] = _enabledStates[i][j];
                    }
                }
                // set any new columns to be enabled as a
                // precaution against the cells not being enabled
                for (int i = 0; i < numberOfColumns; i++)
                {
                    for (int j = 0; j < prevRowLen; j++)
                    {
                        newEnabledStates[i + startIndex][j] = true;
                    }
                }
                int restColsStart = startIndex + numberOfColumns;
                int prevRestCols = prevColLen - startIndex;
                for (int i = 0; i < prevRestCols; i++)
                {
                    for (int j = 0; j < prevRowLen; j++)
                    {
                        newEnabledStates[i + restColsStart][j] =
                            _enabledStates[i + startIndex][j];
                    }
                }
                _enabledStates = newEnabledStates;
                newEnabledStates = null;
            }
            else
            {
                // With no array yet, it is sized to the inserted column count by the current row
                // count, with every cell enabled.
                _enabledStates = new boolean[numberOfColumns][numberOfRows];
                for (int i = 0; i < numberOfColumns; i++)
                {
                    for (int j = 0; j < numberOfRows; j++)
                    {
                        _enabledStates[i][j] = true;
                    }
                }
            }
        }
        freezeRepaints();
        try
        {
            _columnsAdded(startIndex, numberOfColumns);
            AppearanceManager am = getAppearanceManager();
            if (am != null)
            {
                TwoDModelListener tddl = am.getTwoDModelListener();
                if (tddl != null)
                {
                    tddl.columnsAdded(e);
                }
            }
            GridSelectionManager gs = getGridSelectionManager();
            if (gs != null)
            {
                TwoDModelListener tddl = gs.getTwoDModelListener();
                if (tddl != null)
                {
                    _ignoreSelectionRepaints = true;
                    tddl.columnsAdded(e);
                    _ignoreSelectionRepaints = false;
                }
            }
            if (_columnGM != null)
            {
                OneDModelListener oddsl = _columnGM.getOneDModelListener();
                if (oddsl != null)
                {
                    oddsl.itemsAdded(new OneDModelEvent(this,
                        2001, startIndex, numberOfColumns));
                }
            }
            _focusCell = _addColumnsToCell(_focusCell, startIndex, numberOfColumns);
            setAnchorCell(_addColumnsToCell(getAnchorCell(), startIndex, numberOfColumns));
            _moveCell = _addColumnsToCell(_moveCell, startIndex, numberOfColumns);
            _mouseGrabCell = _addColumnsToCell(_mouseGrabCell, startIndex, numberOfColumns);
            getCanvasSize();
            getCanvasOrigin();

            Dimension canvasSize = layoutCanvas();
            setCanvasSize(canvasSize.width, canvasSize.height);

            // If previously we had no columns to display, we need to scroll back
            // to the start of the control and make this column visible.
            int prevColumnCount = getColumnCount() - numberOfColumns;
            if (prevColumnCount == 0)
            {
                setFirstColumnOnScreen(0);
            }
            // Guard against the first visible column being the first
            // item, or>= the insertion start index.
            else if (startIndex <= firstColumn)
            {
                setFirstColumnOnScreen(firstColumn + numberOfColumns);
            }

            revalidate();
        }
        finally
        {
            unfreezeRepaints();
            int temp = startIndex;
            // This keeps the index within the column range before the on-screen check.
            if (temp == getColumnCount())
            {
                temp--;
            }
            boolean repaint = isColumnOnScreen(temp);
            if (repaint)
            {
                repaint();
            }
        }
    }
  // event handling

  /**
   * Updates the grid after columns have been removed from the model.
   *
   * @param e a <code>TwoDModelEvent</code> containing information about the
   *  change
   */
  void internalColumnsRemoved(TwoDModelEvent e)
  {
    int startIndex = e.getColumnStartIndex();
    int numberOfColumns = e.getColumnCount();
    int numberOfRows = getRowCount();
    boolean repaint = false;

    // drop the enabled states of the removed columns
    if((numberOfRows != 0) && (_enabledStates != null))
    {
      // _enabledStates is indexed [column][row], and every column is assumed to have the length of
      // column 0.
      int prevRowLen = _enabledStates[0].length;
      int prevColLen = _enabledStates.length;

      // Removing every column leaves no enabled states, so the array is dropped rather than
      // resized to zero columns.
      if(prevColLen - numberOfColumns <= 0)
      {
        _enabledStates = null;
      }
      else
      {
        boolean[][] newEnabledStates =
          new boolean[prevColLen - numberOfColumns][prevRowLen];

        // Columns before startIndex keep their index.
        for(int i = 0; i < startIndex; i++)
        {
          for(int j = 0; j < prevRowLen; j++)
            newEnabledStates[i][j] = _enabledStates[i][j];
        }

        int restColsStart = startIndex + numberOfColumns;
        int prevRestCols = prevColLen - restColsStart;

        // Columns after the removed block shift left by numberOfColumns. For example, with 5
        // columns and 2 removed at index 1, old columns 3 and 4 become new columns 1 and 2.
        for(int i = 0; i < prevRestCols; i++)
        {
          for(int j = 0; j < prevRowLen; j++)
            newEnabledStates[i + startIndex][j] =
              _enabledStates[i + restColsStart][j];
        }

        _enabledStates = newEnabledStates;
        newEnabledStates = null;
      }
    }

    // Repaints are held back while selection, geometry, cells and scrolling are updated. The
    // finally block restores them and paints once, even if a step throws.
    freezeRepaints();
    try
    {
      int firstIndex = getFirstColumnOnScreen();
      int lastIndex = firstIndex + getOnScreenColumnCount();

      // A repaint is needed when the removal starts inside the on-screen span, whose upper end is
      // inclusive.
      if((startIndex >= firstIndex) && (startIndex <= lastIndex))
        repaint = true;
      else if((startIndex < firstIndex) &&
              (startIndex + numberOfColumns > startIndex))
        repaint = true;

      // The appearance and selection managers learn of the removal before the grid adjusts its own
      // cells and geometry.
      AppearanceManager am = getAppearanceManager();
      if(am != null)
      {
        TwoDModelListener tddl = am.getTwoDModelListener();
        if(tddl != null)
          tddl.columnsRemoved(e);
      }

      GridSelectionManager gs = getGridSelectionManager();
      if(gs != null)
      {
        TwoDModelListener tddl = gs.getTwoDModelListener();
        if(tddl != null)
        {
          // Selection changes caused by the removal must not trigger their own repaints. The
          // single repaint is decided by the flag above.
          _ignoreSelectionRepaints = true;
          tddl.columnsRemoved(e);
          _ignoreSelectionRepaints = false;
        }
      }

      _columnsRemoved(startIndex, numberOfColumns);

      if(_columnGM != null)
      {
        OneDModelListener oddsl = _columnGM.getOneDModelListener();
        if(oddsl != null)
          oddsl.itemsRemoved(new OneDModelEvent(this, 2002,
                                                startIndex, numberOfColumns));
      }

      // stop editing if the edited cell was removed
      if((_focusCell != null) && (_focusCell.column >= startIndex) &&
         (_focusCell.column < startIndex + numberOfColumns) && isEditing())
        cancelCellEdit();

      // These cells are adjusted in place. getColumnCount() must already reflect the removal,
      // because it is used to clamp a cell that sat inside the removed block.
      _focusCell = _removeColumnsFromCell(_focusCell, startIndex, numberOfColumns);
      setAnchorCell(_removeColumnsFromCell(getAnchorCell(), startIndex, numberOfColumns));
      _moveCell = _removeColumnsFromCell(_moveCell, startIndex, numberOfColumns);
      _mouseGrabCell = _removeColumnsFromCell(_mouseGrabCell, startIndex, numberOfColumns);

      // If the focus cell was lost, focus moves to the first visible column and row. It stays null
      // when either is missing.
      if(_focusCell == null)
      {
        int focusColumn = getNextVisibleColumn(-1);
        int focusRow = getNextVisibleRow(-1);
        if((focusColumn != -1) && (focusRow != -1))
          _focusCell = new Cell(focusColumn, focusRow);
      }

      getCanvasSize();
      getCanvasOrigin();
      Dimension canvasSize = layoutCanvas();
      setCanvasSize(canvasSize.width, canvasSize.height);

      if(startIndex <= firstIndex)
      {
        // The removed block lies wholly left of the first on-screen column. Shifting by the count
        // keeps the same column first on screen, so first 10 with 2 removed at 3 gives 8.
        if(startIndex + numberOfColumns - 1 < firstIndex)
        {
          setFirstColumnOnScreen(firstIndex - numberOfColumns);
        }
        else
        {
          // use the last visible column before the removed ones
          int i = getNextVisibleColumn(-1);
          for(int next = getNextVisibleColumn(i);
              (next < startIndex) && (next != -1);
              next = getNextVisibleColumn(next))
          {
            i = next;
          }

          if(i != -1)
          {
            setFirstColumnOnScreen(i);
          }
          else
          {
            // With no visible column left before the removed block, horizontal scrolling resets to
            // the origin and the vertical origin is kept.
            _firstColumn = -1;
            setCanvasOrigin(0, getCanvasOrigin().y);
          }
        }
      }

      revalidate();
    }
    finally
    {
      unfreezeRepaints();
      if(repaint)
        repaint();
    }
  }

  /**
   * Notifies the grid to repaint invalidated columns due to a change in
   * column appearance.
   *
   * @param e a <code>TwoDModelEvent</code> containing information about the
   *  change
   */
  void internalInvalidateColumns(TwoDModelEvent e)
  {
    GeometryManager columnGM = _getColumnGeometryManager();
    
    int startColumn = e.getColumnStartIndex();
    // The end index is inclusive, so a count of 1 gives endColumn equal to startColumn.
    int endColumn = startColumn + e.getColumnCount() - 1;
    
    int x = columnGM.getItemPosition(startColumn);
    int y = 0;
    // This is the right edge of the last column, not its width. A position of 200 and a size of 50
    // give 250.
    int width = columnGM.getItemPosition(endColumn) +
                columnGM.getItemSize(endColumn);
    int height = getRowGeometryManager().getTotalSize();
    
    repaintCanvas(x, y, width, height);
  }
  
  /**
   * Notifies the grid to repaint invalidated cells due to a change in
   * cell appearance.
   *
   * @param e a <code>TwoDModelEvent</code> containing information about the
   *  change
   */
  void internalInvalidateCells(TwoDModelEvent e)
  {
    GeometryManager columnGM = _getColumnGeometryManager();
    GeometryManager rowGM = getRowGeometryManager();
    
    int startColumn = e.getColumnStartIndex();
    int endColumn   = startColumn + e.getColumnCount() - 1;
    
    int startRow = e.getRowStartIndex();
    int endRow   = startRow + e.getRowCount() - 1;
    
    int x = columnGM.getItemPosition(startColumn);
    int y = rowGM.getItemPosition(startRow);
    int width = columnGM.getItemPosition(endColumn) +
                columnGM.getItemSize(endColumn);
    int height = rowGM.getItemPosition(endRow) + rowGM.getItemSize(endRow);
    
    repaintCanvas(x, y, width, height);
  }

  // editing 

  /**
   * Stops editing the focus cell and removes the edit control.
   *
   * @param doCommit <code>true</code> to store the edited value in the
   *  model, <code>false</code> to discard it
   */
  void _doneEditing(boolean doCommit)
  {
    Component editControl;
    int focusColumn;
    int focusRow;
 
    // The edit state is read and cleared under the lock, so only one caller finishes a given edit.
    // A second caller sees null and returns.
    synchronized(this)
    {
      editControl = _editControl;

      // if we're not in edit mode, then we have nothing to do
      if((editControl == null) || (_focusCell == null))
        return;

      focusColumn = _focusCell.column;
      focusRow    = _focusCell.row;
        
      // marks that the edit control is being removed
      _removing = true;
 
      CellInputHandler handler = getColumnCellInputHandler(focusColumn);

      if(doCommit)
      {
        Object data = handler.commitEdit(this, focusColumn, focusRow);
        // The model is written only when the handler reports a change, and only after commitEdit.
        if(handler.isDirty(this, focusColumn, focusRow))
          getModel().setData(focusColumn, focusRow, data);
      }
      else
      {
        handler.cancelEdit(this, focusColumn, focusRow);
      }

      // Iterate through the children and remove the listeners:
      _removeListeners(_editControlChildren);
      _editControlChildren = null;

      _editControl = null;
    }  // end synchronized
    
    // The component is removed outside the lock, using the reference captured inside it.
    editControl.setVisible(false);
    remove(editControl);
    // A false _canRequestFocus skips exactly one focus request and then re-arms.
    if(_canRequestFocus)
    {
      requestFocus();
    }
    else
    {
      _canRequestFocus = true;
    }

    _removing = false;
    
    fireCellEvent(focusColumn, focusRow, 2002);
  }

  /**
   * Scrolls vertically so that the given row is the last row on screen.
   *
   * @param modelIndex the model index of a visible row
   * @throws IllegalArgumentException if the row is out of range or hidden
   */
  void setLastRowOnScreen(int modelIndex)
  {
    GeometryManager rowGM = getRowGeometryManager();

    if((modelIndex < 0) || (modelIndex >= getRowCount()) ||
       (rowGM.isItemVisible(modelIndex) == false))
      throw new IllegalArgumentException("Illegal row " + modelIndex);
   
    // An empty canvas has nothing to scroll.
    if(getCanvasHeight() == 0)
      return;

    // Calculate the pixel origin required to make modelIndex last visible:
    int origin = rowGM.getItemPosition(modelIndex) -
                 (getInnerSize().height - rowGM.getItemSize(modelIndex) - 
                  rowGM.getSeparatorSize());
    
    if(origin < 0) origin = 0;
    // The canvas origin is the negated scroll offset, so the clamp keeps rows near the top from
    // scrolling past 0.
    origin = -origin;

    if(getCanvasOriginY() != origin)
    {
      // A pending edit is committed before the view scrolls.
      commitCellEdit();
      setCanvasOrigin(getCanvasOriginX(), origin);
    }
  }

  private static void _updateTraversalKeys()
  {
    // The shared key sets are built on first use: Ctrl+Tab moves forward and Ctrl+Shift+Tab moves
    // backward.
    if(_sFocusForwardTraversalKeys == null)
    {
      _sFocusForwardTraversalKeys = new HashSet(1);
      _sFocusForwardTraversalKeys.add
        (KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
    }
    if(_sFocusBackwardTraversalKeys == null)
    {
      _sFocusBackwardTraversalKeys = new HashSet(1);
      _sFocusBackwardTraversalKeys.add
        (KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
                                KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
    }
  }

  private GeometryManager _getColumnGeometryManager()
  {
    // The column geometry manager is created lazily, using the UI's default column width.
    if(_columnGM == null)
    {
      int columnWidth = getEWTGridUI().getDefaultColumnWidth(this);
      GeneralGeometryManager gm = new GeneralGeometryManager();
      gm.setDefaultItemSize(columnWidth);
      setColumnGeometryManager(gm);
    }
    return _columnGM;
  }

  /**
    * Adds the grid's focus and key listeners to the given components.
    */
  private void _addListeners(Component[] components)
  {
    // There is no null check here, so components must not be null.
    for(int i=0; i<components.length; i++)
    {
        Component component = components[i];

        component.addFocusListener(_getFocusListener());
        component.addKeyListener(_getKeyListener());
    }
  }

  /**
    * Removes the grid's key and focus listeners from the given components.
    */
  private void _removeListeners(Component[] components)
  {
    for(int i=0; i<components.length; i++)
    {
        Component component = components[i];

        component.removeKeyListener(_getKeyListener());
        component.removeFocusListener(_getFocusListener());
    }
  }

  /**
    * Makes this grid the next focusable component of each of the
    * given components that is a <code>JComponent</code>.
    */
  private void _addNextFocus(Component[] components)
  {
    if(components == null)
        return;

    for(int i=0; i<components.length; i++)
    {
        if(components[i] instanceof JComponent)
        {
            JComponent c = (JComponent)components[i];
            c.setNextFocusableComponent(this);
        }
    }
  }

  /**
   * Notifies grid that a column is to be repainted.
   * 
   * @param index the zero-based column index
   * @param synchronously <code>TRUE</code> if the operation is to be processed
   *  immediately, or <code>FALSE</code> if the operation is to be processed
   *  asynchronously
   */
  private void _paintColumn(int index, boolean synchronously)
  {
    if((getVisibleRowCount() == 0) || isColumnVisible(index) == false ||
       isColumnOnScreen(index) == false)
      return;

    // Layout is validated first so the rectangle reflects current geometry.
    validate();
    Rectangle rect = _getColumnRect(index);
    if(synchronously)
      paintImmediateInterior(rect.x, rect.y, rect.width, rect.height);
    else
      repaintInterior(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * Notifies grid that a row is to be repainted.
   * 
   * @param index the zero-based row index
   * @param synchronously <code>TRUE</code> if the operation is to be processed
   *  immediately, or <code>FALSE</code> if the operation is to be processed
   *  asynchronously
   */
  private void _paintRow(int index, boolean synchronously)
  {
    if((getVisibleColumnCount() == 0) || isRowVisible(index) == false ||
       isRowOnScreen(index) == false)
      return;

    validate();
    Rectangle rect = _getRowRect(index);
    if(synchronously)
      paintImmediateInterior(rect.x, rect.y, rect.width, rect.height);
    else
      repaintInterior(rect.x, rect.y, rect.width, rect.height);
  }

  /**
   * Notifies grid that a cell is to be repainted.
   * 
   * @param columnIndex the zero-based column index 
   * @param rowIndex the zero-based row index
   * @param synchronously <code>TRUE</code> if the operation is to be processed
   *  immediately, or <code>FALSE</code> if the operation is to be processed
   *  asynchronously
   */
  private void _paintCell(int columnIndex, int rowIndex, boolean synchronously)
  {
    if(isColumnVisible(columnIndex) == false || isRowVisible(rowIndex) == false)
      return;
    GeometryManager rowGM = getRowGeometryManager();
    validate();
    // The area is widened by one pixel to the left and above. A column at 100 of width 50 repaints
    // from 99 with width 51.
    int x = _getColumnX(columnIndex) - 1;
    int y = rowGM.getItemPosition(rowIndex) - 1;
    int width = _getColumnGeometryManager().getItemSize(columnIndex) + 1;
    int height = rowGM.getItemSize(rowIndex) + 1;
    if(synchronously)
      paintImmediateInterior(x, y, width, height);
    else
      repaintInterior(x, y, width, height);
  }
   
  private void _sendKeyToHandler(KeyEvent e)
  {
    GridKeyHandler handler = getGridKeyHandler(); 
    if(handler != null)
      handler.handleKeyEvent(this, e);
  }

  private CellRange[] _modelCellRangesFromVisibleCellRanges(
    CellRange[] visibleCellRanges)
  {
    return _transformCellRanges(visibleCellRanges, false);
  }

  private CellRange[] _visibleCellRangesFromModelCellRanges(
    CellRange[] modelCellRanges)
  {
    return _transformCellRanges(modelCellRanges, true);
  }

  /**
   * Converts cell ranges between model and visible indices by converting
   * their column and row ranges separately and combining every resulting
   * column range with every resulting row range.
   */
  private CellRange[] _transformCellRanges(CellRange[] cellRanges,
                                           boolean modelToVisible)
  {
    // A null input gives null, and an empty input gives an empty array.
    if(cellRanges == null)
      return null;

    GeometryManager cgm = _getColumnGeometryManager();
    GeometryManager rgm = getRowGeometryManager();

    Vector columnRangeVector = new Vector();
    Vector rowRangeVector = new Vector();

    int i;
    for(i = 0; i < cellRanges.length; i++)
    {
      int c1 = cellRanges[i].getLowerLimit().column;
      int c2 = cellRanges[i].getUpperLimit().column;
      int r1 = cellRanges[i].getLowerLimit().row;
      int r2 = cellRanges[i].getUpperLimit().row;

      columnRangeVector.addElement(new Range(c1, c2));
      rowRangeVector.addElement(new Range(r1, r2));
    }

    Range[] columnRanges = new Range[columnRangeVector.size()];
    columnRangeVector.copyInto(columnRanges);
    Range[] rowRanges = new Range[rowRangeVector.size()];
    rowRangeVector.copyInto(rowRanges);

    if(modelToVisible)
    {
      columnRanges = cgm.rangesToVisibleRanges(columnRanges);
      rowRanges = rgm.rangesToVisibleRanges(rowRanges);
    }
    else
    {
      columnRanges = cgm.visibleRangesToRanges(columnRanges);
      rowRanges = rgm.visibleRangesToRanges(rowRanges);
    }

    // The result pairs every column range with every row range, even across different inputs. Two
    // input ranges give four cell ranges, including the first input's columns with the second's
    // rows.
    Vector resultVector = new Vector();
    for(i = 0; i < columnRanges.length; i++)
    {
      for(int j = 0; j < rowRanges.length; j++)
      {
        CellRange cr = new CellRange(columnRanges[i].getLowerLimit(),
                                     rowRanges[j].getLowerLimit(),
                                     columnRanges[i].getUpperLimit(),
                                     rowRanges[j].getUpperLimit());
        resultVector.addElement(cr);
      }
    }

    CellRange[] result = new CellRange[resultVector.size()];
    resultVector.copyInto(result);
    return result;
  }

  private CellRange[] _convertModelToVisibleRanges(CellRange[] cellRanges)
  {
    // Each input range is converted on its own, so column and row ranges from different inputs are
    // never paired. Null or empty input gives null.
    if((cellRanges == null) || (cellRanges.length == 0))
      return null;

    GeometryManager cgm = _getColumnGeometryManager();
    GeometryManager rgm = getRowGeometryManager();
    CellRange[] result = null;

    for(int i = 0; i < cellRanges.length; i++)
    {
      Cell minCell = cellRanges[i].getLowerLimit();
      Cell maxCell = cellRanges[i].getUpperLimit();

      Range[] colRange = { new Range(minCell.column, maxCell.column) };
      Range[] rowRange = { new Range(minCell.row, maxCell.row) };

      colRange = cgm.rangesToVisibleRanges(colRange);
      rowRange = rgm.rangesToVisibleRanges(rowRange);

      for(int j = 0; j < colRange.length; j++)
      {
        for(int k = 0; k < rowRange.length; k++)
        {
          CellRange[] cr = new CellRange[1];
          cr[0] = new CellRange(colRange[j].getLowerLimit(),
                                rowRange[k].getLowerLimit(),
                                colRange[j].getUpperLimit(),
                                rowRange[k].getUpperLimit());
          // The pieces are accumulated with CellRange.addCellRanges, starting from null.
          result = CellRange.addCellRanges(result, cr);
        }
      }
    }

    return result;
  }

  private Cell _addColumnsToCell(Cell c, int startIndex, int numberOfColumns)
  {
    // A cell at or after the insertion point moves right, and the cell is changed in place.
    if((c != null) && (c.column >= startIndex))
      c.column += numberOfColumns;

    return c;
  }

  /**
   * Adjusts a cell for removed columns.  A cell inside the removed range
   * moves to the column at the start of the range, clamped to the last
   * column; the cell becomes <code>null</code> if no column is left.
   */
  private Cell _removeColumnsFromCell(Cell c, int startIndex,
                                      int numberOfColumns)
  {
    if(c != null)
    {
      if((c.column >= startIndex) &&
         (c.column < startIndex + numberOfColumns))
      {
        c.column = startIndex;
        if(c.column >= getColumnCount())
          c.column = getColumnCount() - 1;
        // A negative column means no column is left, so the cell is discarded.
        if(c.column < 0)
          c = null;
      }
      else if(c.column >= startIndex + numberOfColumns)
      {
        c.column -= numberOfColumns;
      }
    }

    return c;
  }

  private Cell _addRowsToCell(Cell c, int startIndex, int numberOfRows)
  {
    if((c != null) && (c.row >= startIndex))
      c.row += numberOfRows;

    return c;
  }

  /**
   * Adjusts a cell for removed rows.  A cell inside the removed range
   * moves to the row at the start of the range, clamped to the last
   * row; the cell becomes <code>null</code> if no row is left.
   */
  private Cell _removeRowsFromCell(Cell c, int startIndex, int numberOfRows)
  {
    if(c != null)
    {
      if((c.row >= startIndex) && (c.row < startIndex + numberOfRows))
      {
        c.row = startIndex;
        if(c.row >= getRowCount())
          c.row = getRowCount() - 1;
        if(c.row < 0)
          c = null;
      }
      else if(c.row >= startIndex + numberOfRows)
      {
        c.row -= numberOfRows;
      }
    }

    return c;
  }
  
  private transient Object _paintLock = new Object();

  private Dimension _calculateCanvasSize()
  {
    GeometryManager rowGM = getRowGeometryManager();
    GeometryManager columnGM = _getColumnGeometryManager();
  
    int size;
    if(!getHorizontalSeparatorsVisible())
      size = 0;
    else
    {
      Painter painter = getHorizontalSeparatorPainter();
      size = (painter == null ? 0 :
                   painter.getPreferredSize(getPaintContext()).height);
    }
        
    // Separator sizes are set before the totals are read, because the totals include separators.
    rowGM.setSeparatorSize(size);
  
    if(!getVerticalSeparatorsVisible())
      size = 0;
    else
      size = _vpWidth;
    
    columnGM.setSeparatorSize(size);
    
    int width  = columnGM.getTotalSize();
    int height = rowGM.getTotalSize();
      
    return new Dimension(width, height);
  }

  /**
   * Paints the extra canvas background, the cells touched by the clip
   * rectangle and the overlay border.
   */
  private void _paintGrid(PaintContext context, Graphics g,
                          boolean paintFocusCell)
  { 
    // Painting is serialized on _paintLock.
    synchronized(_paintLock)
    {
      _paintExtraCanvas(g);
      
      // paint the cells only if we have some rows and columns to paint:
      if((getVisibleColumnCount() != 0) && (getVisibleRowCount() != 0))
        _paintCells(context, g, paintFocusCell);

      // The overlay border is never painted to printer graphics.
      boolean print = (g instanceof PrintGraphics || g instanceof PrinterGraphics);
      // paint the overlay border:
      if (isOverlayBorderVisible() & !print && (getExtraCanvasBackground() == null || getFill() != null))
      {
        final EWTGridUI ui = getEWTGridUI();
        final BorderPainter painter = ui.getOverlayBorderPainter(this);
        
        if(painter != null)
          painter.paint(context, g, 0, 0, getWidth(), getHeight());
      }
    }
  }

  private void _paintExtraCanvas(Graphics g)
  {
    Color extraBg = getExtraCanvasBackground();
    if(extraBg != null && getFill() == null)
    {
      Color old = g.getColor();
      g.setColor(extraBg);
      g.fillRect(0, 0, getWidth(), getHeight());
      // The caller's colour is restored after the fill.
      g.setColor(old);
    }
  }

  private void _paintCells(PaintContext context, Graphics g,
                           boolean paintFocusCell)
  {
    GeometryManager columnGM = _getColumnGeometryManager();
    GeometryManager rowGM = getRowGeometryManager();

    Rectangle clip = g.getClipBounds();
    // A negative clip origin is clamped to 0 and the extent is shrunk to match. For example, x -5
    // with width 20 becomes x 0 with width 15.
    if(clip.x < 0)
    {
      clip.width += clip.x;
      clip.x = 0;
    }
    if(clip.y < 0)
    {
      clip.height += clip.y;
      clip.y = 0;
    }

    // figure out which rows and columns intersect the clip
    int startColumn = columnGM.getItemAt(clip.x);
    int startRow = rowGM.getItemAt(clip.y);
    
    // no need to waste anymore cycles if the starting position is invalid
    if(startColumn == -1 || startRow == -1) return;
    
    // get the visible locations of the starting positions
    startColumn = columnGM.getItemVisibleIndex(startColumn);
    startRow    = rowGM.getItemVisibleIndex(startRow);

    int endColumn = columnGM.getItemAt(clip.x + clip.width - 1);
    // An end past the last item falls back to the last visible column.
    if(endColumn == -1)
      endColumn = getPreviousVisibleColumn(getColumnCount());

    endColumn = columnGM.getItemVisibleIndex(endColumn);

    int endRow = rowGM.getItemAt(clip.y + clip.height - 1);
    if(endRow == -1)
      endRow = getPreviousVisibleRow(getRowCount());

    endRow = rowGM.getItemVisibleIndex(endRow);

    if ((startColumn < 0) ||
        (startRow < 0) ||
        (endColumn < 0) ||
        (endRow < 0))
    {
      return;
    }

    // Start and end are swapped if they come out in the wrong order, so the loop always runs
    // forward.
    if (startColumn > endColumn)
    {
      int temp = endColumn;
      endColumn = startColumn;
      startColumn = temp;
    }

    // paint the columns
    PaintContext sContext = new SeparatorContext(context);
    
    for(int i = startColumn; i <= endColumn; ++i)
    {
      // The loop walks visible indices and paints by model index.
      int index = columnGM.visibleIndexToIndex(i);

      if(columnGM.isItemVisible(index))
        _paintColumn(sContext, g, clip, index, startRow, endRow);
    }

    // also paint the grid lines of the preceding row and column
    if (startRow !=0)
      startRow--;
    if (startColumn !=0)
      startColumn--;
      
    _paintVerticalGridLines(sContext, g, clip,
                            startRow, endRow,
                            startColumn, endColumn);
                            
    _paintHorizontalGridLines(sContext, g, clip,
                              startColumn, endColumn,
                              startRow, endRow);
    
    _paintFocusCellOrSelectionBorder(g, paintFocusCell);
  }
  // Returns the bounds of the given cell, excluding the overlay border at the
  // start of the data cells. Returns null if the cell must be on screen and
  // is not.
  private Rectangle _getCellRect(int column, int row)
  {
    return _getCellRect(column, row, true);
  }

  private Rectangle _getCellRect(int column, int row, boolean constrain)
  {
    // With constrain set, a cell whose column or row is off screen yields null. _moveEditControl
    // relies on this to hide the editor.
    if (constrain && !(isColumnOnScreen(column) && isRowOnScreen(row)))
      return null;

    GeometryManager rowGM = getRowGeometryManager();
    Rectangle rect = new Rectangle();

    rect.x      = _getColumnX(column);
    rect.y      = rowGM.getItemPosition(row);
    rect.width  = _getColumnGeometryManager().getItemSize(column);
    rect.height = rowGM.getItemSize(row);
    
    if (isOverlayBorderVisible())
    {
      // If the column this cell is in is the first column on the screen, reduce
      // the width of the rectangle so it wraps just the cell and not the
      // border around it (if any).
      // 
      // If the row this cell is in is the first row on the screen, reduce
      // the height of the rectangle so it wraps just the cell and not the
      // border around it (if any).
      EWTGridUI ui = getEWTGridUI();
      BorderPainter painter = ui.getOverlayBorderPainter(this);
            
      ImmInsets insets = (painter == null)
                         ? null
                         : painter.getInsets(getPaintContext());

      // Only the first column and row on screen sit against the overlay border. The rectangle is
      // shrunk so it covers just the cell. Example: left inset 2 turns x 0, width 80 into x 2,
      // width 78.
      if ((column == getFirstColumnOnScreen()) && (insets != null))
      {
        rect.x     += insets.left;
        rect.width -= insets.left;
      }

      if ((row == getFirstRowOnScreen()) && (insets != null))
      {
        rect.y      += insets.top;
        rect.height -= insets.top;
      }
    }

    return rect;
  }
  

  /*
   * Returns the x position of the given column index. In right to left
   * reading direction with vertical separators visible, the position is
   * shifted by the viewport width.
   */
  private int _getColumnX(int column)
  {
    int x = _getColumnGeometryManager().getItemPosition(column);

    // 2 is the right to left reading direction
    if ((getActualReadingDirection() == 2) &&
        (getVerticalSeparatorsVisible()))
    {
      // In right to left order with vertical separators the geometry position is moved by the
      // viewport width before use. Every cell, column and edit control x goes through here.
      x += _vpWidth;
    }

    return x;      
  }

  // Paints the cells of the given column from startRow to endRow.
  private void _paintColumn(PaintContext context, Graphics g, Rectangle clip, 
                            int column, int startRow, int endRow)
  {
    GeometryManager rowGM = getRowGeometryManager();
    Shape oldClip         = g.getClip();
    Painter painter       = getColumnPainter(column);
    // Both the AWT PrintGraphics and the java.awt.print PrinterGraphics count as printing, so
    // either kind of print job gets CellPrintPaintContext.
    boolean printing      = g instanceof PrintGraphics ||
                            g instanceof PrinterGraphics;
    CellPaintContext cellContext = null;

    // Compute the position and width of the column
    int x  = _getColumnX(column);
    int width = _getColumnGeometryManager().getItemSize(column);
    // With no fill and an extra canvas background set, each cell paints its own background, even
    // where getUsefulPaintBackground would skip it.
    boolean extraBg = (getFill() == null) && (getExtraCanvasBackground() != null);

    for (int i = startRow; i <= endRow; i++)
    {
      int index = rowGM.visibleIndexToIndex(i);

      // make sure it is a row that should be visible
      if (rowGM.isItemVisible(index))
      {
        int y                   = rowGM.getItemPosition(index);
        int height              = getRowGeometryManager().getItemSize(index);

        // Reset to the original clip before narrowing it to this cell; without the reset each
        // row's clip would intersect the previous one and later cells would be clipped away.
        g.setClip(oldClip);
        g.clipRect(x, y, width, height);

        // Create a PaintContext if we don't already have one
        if (cellContext == null)
        {
          // One context is created per column and moved from row to row with setCell, so rows that
          // are not visible never create one.
          cellContext = !printing
                        ? new CellPaintContext(context, column, index)
                        : new CellPrintPaintContext(context, column, index);
        }
        else
        {
          cellContext.setCell(column, index);
        }

        // Find the insets to paint boundaries with.
        ImmInsets insets       = cellContext.getAppearance().getInsets();
         
        BorderPainter cellBorderP = 
          cellContext.getAppearance().getBorderPainter();
        ImmInsets finsets;
        
        // Fill insets apply only when a border is actually painted; otherwise the background
        // covers the whole cell.
        if (cellBorderP != null && isCellBorderVisible())
          finsets = cellBorderP.getFillInsets(cellContext);
        else
          finsets = ImmInsets.getEmptyInsets();

        // Draw the background of the cell, if any
        Color bgColor = null;
        if (extraBg)
        {
          bgColor = cellContext.getPaintBackground();
        }
        else
          bgColor = cellContext.getUsefulPaintBackground();
        
        if (bgColor != null)
        {
          g.setColor(bgColor);
          g.fillRect(x + finsets.left, y + finsets.top,
                     width - (finsets.left + finsets.right),
                     height - (finsets.top + finsets.bottom));
        }

        g.setColor(cellContext.getPaintForeground());
        g.setFont(cellContext.getPaintFont());
        
        if (cellBorderP != null && isCellBorderVisible())
        {
          ImmInsets bInsets = cellBorderP.getInsets(cellContext);
          // Content insets are the appearance insets plus the border insets, so the painter draws
          // inside the border. Example: appearance left 2 and border left 1 give a content x of x
          // + 3.
          insets = new ImmInsets(insets.top + bInsets.top,
                                 insets.left + bInsets.left,
                                 insets.bottom + bInsets.bottom,
                                 insets.right + bInsets.right);
          
          cellBorderP.paint(cellContext, g, x, y, width, height);                              
        }

        // Paint the item
        painter.paint(cellContext, g, 
                      x + insets.left, y + insets.top,
                      width - (insets.left + insets.right),
                      height - (insets.top + insets.bottom));
      }
    }
    
    // Restores the caller's clip, which the loop left narrowed to the last cell.
    g.setClip(oldClip);
  }

  // Paints all horizontal grid lines
  private void _paintHorizontalGridLines(PaintContext context, Graphics g,
                                         Rectangle clip, int startColumn, 
                                         int endColumn, int startRow, int endRow)
  {
    GeometryManager columnGM  = _getColumnGeometryManager();
    GeometryManager rowGM = getRowGeometryManager();

    if (getHorizontalSeparatorsVisible() || 
        getVerticalSeparatorsVisible())
    {
      Painter hSepPainter = getHorizontalSeparatorPainter();

      if (hSepPainter == null)
      {
        return;
      } 
      
      int height = hSepPainter.getPreferredSize(context).height;

      if (!getHorizontalSeparatorsVisible())
      {
        // With only vertical separators on, a single horizontal line is drawn, below the last row.
        startRow = endRow = getRowCount() - 1 ;
      }
      
      // Determine start and width of line
      int index = columnGM.visibleIndexToIndex(startColumn);
      int x  = _getColumnX(index);
      
      index = columnGM.visibleIndexToIndex(endColumn);
      // The line spans from the left of the first column to one past the right of the last.
      // Example: x 100, last column at 300 with size 50 gives 300 + 50 - 100 + 1 = 251.
      int width = _getColumnX(index) + columnGM.getItemSize(index) - x + 1;
      if (getVerticalSeparatorsVisible())
      {        
        Painter vPainter = getVerticalSeparatorPainter();  
        if (vPainter != null)
        {
          Dimension vPreferredSize = vPainter.getPreferredSize(context);
          int vSepWidth = vPreferredSize.width;
          // Widened to the left by the vertical separator width so the line also covers the
          // crossing with the vertical separator.
          x -= vSepWidth;
          width += vSepWidth;
        }
      }

      // Draw separator lines starting at startRow and ending at endRow,
      // below each visible row
      for (int i = startRow; i <= endRow; i++)
      {
        index = rowGM.visibleIndexToIndex(i);
        if (rowGM.isItemVisible(index))
        {
          int borderY = rowGM.getItemSize(index);
          // The separator sits just below the row, at its position plus its size.
          int pos     = borderY + rowGM.getItemPosition(index);
          hSepPainter.paint(context, g, x, pos, width, height);
        }
      }

    }
  }

  // Paints all vertical grid lines
  private void _paintVerticalGridLines(PaintContext context, Graphics g,
                                       Rectangle clip, int startRow, 
                                       int endRow, int startColumn, int endColumn)
  {
    if (getVerticalSeparatorsVisible() ||
        getHorizontalSeparatorsVisible())
    {
      // 1 is the left to right reading direction
      boolean l2r = getActualReadingDirection() == 1;
      Painter painter = getVerticalSeparatorPainter();
        
      // Return if there is no vertical separator painter
      if (painter == null)
      {
        return;
      }
        
      GeometryManager rowGM = getRowGeometryManager();
      GeometryManager columnGM = _getColumnGeometryManager();

      int width       = painter.getPreferredSize(context).width;

      // Without vertical separators only the line after the last column is drawn
      if (!getVerticalSeparatorsVisible())
      {
        // With only horizontal separators on, a single vertical line is drawn, after the last
        // column.
        startColumn = endColumn = getColumnCount() - 1;
      }

      // Compute starting y, and height
      int index = rowGM.visibleIndexToIndex(startRow);
      int y  = rowGM.getItemPosition(index);

      index = rowGM.visibleIndexToIndex(endRow);
      // Same span rule as the horizontal lines. Example: first row at 0, last at 200 with size 20
      // gives 221.
      int height = rowGM.getItemPosition(index) +
                   rowGM.getItemSize(index) - y + 1;

      // Extend the lines over the horizontal separator lines
      if (getHorizontalSeparatorsVisible())
      {        
        Painter hPainter = getHorizontalSeparatorPainter();
        if (hPainter != null)
        {
          Dimension hPreferredSize = hPainter.getPreferredSize(context);
          int hSepHeight = hPreferredSize.height;
          // Raised and lengthened by the horizontal separator height so the line also covers the
          // crossing with the horizontal separator.
          y -= hSepHeight;
          height += hSepHeight;
        }
      }
      // Draw vertical separator lines starting at startColumn and ending at endColumn
      for (int i = startColumn; i <= endColumn; i++)
      {
        index = columnGM.visibleIndexToIndex(i);
        if (columnGM.isItemVisible(index))
        {
          int pos = columnGM.getItemPosition(index);
          if (l2r)
          {
            pos += columnGM.getItemSize(index);
          }
          
          painter.paint(context, g, pos, y, width, height);
        }
      }
    }
  }

  // Converts a visible column index into a column index.
  private int _convertVisibleColumnIndexToColumnIndex(int index)
  {
    GeometryManager columnGM = _getColumnGeometryManager();
    
    // With nothing hidden, both orders match and no scan is needed.
    if (getVisibleColumnCount() == getColumnCount())
    {
      return index;
    }
    else
    {
      int i,temp,visibleIndex;
      i            = 0;
      visibleIndex = -1;

      // Walks the display order, counting shown items until the index-th one, and returns its
      // display position. index must be below getVisibleColumnCount(). Example: shown flags true,
      // false, true and index 1 return 2.
      while (visibleIndex < index)
      {
        temp = columnGM.visibleIndexToIndex(i);
        if (columnGM.isItemVisible(temp))
        {          
          visibleIndex++;
        }
        i++;
      }
      return  i-1;
    }  
  }

  // Converts a visible row index into a row index.
  private int _convertVisibleRowIndexToRowIndex(int index)
  {
    if (getVisibleRowCount() == getRowCount())
    {
      return index;
    }
    else
    {
      int i         = 0;
      int visibleIndex  = -1;
      GeometryManager rowGM = getRowGeometryManager();

      // Same scan as for columns. index must be below getVisibleRowCount().
      while (visibleIndex < index)
      {
        int temp = rowGM.visibleIndexToIndex(i);

        if (rowGM.isItemVisible(temp))
        {          
          visibleIndex++;
        }
        i++;
      }
      return  i-1;
    }      
  }
  
  private void _handleKeyTyped(KeyEvent e)
  {
    // If the user has consumed this event, return
    if (e.isConsumed())
      return;

    // With no visible column or row there is no cell to route keys to.
    if ((getVisibleColumnCount() == 0) || (getVisibleRowCount() == 0))
      return;

    if (_focusCell != null && isCellEnabled(_focusCell.column, _focusCell.row))
    {
      // Get the handler for the appropriate column
      CellInputHandler handler = getColumnCellInputHandler(_focusCell.column);

      char c = e.getKeyChar();

      // Escape, return, tab and newline typed characters are consumed here, so neither the cell
      // handler nor _sendKeyToHandler sees them. Escape and Enter are handled on key press by
      // GridKeyListener.
      if (c == '\u001b' || c == '\r' || c == '\t' || c == '\n')
        e.consume();

      // Return if the key event was consumed
      if (e.isConsumed())
        return;

      // Route KeyEvent to the appropriate input handler
      handler.keyTyped(e, this, _focusCell.column, _focusCell.row);
    }

    // A key the cell handler leaves unconsumed, or any key with no enabled focus cell, goes to
    // _sendKeyToHandler.
    if (!e.isConsumed())
    {
      _sendKeyToHandler(e);
    }

  }

  private void _handleKeyReleased(KeyEvent e)
  {
    // If the user has consumed this event, return
    if (e.isConsumed())
      return;

    if ((getVisibleColumnCount() == 0) || (getVisibleRowCount() == 0))
      return;

    if (_focusCell != null && isCellEnabled(_focusCell.column, _focusCell.row))
    {
      // Get the handler for the appropriate column
      CellInputHandler handler = getColumnCellInputHandler(_focusCell.column);

      // Route KeyEvent to the appropriate input handler
      handler.keyReleased(e, this, _focusCell.column, _focusCell.row);
    }

    return;
  }

  private void _handleKeyPressed(KeyEvent e)
  {
    // If the user has consumed this event, return
    if (e.isConsumed())
      return;

    if ((getVisibleColumnCount() == 0) || (getVisibleRowCount() == 0))
      return;

    if (_focusCell != null && isCellEnabled(_focusCell.column, _focusCell.row))
    {
      // Get the handler for the appropriate column
      CellInputHandler handler = getColumnCellInputHandler(_focusCell.column);

      // Route KeyEvent to the appropriate input handler
      handler.keyPressed(e, this, _focusCell.column, _focusCell.row);
    }

    if (!e.isConsumed())
    {
      _sendKeyToHandler(e);
    }

    return;
  }

  private class EditFocus extends FocusAdapter
  {
    public void focusLost(FocusEvent event)
    {
      // Temporary focus losses, such as window deactivation, are ignored so that editing survives
      // them. Only a permanent loss is passed on to the grid.
      if (!event.isTemporary())
        Grid.this.focusLost(event);
    }
  }

  private void _updateEnabledStates()
  {
    int rows = getRowCount();
    int cols = getColumnCount();

    if ((rows == 0) || (cols == 0))
    {
      // An empty grid leaves the array null, so readers must allow for null.
      _enabledStates = null;
      return;
    }

    // Reallocates only when the size changes. Every entry is then set to true either way, so any
    // earlier disabled state is dropped.
    if (_enabledStates == null || cols != _enabledStates.length ||
        rows != _enabledStates[0].length)
    {
      _enabledStates = new boolean[cols][rows];
    }

    for (int i = 0; i < cols; i++)
    {
      for (int j = 0; j < rows; j++)
      {
        _enabledStates[i][j] = true;
      }
    }
  }

  private Rectangle _getColumnRect(int column)
  {
    Point origin     = getCanvasOrigin();
    Dimension size   = getInnerSize();
    Rectangle rect   = new Rectangle();

    rect.x     = _getColumnX(column);
    // The column spans the viewport height, starting at the top of the viewport in canvas
    // coordinates.
    rect.y     = -origin.y;
    rect.width = _getColumnGeometryManager().getItemSize(column);
    rect.height = size.height;

    return rect;
  }

  private Rectangle _getRowRect(int row)
  {
    GeometryManager rowGM = getRowGeometryManager();
    Point origin     = getCanvasOrigin();
    Dimension size   = getInnerSize();
    Rectangle rect   = new Rectangle();

    rect.x     = -origin.x;
    rect.y     = rowGM.getItemPosition(row);
    rect.width = size.width;
    rect.height = rowGM.getItemSize(row);

    return rect;
  }

  // Moves the edit control to the appropriate position given the current
  // grid state.
  private void _moveEditControl()
  {
    // If there isn't an editor or a focus cell, return.
    if ((_editControl == null) || (_focusCell == null))
      return;

    CellInputHandler h = getColumnCellInputHandler(_focusCell.column);
    Rectangle rect = h.getEditControlBounds(this, _focusCell.column,
                                            _focusCell.row);

    // Handler bounds are relative to the cell and are moved to canvas coordinates. If there are
    // none, the whole cell is used, or null when the cell is off screen.
    if (rect != null) 
    {
      rect.x += _getColumnX(_focusCell.column);
      rect.y += getRowGeometryManager().getItemPosition(_focusCell.row);
    }
    else
    { // Cell bounds
      rect = _getCellRect(_focusCell.column, _focusCell.row);
    }
    
    getCanvasOrigin();

    // A null rectangle hides the edit control instead of leaving it at a stale position.
    if (rect == null)
      _editControl.setVisible(false);
    else
    {
      ImmInsets insets = getBorderInsets();
      
      // Border insets move the rectangle from canvas to component coordinates.
      rect.x += insets.left;
      rect.y += insets.top;
      
      _editControl.setBounds(rect.x, rect.y, rect.width, rect.height); 
      _editControl.setVisible(true);
      _editControl.validate();
      _editControl.repaint();
    }
  }

  // Returns true if the row is completely visible
  private boolean _isRowCompletelyOnScreen(int row)
  {
    GeometryManager rowGM = getRowGeometryManager();
    Point p = getCanvasOrigin();
    Dimension d = getInnerSize();
    int pos = rowGM.getItemPosition(row);
    int size = rowGM.getItemSize(row);
         
    // The origin is negated to give the top visible canvas y.
    p.y = -p.y;

    if ((pos < p.y) || (pos > (p.y + d.height)))
      return false;

    // A row running past the bottom is incomplete only if it could fit. A row as tall as the
    // viewport or taller counts as complete. Example: viewport 100 and row at 50 with size 80
    // gives false.
    if (((pos + size) > (p.y + d.height)) && (size < d.height))
      return false;

    return true;
  }

  private GridKeyListener _getKeyListener()
  {
    // Created on first use, then the same instance is returned on every call.
    if (_keyListener == null)
      _keyListener = new GridKeyListener();

    return _keyListener;
  }

  private FocusAdapter _getFocusListener()
  {
    if (_focusListener == null)      
      _focusListener = new EditFocus();

    return _focusListener;
  }

  private GeometryListener _getRowGeometryChangeListener()
  {
    if (_rowGeometryChangeListener == null)    
      _rowGeometryChangeListener = new RowGeometryChangeListener();

    return _rowGeometryChangeListener;
  }

  private GeometryListener _getColumnGeometryChangeListener()
  {
    if (_columnGeometryChangeListener == null)
      _columnGeometryChangeListener = new ColumnGeometryChangeListener();

    return _columnGeometryChangeListener;
  }

  // Handles mouse clicked events.
  private void _handleMouseClicked(MouseEvent e, Cell cell,
                                   CellInputHandler handler)
  {
    // Cell may be null
    if (cell != null && isCellEnabled(cell.column, cell.row))
    {
      // Translate mouse event to cell coordinates
      int x = -getColumnPosition(cell.column);
      int y = -getRowPosition(cell.row);
      
      // Handlers get cell relative coordinates. The event is translated back afterwards so later
      // listeners see viewport coordinates.
      e.translatePoint(x, y);
      
      handler.mouseClicked(e, this, cell.column, cell.row);
      
      // Restore mouse event to viewport coordinates
      e.translatePoint(-x, -y);
    }
  }
  private void _handleMousePressed(MouseEvent mouseEvent, Cell cell, 
                                   CellInputHandler handler)
  {
    _handlingMousePressed = true;
    boolean isLeftButton  = SwingUtilities.isLeftMouseButton(mouseEvent);
    boolean isShiftDown   = mouseEvent.isShiftDown();
    boolean isControlDown = mouseEvent.isControlDown();

    // Shift or control on a press sets _cancelEdit until the next release.
    _cancelEdit = isShiftDown || isControlDown;

    // avoid excess repainting while we're changing selection, etc.
    this.freezeRepaints();
    try
    {
      // Left presses take focus even outside any cell, before the null check.
      if (isLeftButton)
        requestFocus();

      // The grab cell is recorded even when null. The release goes to this cell's handler, not the
      // cell under the release point.
      _mouseGrabCell = cell;
      _mouseGrabCellArmed = true;

      // Cell may be null
      if (cell == null)
        return;

      if (isCellEnabled(cell.column, cell.row))
      {
        // Translate mouse event to cell coordinates
        int x = -getColumnPosition(cell.column);
        int y = -getRowPosition(cell.row);

        mouseEvent.translatePoint(x, y);
        // Call the handler
        handler.mousePressed(mouseEvent, this, cell.column, cell.row);
        // Restore mouse event to viewport coordinates
        mouseEvent.translatePoint(-x, -y);
      }

      // Only change the selection for the left mouse button
      // and if the event wasn't consumed by the cell input handler
      if (!mouseEvent.isConsumed() && isLeftButton)
      {
        // Manage selection for this event
        GridSelectionManager selection = getGridSelectionManager();
        
        // If shift is down, this is an extended selection
        if (isShiftDown)
        {
          // use the clicked cell as anchor if there is none
          if (getAnchorCell() == null)
          {
            // With no anchor yet, the clicked cell becomes the anchor and the range is that single
            // cell.
            setAnchorCell(cell);
          }

          TwoDSelection sel = getModelRangeSelection(cell.column,
                                                     cell.row,
                                                     getAnchorCell().column,
                                                     getAnchorCell().row);
          // if the control key is down, we add to an existing
          // selection
          if (isControlDown)
          {
            selection.addSelection(sel);
          }
          else
          {
            selection.setSelection(sel, null);
          }
        }
        // Code which handles single mode selection
        else
        {
          TwoDSelection sel = new TwoDSelection(null, null, cell);
          
          // if the control key is down, we toggle the selection on and off
          if (isControlDown)
          {
            if (selection.getSelection().containsCell(cell))
            {
              selection.removeSelection(sel);
            }
            else
            {
              selection.addSelection(sel);
            }
          }
          // otherwise select only this cell
          else
          {
            selection.setSelection(sel, null);
          }
          
          // don't forget to reset the anchor
          setAnchorCell(cell);
        }
        // Consume the event to signal that we've dealt with it
        mouseEvent.consume();
      }

    }
    catch (PropertyVetoException e)
    {
      // A vetoed selection change is ignored
    }
    finally
    {
      this.unfreezeRepaints();
      _handlingMousePressed = false;
    }
  }
  private void _handleMouseEntered(MouseEvent e, Cell cell, 
                                   CellInputHandler handler)
  {
    // The cell we're interested in will be where we just entered.
    _moveCell = cell;
    
    if ( _moveCell != null && isCellEnabled(cell.column, cell.row))
    {
      int x = -getColumnPosition(_moveCell.column);
      int y = -getRowPosition(_moveCell.row);

      e.translatePoint(x, y);
      handler.mouseEntered(e, this, _moveCell.column, _moveCell.row);
      e.translatePoint(-x, -y);
    }

  }

  // Handles mouseExited events. This event is generated when the mouse leaves
  // the bounds of a cell.
  private void _handleMouseExited(MouseEvent e, Cell cell, 
                                  CellInputHandler handler)
  {
    if (_moveCell != null && isCellEnabled(_moveCell.column, _moveCell.row))
    {
      // Uses the handler of the cell last entered, not the one passed in. _moveCell is not cleared
      // here.
      CellInputHandler h = getColumnCellInputHandler(_moveCell.column);
      int x = -getColumnPosition(_moveCell.column);
      int y = -getRowPosition(_moveCell.row);
      
      e.translatePoint(x, y);
      h.mouseExited(e, this, _moveCell.column, _moveCell.row);
      e.translatePoint(-x, -y);
    }    
  }

  // Handles mouseReleased events.
  private void _handleMouseReleased(MouseEvent mouseEvent, Cell cell,
                                    CellInputHandler handler)
  {
    if (cell != null)
      scrollCellIntoView(cell.column, cell.row);

    // Any drag autoscroll stops on release.
    GridAutoScroller.getAutoScroller().cancel();

    if (_mouseGrabCell != null)
    {
      if (isCellEnabled(_mouseGrabCell.column, _mouseGrabCell.row))
      {
        int mouseGrabColumn = _mouseGrabCell.column;
        int mouseGrabRow = _mouseGrabCell.row;
                
        CellInputHandler mouseGrabHandler = 
          getColumnCellInputHandler(mouseGrabColumn);
                
        // Translate mouse event to cell coordinates
        int x = -getColumnPosition(mouseGrabColumn);
        int y = -getRowPosition(mouseGrabRow);
                
        // Coordinates are relative to the grab cell, so they can lie outside that cell or be
        // negative.
        mouseEvent.translatePoint(x, y);
                
        mouseGrabHandler.mouseReleased(mouseEvent, this, mouseGrabColumn,
                                       mouseGrabRow);
        mouseEvent.translatePoint(-x, -y);
      }
            
      // Reset the grabbed cell.
      _mouseGrabCell         = null;
      _mouseGrabCellArmed    = false;
    }

    _cancelEdit = false;

    return;
  }

  // Handles mouse move events. The handler passed in belongs to the cell
  // under the mouse.
  private void _handleMouseMoved(MouseEvent e, Cell cell,
                                 CellInputHandler handler) 
  {
    // When the mouse has moved from one cell into another, the previous
    // cell's handler gets mouseExited and the new cell's handler gets
    // mouseEntered. A missing cell is represented by -1 indices.
    int x = e.getX();
    int y = e.getY();
    
    int moveColumn = -1;
    int moveRow    = -1;
    int lastMoveColumn = -1;
    int lastMoveRow    = -1;
    
    if (cell != null)
    {
      moveColumn = cell.column;
      moveRow = cell.row;
    }
    
    if (_moveCell != null)
    {
      lastMoveColumn = _moveCell.column;
      lastMoveRow = _moveCell.row;
    }
    
    // Only a change of cell raises the synthetic exit and enter events. Moves within one cell skip
    // them.
    if ((moveColumn != lastMoveColumn) || (moveRow != lastMoveRow)) 
    {
      // Notify the previous cell that the mouse has left it
      if (_moveCell != null && isCellEnabled(_moveCell.column,
                                             _moveCell.row))
      {
        // The synthetic events carry coordinates relative to their own cell, matching the
        // translation used elsewhere.
        MouseEvent newEvent = new MouseEvent(this, MouseEvent.MOUSE_EXITED,
                                             e.getWhen(), e.getModifiers(), 
                                             x - getColumnPosition(lastMoveColumn),
                                             y - getRowPosition(lastMoveRow),
                                             e.getClickCount(), 
                                             e.isPopupTrigger());

        CellInputHandler h = getColumnCellInputHandler(lastMoveColumn);
        h.mouseExited(newEvent, this, lastMoveColumn, lastMoveRow);
      }
      
      // Notify the new cell that the mouse has entered it
      if (cell != null && isCellEnabled(cell.column, cell.row) )
      {
        MouseEvent newEvent = new MouseEvent(this, MouseEvent.MOUSE_ENTERED, 
                                             e.getWhen(), e.getModifiers(),
                                             x - getColumnPosition(moveColumn),
                                             y - getRowPosition(moveRow),
                                             e.getClickCount(),
                                             e.isPopupTrigger());

        CellInputHandler h = getColumnCellInputHandler(moveColumn);
                
        h.mouseEntered(newEvent, this, moveColumn, moveRow);
      }
            
      // Save location of new current cell
      _moveCell = cell;        
    }

    // Handle the move itself
    // Translate mouse event to cell coordinates
    if (_moveCell != null && isCellEnabled(_moveCell.column, _moveCell.row))
    {
      int xOff = -getColumnPosition(_moveCell.column);
      int yOff = -getRowPosition(_moveCell.row);
            
      e.translatePoint(xOff, yOff);
            
      // After the update _moveCell is the cell under the mouse, which the passed handler belongs
      // to.
      handler.mouseMoved(e, this, _moveCell.column, _moveCell.row);
            
      e.translatePoint(-xOff, -yOff);
    }
  }
  private void _handleMouseDragged(MouseEvent e,
                                   Cell location,
                                   CellInputHandler mouseGrabHandler)
  {

    if (_mouseGrabCell != null)
    {
      int mouseGrabColumn = _mouseGrabCell.column;
      int mouseGrabRow    = _mouseGrabCell.row;

      if (isCellEnabled(mouseGrabColumn, mouseGrabRow))
      {
        // Always dispatch to the mouseGrabCell
        // as long as the mouse has not been released...
        // Translate mouse event coordinates to origin of mouseGrabCell:
        CellInputHandler h = getColumnCellInputHandler(mouseGrabColumn);

        // Negated so that translatePoint moves the event into the grab cell's own space. For
        // example, a column at x=120 turns a drag at x=130 into x=10 for the handler.
        int x = -getColumnPosition(mouseGrabColumn);
        int y = -getRowPosition(mouseGrabRow);

        // mouse event coordinates are not translated yet
        e.translatePoint(x, y);

        // Armed only while the pointer is inside the grab cell, with the edges counted as inside.
        // Dragging out of the cell disarms it but keeps the grab, so the handler keeps getting the
        // events.
        _mouseGrabCellArmed =
          ((e.getX() >= 0) &&
           (e.getX() <= getColumnWidth(mouseGrabColumn)) &&
           (e.getY() >= 0) &&
           (e.getY() <= getRowHeight(mouseGrabRow)));

        h.mouseDragged(e, this, mouseGrabColumn, mouseGrabRow);
        // Puts the grid coordinates back, so the selection and autoscroll code below read the same
        // point whether or not a handler ran.
        e.translatePoint(-x, -y);
      }

      //
      // Now we handle the selection based on the input handler's
      // interpretation of the event coordinates
      //
      if (!e.isConsumed())
      {
        //
        // No CellInputHandler consumed the mouse drag event...
        // extend the selection based on this.
        //

        // OK, time to set the selection from the selection anchor
        // to the current position
        //
        // Note that 'location' defines our selection end point.
        //

        // only extend the selection when none of the low modifier bits are set
        int mods = InputEventUtils.getMods(e);
        // The range always runs from the grab cell to location. Each drag step replaces the whole
        // selection instead of adding to it.
        if (((mods & 7) == 0) &&
            (location != null))
        {
          // We want the repaint of the selection to happen all at
          // once, at the end
          freezeRepaints();
          try
          {
            GridSelectionManager selection = getGridSelectionManager();
            // growSelection takes the same lock, so autoscroll growth and mouse drags change the
            // selection and _lastColumn/_lastRow one at a time.
            synchronized (_scrollLock)
            {
              try
              {
                TwoDSelection newSel = getModelRangeSelection(mouseGrabColumn, mouseGrabRow,
                                                              location.column, location.row);
                // A veto leaves the previous selection in place, but focus still moves and
                // _lastColumn/_lastRow still advance to location.
                selection.setSelection(newSel, _mouseGrabCell);
              }
              catch (PropertyVetoException ex)
              {
                // do nothing
              }

              // Must follow setSelection, because _moveFocus reads the selection just set.
              _moveFocus(location);

              // Kept so growSelection can extend one axis while the other stays where the mouse
              // last was.
              _lastColumn = location.column;
              _lastRow    = location.row;
            }
          }
          finally
          {
            unfreezeRepaints();
          }
        }
      }
    }

    // Runs for every drag, even with no grab cell or a consumed event, so autoscroll can start and
    // stop with the pointer.
    _checkScroller(e);
  }

  /**
   * Leaves focus alone when there is no focus cell or it is still inside the selection. Otherwise
   * the new focus takes each axis from the selection on that axis. Where that axis selection is
   * empty, the index stays -1 and location supplies it.
   */
  private void _moveFocus(Cell location)
  {
    GridSelectionManager selection = getGridSelectionManager();
    TwoDSelection  sel = selection.getSelection();
    Cell           fCell = getFocusCell();

    if ((fCell == null) || sel.containsCell(fCell))
      return;

    // take the focus column and row from the selection where it has a
    // single item, otherwise from the location cell
    OneDSelection csel = sel.getColumnSelection();
    OneDSelection rsel = sel.getRowSelection();
    int  col    = -1;
    int  row    = -1;

    if (!csel.isEmpty())
      col = csel.getSingleItem();
    if (!rsel.isEmpty())
      row = rsel.getSingleItem();

    if (col == -1)
      col = location.column;
    if (row == -1)
      row = location.row;

    Cell newCell = new Cell(col, row);
    setFocusCell(newCell);
  }

  /**
   * Moves the selection end on one axis only, to index. The other axis keeps the last dragged-to
   * value. Does nothing unless a grab cell is set, and a veto is ignored.
   */
  void growSelection(boolean growColumn, int index)
  {
    if (_mouseGrabCell != null)
    {
      GridSelectionManager selection = getGridSelectionManager();

      synchronized (_scrollLock)
      {
        if (growColumn)
          _lastColumn = index;
        else
          _lastRow = index;

        TwoDSelection newSel = getModelRangeSelection(_mouseGrabCell.column,
                                                      _mouseGrabCell.row, _lastColumn, _lastRow);

        Cell        cell = new Cell(_lastColumn, _lastRow);

        try
        {
          selection.setSelection(newSel, _mouseGrabCell);
        }
        catch (PropertyVetoException ex)
        {
        }

        _moveFocus(cell);
      }
    }
  }


  /**
   * The edge zone is half the average item size. Example: 10 columns totalling 800 px give an
   * average of 80 and a zone of 40. With an inner width of 600, a canvas x below 40 scrolls left
   * and above 560 scrolls right. With no columns the zone is 0, so only points outside the area
   * trigger.
   */
  private void _checkScroller(MouseEvent e)
  {
    GridAutoScroller      autoScroller = GridAutoScroller.getAutoScroller();
    boolean               needHorizontal = false;
    boolean               needVertical = false;
    boolean               horizontalDecrease = false;
    boolean               verticalDecrease = false;
    int                   pointToCheck;
    int                   max;
    int                   count;
    int                   averageItemSize;

    //
    // First check horizontal, and then vertical.
    // The autoscroll should trigger if the mouse is within 1/2
    // the width of the average column from the left or right edge.
    // It should scroll if it's within 1/2 the height of the average
    // row from the top or bottom edge.
    //

    pointToCheck = e.getX();
    // Shifted by the canvas origin before the test against the edge zone.
    pointToCheck += getCanvasOriginX();

    max = getInnerSize().width;
    count = getColumnCount();
    averageItemSize = 0;

    if (count != 0)
      averageItemSize =
      _getColumnGeometryManager().getTotalSize() / count;

    averageItemSize /= 2;

    if (pointToCheck < averageItemSize)
    {
      needHorizontal = true;
      horizontalDecrease = true;
    }
    else if (pointToCheck > (max - averageItemSize))
    {
      needHorizontal = true;
      horizontalDecrease = false;
    }

    pointToCheck = e.getY();
    pointToCheck += getCanvasOriginY();

    max = (getInnerSize()).height;
    count = getRowCount();
    averageItemSize = 0;

    if (count != 0)
      averageItemSize =
      getRowGeometryManager().getTotalSize() / count;

    averageItemSize /= 2;

    if (pointToCheck < averageItemSize)
    {
      needVertical = true;
      verticalDecrease = true;
    }
    else if (pointToCheck > (max - averageItemSize))
    {
      needVertical = true;
      verticalDecrease = false;
    }


    // Cancelling when neither axis is near an edge stops a pending scroll once the pointer moves
    // back inside.
    if (!needHorizontal & !needVertical)
      autoScroller.cancel();
    else
      autoScroller.schedule(this, needHorizontal, horizontalDecrease,
                            needVertical, verticalDecrease);
  }


  /**
   * @param column start column location at which columns were added
   */
  private void _columnsAdded(int column,
                            int columnCount)
  {
    // Adjust lists
    if (_painters != null)
      _painters.addItems(column, columnCount);

    // Both per-column lists stay null until first needed, so there is nothing to shift before
    // then.
    if (_cellInputHandlers != null)
      _cellInputHandlers.addItems(column, columnCount);

  }


  /**
   * Mirrors _columnsAdded, so the per-column lists stay aligned with the model's columns.
   */
  private void _columnsRemoved(int column,
                               int columnCount)
  {
    if (_painters != null)
      _painters.removeItems(column, columnCount);
    if (_cellInputHandlers != null)
      _cellInputHandlers.removeItems(column, columnCount);
  }

  /**
   * A first column or row the user asked for (not -1) wins, and is applied once that extent is
   * nonzero. Otherwise the view scrolls to the first visible column or row only when all the
   * content fits in the inner size.
   */
  private void _checkForFirstColumnRow(Dimension d)
  {
    Dimension size = (getInnerSize());
    int       index;

    if (_firstColumn != -1)
    {
      // apply firstColumnShowing if the width is > 0
      // or based on the firstColumn (which was set by user)

      if (d.width != 0)
        setFirstColumnOnScreen(_firstColumn);
    }
    else if ((size.width >= d.width) && (d.width != 0))
    {
      // Scroll all the way to the min column...
      index = getNextVisibleColumn(-1);
      // -1 means no column is visible, so the scroll position is left unchanged.
      if (index != -1)
        setFirstColumnOnScreen(index);
    }


    if (_firstRow != -1)
    {
      // make the row in first the first one that appears if height > 0
      if (d.height != 0)
        setFirstRowOnScreen(_firstRow);
    }
    else
    {
      if ((size.height >= d.height) && (d.height != 0))
      {
        // Scroll all the way to the min row...
        index = getNextVisibleRow(-1);
        if (index != -1)
          setFirstRowOnScreen(index);
      }
    }
  }


  /**
   * The keystrokes must match those in _registerKeyboardActions, or a binding is left behind.
   */
  private void _unregisterKeyboardActions()
  {
    KeyStroke s = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);

    unregisterKeyboardAction(s);

    s = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
    unregisterKeyboardAction(s);
  }

  private void _registerKeyboardActions()
  {
    // One listener serves both keys. The action command tells them apart, and Key compares it
    // against "_PAGE_UP".
    ActionListener l = new Key();
    KeyStroke      s = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0);

    registerKeyboardAction(l, "_PAGE_UP", s, JComponent.WHEN_FOCUSED);

    s = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
    registerKeyboardAction(l, "_PAGE_DOWN", s, JComponent.WHEN_FOCUSED);
  }

  private void _updateCellInputHandlerUI()
  {
    // update UI for the model handlers
    if (_cellInputHandlers != null)
    {
      int count = _cellInputHandlers.getItemCount();
      for (int i = 0; i < count; i++)
      {
        Object data = _cellInputHandlers.getData(i);
        // Columns with no handler of their own have null entries.
        if (data != null)
          ((CellInputHandler)data).updateUI();
      }
    }

    // also update the default handler
    CellInputHandler h = getDefaultInputHandler();
    // The default handler is not held in the list, so it is updated separately.
    h.updateUI();
  }

  private SelectionListener _getSelectionListener()
  {
    if (_selectionListener == null)
      _selectionListener = new SelectionListener();
    return _selectionListener;
  }

  /**
   * Columns, rows and cell ranges are painted inside one freeze so the repaints merge. The finally
   * block unfreezes even if painting throws.
   */
  private void _paintSelections(TwoDSelection repaintSel)
  {
    // We want the repaint of the selection to happen all at once, at
    // the end
    freezeRepaints();
    try
    {
      // Paint column selection
      _paintColumnRanges(repaintSel.getColumnSelection().getRanges());
      // Paint row selection
      _paintRowRanges(repaintSel.getRowSelection().getRanges());
      // Paint cell selection
      _paintCellRanges(repaintSel.getCellRanges());
    }
    finally
    {
      unfreezeRepaints();
    }
  }

  private void _paintColumnRanges(Range[] ranges)
  {
    int n = (ranges == null) ? 0 : ranges.length;

    for (int i = 0; i < n; i++)
    {
      // Both limits are inclusive.
      for (int j = ranges[i].getLowerLimit();
           j <= ranges[i].getUpperLimit(); j++)
      {
        paintColumn(j);
      }
    }
  }

  private void _paintRowRanges(Range[] ranges)
  {
    int n = (ranges == null) ? 0 : ranges.length;

    for (int i = 0; i < n; i++)
    {
      for (int j = ranges[i].getLowerLimit();
           j <= ranges[i].getUpperLimit(); j++)
      {
        paintRow(j);
      }
    }
  }

  private void _paintCellRanges(CellRange[] ranges)
  {
    // Cell ranges arrive in model coordinates and must be converted to visible ones before
    // painting. The result may be null.
    ranges = _visibleCellRangesFromModelCellRanges(ranges);

    int n = (ranges == null) ? 0 : ranges.length;

    for (int i = 0; i < n; i++)
    {
      paintVisibleCellRange(ranges[i]);
    }
  }

  /**
   * Order matters. The cancel event fires before anything changes. The control is added while
   * hidden and gets its font, then the grid takes focus and scrolls. The handler then starts the
   * edit, and only afterwards is the control positioned and focused.
   */
  private void _startCellEdit(int column, int row)
  {
    //
    // If the Grid is already editing the specified cell, bail out.
    //
    synchronized (this)
    {
      // Holds the grid's lock so the editing state and _focusCell are read together.
      if (isEditing() && _focusCell != null &&
          _focusCell.column == column && _focusCell.row == row)
        return;
    }

    CellInputHandler inputHandler = getColumnCellInputHandler(column);

    Component        editControl = inputHandler.getEditControl(this,
                                                              column,
                                                              row);

    // With no edit control nothing is fired and no state changes.
    if (editControl == null)
      return;

    //
    // check to see if anyone objects to us starting this edit
    //
    if (fireCancelableCellEvent(column, row,
                                2001))
      return;

    // Set only after no listener cancelled the edit.
    _editControl = editControl;

    // grab the child components when focus moves
    _editControlChildren =
      inputHandler.getFocusableComponents(this, column, row);
    _addListeners(_editControlChildren);


    // add the edit component and set the font
    editControl.setVisible(false);
    // Added while hidden so it never shows before _moveEditControl places it.
    add(editControl);

    AppearanceManager am = getAppearanceManager();

    Appearance appearance = am.getCellPaintingAppearance(column, row);
    Font       font = appearance.getFont();

    // Falls back to the grid font when the cell appearance has none.
    if (font == null)
      font = getFont();

    editControl.setFont(font);

    _addNextFocus(_editControlChildren);

    // freeze the repaints until we are finished startEdit
    freezeRepaints();

    try
    {
      //
      // Ask Grid to make the cell we are going to edit
      // the focus cell
      //
      requestFocus(column, row, null);

      //
      // Scrolls it into view
      //
      scrollCellIntoView(column, row);

      //
      // Now ask the input handler to actually start the edit
      //
      Object data = getModel().getData(column, row);
      // A failing startEdit ends the edit without saving. The return still unfreezes repaints
      // through the outer finally.
      try
      {
        inputHandler.startEdit(this, column, row, data);
      }
      catch (Exception e)
      {
        // finish the edit, but don't save
        _doneEditing(false);

        return;
      }

      //
      // now finish setting up the editor control
      //
      _moveEditControl();

      // give the edit control focus if it is visible
      if (editControl.isVisible()) {
        editControl.requestFocus();
      }
    }
    finally
    {
      // and unfreeze repaints
      unfreezeRepaints();
    }

  }

  private void _setDrawSelectionBorder(boolean draw, boolean requestPaint)
  {
    // Repaints only on a real change. Passing false for requestPaint lets the caller repaint
    // later.
    if (draw != _drawSelectionBorder)
    {
      _drawSelectionBorder = draw;
      if (requestPaint)
        _paintSelections(getSelection());
    }
  }


  /**
   * The selection border wins. The focus-cell highlight is drawn only when the border was not
   * painted, either because the focus cell is outside the selection or because
   * paintSelectionBorder returned false.
   */
  private void _paintFocusCellOrSelectionBorder(Graphics g, boolean paintFocusCell)
  {
    if (hasFocus() || isAlwaysDrawFocusCellHighlite())
    {
      boolean selPaint = false;

      if (getDrawSelectionBorder())
      {
        Cell        focusCell = getFocusCell();
        TwoDSelection sel = getSelection();

        if ((focusCell == null) || sel.containsCell(focusCell))
        {
          selPaint = paintSelectionBorder(g);
        }
      }

      if (!selPaint && paintFocusCell)
      {
        if (getDrawFocusCellHighlite())
        {
          paintFocusCell(g);
        }
      }
    }
  }

  private void _paintBorderAroundCells(Rectangle drawRect, Graphics g)
  {
    // The painter comes from UIManager. If none is installed, no border is drawn.
    BorderPainter ptr = (BorderPainter)UIManager.get("Grid.focusPainter");

    if (ptr != null)
    {
      ptr.paint(getPaintContext(), g,
                drawRect.x, drawRect.y,
                drawRect.width, drawRect.height);
    }
  }

  /**
    * Internal method to determine the selection's bounds.
    * @return The selection bounds, or <CODE>null</CODE> if
    *         the selection cannot be drawn as a rectangle.
    */
  private Rectangle _getSelectionBounds()
  {
    // This is used by the borders to figure out the selection
    // bounds...  We don't currently support ranges of rows, columns,
    // cells minus an exact subset (i.e. CellRange has to describe whole
    // selection minus the rows/columns).
    TwoDSelection sel = getSelection();

    // Each stage below starts from the bounds the previous stage left, all in visible indices
    // until the final translation.
    if (sel.isEmpty())
      return null;

    int           minRow = -1;
    int           minCol = -1;
    int           maxRow = -1;
    int           maxCol = -1;

    GeometryManager cgm = _getColumnGeometryManager();
    GeometryManager rgm = getRowGeometryManager();

    // Take column selection if it describes the entire selection
    Range[] colRanges = sel.getColumnSelection().getRanges();

    if ((colRanges != null) && (colRanges.length != 0))
    {
      // get visible ranges..
      Range[] vRange = cgm.rangesToVisibleRanges(colRanges);

      // find max bounds
      for (int i = 0; i < vRange.length; i++)
      {
        minCol = (minCol == -1) ? vRange[i].getLowerLimit() :
          Math.min(minCol, vRange[i].getLowerLimit());
        maxCol = (maxCol == -1) ? vRange[i].getUpperLimit() :
          Math.max(maxCol, vRange[i].getUpperLimit());
      }

      Range[] result = new Range[1];
      result[0] = new Range(minCol, maxCol);

      // Example: visible columns 2 through 4 selected give bounds 2..4 over every visible row.
      // Columns 2 and 4 alone fail this test and leave the bounds at -1.
      if (Range.rangesContain(vRange, result))
      {
        // complete selection -- allow it
        minRow = 0;
        maxRow = getVisibleRowCount() - 1;
      }
      else
      {
        // not complete selection
        minCol = -1;
        maxCol = -1;
      }
    }

    Range[] rowRanges = sel.getRowSelection().getRanges();

    if ((rowRanges != null) && (rowRanges.length != 0))
    {
      // get visible ranges..
      Range[] vRange = rgm.rangesToVisibleRanges(rowRanges);

      // find max bounds
      for (int i = 0; i < vRange.length; i++)
      {
        minRow = (minRow == -1) ? vRange[i].getLowerLimit() :
          Math.min(minRow, vRange[i].getLowerLimit());
        maxRow = (maxRow == -1) ? vRange[i].getUpperLimit() :
          Math.max(maxRow, vRange[i].getUpperLimit());
       }

      Range[] result = new Range[1];
      result[0] = new Range(minRow, maxRow);

      // A complete block of rows widens the bounds to every visible column.
      if (Range.rangesContain(vRange, result))
      {
        // complete selection -- allow it
        minCol = 0;
        maxCol = getVisibleColumnCount() - 1;
      }
      else
      {
        // not complete selection
        minRow = -1;
        maxRow = -1;
      }
    }

    CellRange[] vRange = _convertModelToVisibleRanges(sel.getCellRanges());

    if ((vRange != null) && (vRange.length != 0))
    {
      for (int i = 0; i < vRange.length; i++)
      {
        Cell  minCell = vRange[i].getLowerLimit();
        Cell  maxCell = vRange[i].getUpperLimit();

        minCol = (minCol == -1) ? minCell.column :
          Math.min(minCol, minCell.column);
        maxCol = (maxCol == -1) ? maxCell.column :
          Math.max(maxCol, maxCell.column);
        minRow = (minRow == -1) ? minCell.row :
          Math.min(minRow, minCell.row);
        maxRow = (maxRow == -1) ? maxCell.row :
          Math.max(maxRow, maxCell.row);
      }

      CellRange[] result = new CellRange[1];
      result[0] = new CellRange(minCol, minRow, maxCol, maxRow);

      // The ranges must cover the whole union rectangle. Otherwise the selection is not one
      // rectangle and no bounds are returned.
      if (!CellRange.cellRangesContain(vRange, result))
      {
        // not complete set of cell ranges
        minCol = maxCol = maxRow = minRow = -1;
      }
    }

    if ((minRow == -1) || (minCol == -1) ||
        (maxCol == -1) || (maxRow == -1))
    {
      // No selection
      return null;
    }

    // translate all points
    minCol = cgm.visibleIndexToIndex(minCol);
    minRow = rgm.visibleIndexToIndex(minRow);
    maxCol = cgm.visibleIndexToIndex(maxCol);
    maxRow = rgm.visibleIndexToIndex(maxRow);

    // draw the union rectangle
    return getCellBounds(minCol, minRow, maxCol, maxRow);
  }

  /**
   * Created on first request. The AccessibleGrid constructor registers listeners on the model, so
   * a model must be present by then.
   */
  public final AccessibleContext getAccessibleContext()
  {
    if (accessibleContext == null)
      accessibleContext = createAccessibleGrid();
    return accessibleContext;
  }

  public AccessibleGrid getAccessibleGrid()
  {
    // Returns null until getAccessibleContext has run, and _fireActiveEvent then does nothing.
    return (AccessibleGrid)accessibleContext;
  }

  protected AccessibleGrid createAccessibleGrid()
  {
    return new AccessibleGrid();
  }

  /**
   * Fires an accessible active descendant change between the two cells.
   */
  void _fireActiveEvent(Cell oldCell, Cell newCell)
  {
    AccessibleGrid ac = getAccessibleGrid();

    if (ac != null)
    {
      Accessible oldA = null;
      Accessible newA = null;

      if (oldCell != null)
      {
        int oldIndex = ac.getAccessibleIndexAt(oldCell.column, oldCell.row);
        oldA = ac.getAccessibleChild(oldIndex);
      }

      if (newCell != null)
      {
        int newIndex = ac.getAccessibleIndexAt(newCell.column, newCell.row);
        newA = ac.getAccessibleChild(newIndex);
      }

      ac.firePropertyChange("AccessibleActiveDescendant", oldA, newA);
    }
  }

  private class Key implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      String cmd = event.getActionCommand();
      // Any action command other than "_PAGE_UP" is treated as page down. The synthesized event
      // has time 0 and keeps the original modifiers.
      int keyCode = "_PAGE_UP".equals(cmd) ? KeyEvent.VK_PAGE_UP :
                                             KeyEvent.VK_PAGE_DOWN;

      KeyEvent e = new KeyEvent(Grid.this,
                                KeyEvent.KEY_PRESSED,
                                0,
                                event.getModifiers(),
                                keyCode);

      _sendKeyToHandler(e);
    }
  }

  /**
    * This class implements accessibility support for the
    * <code>Grid</code> class.  It provides an implementation of the
    * Java Accessibility API appropriate to table user-interface
    * elements.
    */
  public class AccessibleGrid
    extends AccessibleJComponent
    implements AccessibleSelection,
               PropertyChangeListener,
               TwoDModelListener,
               GridEditListener,
               GeometryListener
  {
    /**
      * Constructs an AccessibleGrid.  Adds listeners to track
      * property, model, geometry and edit changes in the Grid.
      */
      public AccessibleGrid()
      {
        super();

        // Listens to the grid, its model and both geometry managers. getModel() must not return
        // null here.
        Grid.this.addPropertyChangeListener(this);

        Grid.this.getModel().addModelListener(this);
        Grid.this.getColumnGeometryManager().addGeometryListener(this);
        Grid.this.getRowGeometryManager().addGeometryListener(this);
        Grid.this.addEditListener(this);
      }

    /**
      * Gets the accessible name of this object.
      *
      * @return the localized name of the object -- can return null
      *         if this object does not have a name
      * @see AccessibleContext#setAccessibleName
      */
    public String getAccessibleName() 
    {
      // Get the accessible name set on the grid
      // if one is not set, check if the parent of the
      // grid returns an accessible name and substitute it
      String name = super.getAccessibleName();

      if (name == null)
      {
        // if no name was set on the grid, try getting an
        // accessible name from the parent of the grid
        Accessible parent = this.getAccessibleParent();
        if (parent != null)
        {
          AccessibleContext context = parent.getAccessibleContext();
          if (context != null)
          {
            // The parent's name is borrowed only when the parent is itself a table.
            if (context.getAccessibleRole() == AccessibleRole.TABLE)
              name = context.getAccessibleName();
          }
        }
      }
      
      return name;
    }

    /**
      * Returns the accessible row at a particular index.
      * @return the accessible row at <code>i</code>
      */
    public int getAccessibleRowAtIndex(int i)
    {
      int columnCount = Grid.this.getColumnCount();
      // With no columns there is no valid cell, so -1 is returned. Selection add and remove then
      // do nothing.
      if (columnCount == 0)
        return -1;
      else
        return i / columnCount;
    }

    /**
      * Returns the accessible column at a particular index.
      * @return the accessible column at <code>i</code>
      */
    public int getAccessibleColumnAtIndex(int i)
    {
      int columnCount = Grid.this.getColumnCount();
      if (columnCount == 0)
        return -1;
      else
        return i % columnCount;
    }

    /**
      * Returns the accessible index at a particular column and row.
      * @return the accessible index at <code>row</code> and <code>column</code>
      */
    public int getAccessibleIndexAt(int column, int row)
    {
      // Children are numbered row by row. With 5 columns, cell (2,3) has index 3*5+2 = 17, and
      // 17/5 = 3, 17%5 = 2 map it back.
      return row * Grid.this.getColumnCount() + column;
    }

    /**
      * Returns the accessible name at a particular (column, row) location.
      */
    public String getAccessibleName(int column, int row)
    {
        Object value = Grid.this.getModel().getData(column, row);
         return getAccessibleName(column, row, value);
    }

    /**
      * Returns the accessible description at a particular
      * (column, row) location. Returns the table tooltip value by default.
      */
    public String getAccessibleDescription(int column, int row)
    {
      GridToolTipManager ttm = Grid.this.getToolTipManager();
      if (ttm == null) return null;
      return ttm.getCellToolTipValue(Grid.this, column, row);
    }

    public AccessibleSelection getAccessibleSelection()
    {
      return this;
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.TABLE;
    }

    /**
      * Returns the Accessible child at point <code>p</code>.
      * @see #getAccessibleChild
      */
    public Accessible getAccessibleAt(Point p)
    {
      Point q = Grid.this.convertOuterToCanvas(p.x, p.y);
      Cell  c = Grid.this.getCellAt(q.x, q.y);

      if (c != null)
      {
        return getAccessibleChild(getAccessibleIndexAt(c.column, c.row));
      }

      return null;
    }

    /**
      * Returns the number of accessible children - the number of cells.
      */
    public int getAccessibleChildrenCount()
    {
      // A grid without a model reports no children.
      return (Grid.this.getModel() == null) ? 0 : Grid.this.getColumnCount() * Grid.this.getRowCount();
    }

    /**
      * Returns the specified Accessible child of the object.  The Accessible
      * children of an Accessible are zero-based, so the first child
      * of an Accessible is child 0, the second child is child 1, and so on.
      * @param i zero-based index of child
      *
      * @return the Accessible child of the object
      * @see Accessible
      * @see #getAccessibleChildrenCount
      */
    public Accessible getAccessibleChild(int i)
    {
      // A new object is built for each request, so two calls for the same index never return the
      // same instance.
      if (i >= 0 && i < getAccessibleChildrenCount())
      {
        // a new AccessibleGridCell is created on each request
        return new AccessibleGridCell(i);
      }
      else
      {
        return null;
      }
    }

    /**
      * Returns the number of selected cells in a table.
      *
      * @return the number of selected cells
      */
    public int getAccessibleSelectionCount()
    {
      TwoDSelection selection = Grid.this.getSelection();
      int result = selection.getSelectedCellCount();
      return result;
    }

    /**
      * Returns an Accessible representing the specified selected cell
      * in the table.  The set of all selected cells is indexed beginning
      * with 0.  So calling <code>getAccessibleSelection(0)</code>
      * returns the first selected cell.
      *
      * @param i zero-based index of the next selected cell
      * @return an Accessible representing the specified selected cell
      * @see #getAccessibleChild
      */
    public Accessible getAccessibleSelection(int i)
    {
      TwoDSelection  selection = Grid.this.getSelection();
      Cell           c = selection.getSelectedCellAtIndex(i);

      if (c != null)
      {
        int n = getAccessibleIndexAt(c.column, c.row);

        return getAccessibleChild(n);
      }
      return null;
    }

    /**
      * Returns a boolean value indicating whether the accessible child
      * of the object is selected.  The Accessible children
      * of an Accessible are zero-based, so the first child
      * of an Accessible child is at index 0, the second child
      * is at index 1, and so on.
      *
      * @param i zero-based index of child
      * @return true if the child of the object is selected; false if
      * the object does not have a child or the object's child is not
      * selected
      */
    public boolean isAccessibleChildSelected(int i)
    {
      TwoDSelection  sel = Grid.this.getSelection();
      int            column = getAccessibleColumnAtIndex(i);
      int            row = getAccessibleRowAtIndex(i);

      if ((column != -1) && (row != -1))
      {
        Cell   cell = new Cell(column, row);

        return sel.containsCell(cell);
      }
      return false;
    }

    /**
      * Adds the specified accessible child to the object's selection.
      *
      * @param i zero-based index of child
      * @see #isAccessibleChildSelected
      */
    public void addAccessibleSelection(int i)
    {
      Grid.this.getSelection();
      int            column = getAccessibleColumnAtIndex(i);
      int            row = getAccessibleRowAtIndex(i);

      if ((column != -1) && (row != -1))
      {
        Cell   cell = new Cell(column, row);

        try
        {
          // A veto leaves the selection unchanged without telling the caller.
          Grid.this.getGridSelectionManager().addSelection(new TwoDSelection(cell));
        }
        catch (PropertyVetoException pve)
        {
        }
      }
    }

    /**
      * Removes the specified selected accessible child of the object
      * from the object's selection.
      *
      * @param i zero-based index of child
      * @see #isAccessibleChildSelected
      */
    public void removeAccessibleSelection(int i)
    {
      Grid.this.getSelection();
      int            column = getAccessibleColumnAtIndex(i);
      int            row = getAccessibleRowAtIndex(i);

      if ((column != -1) && (row != -1))
      {
        Cell   cell = new Cell(column, row);

        try
        {
          Grid.this.getGridSelectionManager().removeSelection(new TwoDSelection(cell));
        }
        catch (PropertyVetoException pve)
        {
        }
      }
    }
    /**
     * Clears all accessible selection.
     */
    public void clearAccessibleSelection()
    {
      try
        {
          deselectAll();
        }
      catch (PropertyVetoException e)
        {
          // Selection doesn't get turned off.
          
        }
    }

    public void selectAllAccessibleSelection()
    {
      try
        {
          selectAll();
        }
      catch (PropertyVetoException e)
        {
          // Selection doesn't get turned on.
          
        }
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      String name = e.getPropertyName();
      Object oldValue = e.getOldValue();
      Object newValue = e.getNewValue();

      if ("model".equals(name))
      {
        // change listeners to the new model
        if (oldValue != null)
          ((TwoDModel)oldValue).removeModelListener(this);
        if (newValue != null)
          ((TwoDModel)newValue).addModelListener(this);
      }
      else if ("columnGeometryManager".equals(name) ||
               "rowGeometryManager".equals(name))
      {
        // change listeners to the new geometry manager
        if (oldValue != null)
          ((GeometryManager)oldValue).removeGeometryListener(this);
        if (newValue != null)
          ((GeometryManager)newValue).addGeometryListener(this);
      }
      else if ("selection".equals(name))
      {
        firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY,
                           Boolean.FALSE, Boolean.TRUE);
      }
      else if ("focusCell".equals(name))
      {
          Cell oldCell = (Cell)oldValue;
          Cell newCell = (Cell)newValue;
              
          // Fire ACTIVE property change events
           
          Grid.this._fireActiveEvent(oldCell, newCell);                
      }
    }

    public void rowsAdded(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void rowsRemoved(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void invalidateRows(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void columnsAdded(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void columnsRemoved(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void invalidateColumns(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }
    public void invalidateCells(TwoDModelEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }

    // ---- implements GridEditListener ----------------------------------

    public void cellEditing(GridEvent e)
    {
      // ignore
    }

    public void cellEdited(GridEvent e)
    {
      Cell cell = e.getCell();

      _fireActiveEvent(null, cell);

      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }

    // ---- implements GeometryListener ----------------------------------

    public void geometryChanged(GeometryEvent e)
    {
      firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                         null, null);
    }

    protected String getAccessibleName(int column, int row, Object data)
    {
      AbstractBigCell bigCell = null;

      if (data instanceof AbstractBigCell)
      {
        bigCell = (AbstractBigCell)data;
        data = bigCell.getData();
      }
      else if (data instanceof HDataObject)
      {
        data = ((HDataObject)data).getData();
      }
                                              
      String name = null;

      if (data == null)
      {
        // null name
        name = null;
      }
      else if (data instanceof String)
      {
        // string cell contents
        name = (String)data;
      }
      else if (data instanceof Boolean)
      {
        // boolean cell contents, uses English true/false
        name = data.toString();
      }
      else if (data instanceof Number || data instanceof Date)
      {
        // numeric or date cell contents
        Painter p = getColumnPainter(column);
        
        if (p instanceof FormatPainter)
        {
          // formatted string
          FormatPainter fp = (FormatPainter)p;

          name = fp.getFormat().format(data);
        }
        else
        {
          // exact string
          name = data.toString();
        }
      }
      else if (data instanceof ImageIcon)
      {
        // assume icon has a useful description
        ImageIcon icon = (ImageIcon)data;

        name = icon.getDescription();
      } 
      else if (data instanceof Image ||
               data instanceof ImageSet ||
               data instanceof Icon)
      {
        name = getTranslatedString("GRID_IMAGE");
      }
      else
      {
        // unknown contents
        name = getTranslatedString("UNKNOWN");
      }

      // If this is a big cell, add the span suffix.
      if (bigCell != null)
      {
        int columns = bigCell.getColumnCount();
        int rows = bigCell.getRowCount();
        
        // The value can in principle be null, in which case name is
        // the empty string.
        if (name == null)
        {
          name = "";
        }

        String key = _getBigCellKey(columns, rows);

        String s = getTranslatedString(key);

        MessageFormat form = new MessageFormat(s);

        Object[] args = {name, IntegerUtils.getString(columns),
                         IntegerUtils.getString(rows)};
        
        name = form.format(args);
      }

      return getAccessibleNameForTable(column, row, data, name);
    }

    // If column and row headers are found, make them part of the name
    protected String getAccessibleNameForTable(int column, int row,
                                               Object data, String cellName)
    {
      String totalName = null;

      Accessible parent = getAccessibleParent();
      if (parent == null)
        return cellName;

      AccessibleContext ac = parent.getAccessibleContext();

      if (ac.getAccessibleRole() != AccessibleRole.TABLE)
        return cellName;

      String columnName = _getHeaderName(ac,
                                     AccessibleRole.COLUMN_HEADER, column);
      String rowName = _getHeaderName(ac,
                                     AccessibleRole.ROW_HEADER, row);
      
      if (cellName == null)
      {
        if ((columnName != null) && (rowName != null))
        {
          String text = getTranslatedString("SPREADTABLE.NULL_CELL_BOTH");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName, rowName};
          
          totalName = form.format(args);          
        }
        else if (columnName != null)
        {
          String text = getTranslatedString("SPREADTABLE.NULL_CELL_COLUMN");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName};
          
          totalName = form.format(args);
        }
        else if (rowName != null)
        {
          String text = getTranslatedString("SPREADTABLE.NULL_CELL_ROW");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {rowName};
          
          totalName = form.format(args);
        }        
      }
      else
      {        
        if ((columnName != null) && (rowName != null))
        {
          String text = getTranslatedString("SPREADTABLE.FULL_CELL_NAME");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName, rowName, cellName};
          
          totalName = form.format(args);          
        }
        else if (columnName != null)
        {
          String text = getTranslatedString("SPREADTABLE.COLUMNONLY_CELL_NAME");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {columnName, cellName};
          
          totalName = form.format(args);
        }
        else if (rowName != null)
        {
          String text = getTranslatedString("SPREADTABLE.ROWONLY_CELL_NAME");
          MessageFormat form = new MessageFormat(text);

          Object[] args = {rowName, cellName};
          
          totalName = form.format(args);
        }
        else
          totalName = cellName;
      }
      
      return totalName;
    }

    protected String getTranslatedString(String key)
    {
      ResourceBundle b = ResourceBundle.getBundle("oracle.bali.ewt.resource.AccessibilityBundle", getLocale());
      return b.getString(key);
    }

    // If the role is not found, null is returned
    private String _getHeaderName(AccessibleContext ac, AccessibleRole role,
                                                                    int item)
    {
      int count = ac.getAccessibleChildrenCount();
      for (int i = 0; i < count; i++)
      {
        Accessible child = ac.getAccessibleChild(i);

        if (child == null)
          continue;
        
        AccessibleContext childContext = child.getAccessibleContext();

        if (childContext.getAccessibleRole() == role)
        {
          child = childContext.getAccessibleChild(item);
          return child.getAccessibleContext().getAccessibleName();          
        }
      }
      
      return null;
    }

    private String _getBigCellKey(int columns, int rows)
    {
      if (columns > 1)
      {
        if (rows > 1)
        {
          return "BIGCELL.SPAN_MULTIPLE_COLUMN_MULTIPLE_ROW";
        }
        else
        {
          return "BIGCELL.SPAN_MULTIPLE_COLUMN_SINGLE_ROW";
        }
      }
      else
      {
        if (rows > 1)
        {
          return "BIGCELL.SPAN_SINGLE_COLUMN_MULTIPLE_ROW";
        }
        else
        {
          return "BIGCELL.SPAN_SINGLE_COLUMN_SINGLE_ROW";
        }
      }
    }

    public class AccessibleGridCell extends AccessibleContext
      implements Accessible, AccessibleComponent
    {
      private int _position;
      
      public AccessibleGridCell(int position)
      {
        _position = position;
        setAccessibleParent(Grid.this);
      }
      
      public AccessibleContext getAccessibleContext()
      {
        return this;
      }
      
      public String getAccessibleName()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          String name = ac.getAccessibleName();
          if (name != null && !name.isEmpty())
            return ac.getAccessibleName();
        }
        if (accessibleName != null && !accessibleName.isEmpty())
          return accessibleName;
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (row != -1 && column != -1)
        {
          return AccessibleGrid.this.getAccessibleName(column, row);
        }
        else
        {
          return null;
        }
      }
      
      public void setAccessibleName(String s)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          ac.setAccessibleName(s);
        else
          super.setAccessibleName(s);
      }
      
      public String getAccessibleDescription()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          return ac.getAccessibleDescription();
        }
        if (accessibleDescription != null && !accessibleDescription.isEmpty())
          return accessibleDescription;

        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (row != -1 && column != -1)
        {
          return AccessibleGrid.this.getAccessibleDescription(column, row);
        }
        else
        {
          return null;
        }
      }
      
      public void setAccessibleDescription(String s)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          ac.setAccessibleDescription(s);
        else
          super.setAccessibleDescription(s);
      }
      
      public AccessibleRole getAccessibleRole()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          return ac.getAccessibleRole();
        else
          return AccessibleRole.LABEL;
      }
      
      public AccessibleStateSet getAccessibleStateSet()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        // look at the current ac for state
        AccessibleStateSet as = null;
        if (ac != null)
          as = ac.getAccessibleStateSet();
        if (as == null)
          as = new AccessibleStateSet();
        
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        Rectangle rcell = null;
        Cell selectedCell = null;
        if (row != -1 && column != -1)
        {
          rcell = Grid.this._getCellRect(column, row);
          selectedCell = new Cell(column, row);
          
          // check if contents within child cell can be expanded or collapsed
          Object data = getModel().getData(column, row);
          if (data instanceof HDataObject)
          {
            HDataObject hd = (HDataObject)data;
            if (hd.hasChildren())
            {
              as.add(AccessibleState.EXPANDABLE);
              if (hd.isExpanded())
                as.add(AccessibleState.EXPANDED);
              else
                as.add(AccessibleState.COLLAPSED);
            }
          }
          
          // set the appropriate focus state
          Cell focusCell = getFocusCell();
          if (focusCell != null)
          {
            if (row == focusCell.row && column == focusCell.column)
              as.add(AccessibleState.FOCUSED);
          }
        }
        if (rcell != null)
        {
          as.add(AccessibleState.VISIBLE);
          if (isShowing())
            as.add(AccessibleState.SHOWING);
          else
            as.remove(AccessibleState.SHOWING);
        }
        else
        {
          as.remove(AccessibleState.VISIBLE);
          as.remove(AccessibleState.SHOWING);
        }
        as.add(AccessibleState.SELECTABLE);
        // always mark the cell as editable
        as.add(AccessibleState.EDITABLE);
        
        if (Grid.this.isEnabled())
          as.add(AccessibleState.ENABLED);
        
        if (selectedCell != null &&
            getSelection().containsCell(selectedCell))
          as.add(AccessibleState.SELECTED);
        // a state set taken from the delegate may still carry SELECTED
        else if (as.contains(AccessibleState.SELECTED))
          as.remove(AccessibleState.SELECTED);
          
          as.add(AccessibleState.FOCUSABLE);
          as.add(AccessibleState.TRANSIENT);
        
        return as;
      }
      
      public Accessible getAccessibleParent()
      {
        return Grid.this;
      }
      
      public int getAccessibleIndexInParent()
      {
        return _position;
      }
      
      public int getAccessibleChildrenCount()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          return ac.getAccessibleChildrenCount();
        else
          return 0;
      }
      
      public Accessible getAccessibleChild(int i)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          Accessible accessibleChild = ac.getAccessibleChild(i);
          ac.setAccessibleParent(this);
          return accessibleChild;
        }
        else
         return null;
      }
      
      public Locale getLocale()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
        {
          return ac.getLocale();
        } else
          return Grid.this.getLocale();
      }
      
      public void addPropertyChangeListener(PropertyChangeListener l)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        
        if (ac != null)
        {
          ac.addPropertyChangeListener(l);
        } else
          super.addPropertyChangeListener(l);
      }
      
      public void removePropertyChangeListener(PropertyChangeListener l)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        
        if (ac != null)
        {
          ac.removePropertyChangeListener(l);
        } else
          super.removePropertyChangeListener(l);
      }
      
      public AccessibleAction getAccessibleAction()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null)
          return ac.getAccessibleAction();
        else
          return null;
      }
      
      public AccessibleComponent getAccessibleComponent()
      {
        return this;
      }
      
      public AccessibleSelection getAccessibleSelection()
      {
        AccessibleContext ctxt = getCurrentAccessibleContext();
        if (ctxt != null)
          return ctxt.getAccessibleSelection();
        else
          return null;
      }
      
      public AccessibleText getAccessibleText()
      {
        AccessibleContext ctxt = getCurrentAccessibleContext();
        if (ctxt != null)
          return ctxt.getAccessibleText();
        else
          return null;
      }
      
      public AccessibleValue getAccessibleValue()
      {
        AccessibleContext ctxt = getCurrentAccessibleContext();
        if (ctxt != null)
          return ctxt.getAccessibleValue();
        else
          return null;
      }      

      public Color getBackground()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getBackground();
        Component c = getCurrentComponent();
        if (c != null)
          return c.getBackground();

        // if not actually on a component, delegate to the 
        // appearance manager to see if a color has been set
        AppearanceManager am = getAppearanceManager();
        if (am != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Appearance a = null;
          if (row != -1 && column != -1)
          {
            a = am.getCellPaintingAppearance(column, row);
          }
          if (a != null)
          {
            Color color = a.getBackground();
            if (color != null)
              return color;
          }
        }
        
        // else use the default
        return Grid.this.getBackground();
      }
      
      public void setBackground(Color c)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setBackground(c);
        else
        {
          Component cp = getCurrentComponent();
          if (cp != null)
            cp.setBackground(c);
        }
      }
      
      
      public Color getForeground()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getForeground();
        Component c = getCurrentComponent();
        if (c != null)
          return c.getForeground();
        
        // if not actually on a component, delegate to the 
        // appearance manager to see if a color has been set
        AppearanceManager am = getAppearanceManager();
        if (am != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Appearance a = null;
          if (row != -1 && column != -1)
          {
            a = am.getCellPaintingAppearance(column, row);
          }
          if (a != null)
          {
            Color color = a.getForeground();
            if (color != null)
              return color;
          }
        }
        
        // otherwise use the default
        return Grid.this.getForeground();
      }
      
      
      public void setForeground(Color c)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setForeground(c);
        else
        {
          Component cp = getCurrentComponent();
          if (cp != null)
            cp.setForeground(c);
        }
      }
      
      public Cursor getCursor()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getCursor();
        Component c = getCurrentComponent();
        if (c != null)
        {
          return c.getCursor();
        }
        Accessible ap = getAccessibleParent();
        if (ap instanceof AccessibleComponent)
          return ((AccessibleComponent)ap).getCursor();
        return Grid.this.getCursor();
      }
      
      
      public void setCursor(Cursor c)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setCursor(c);
        else
        {
          Component cp = getCurrentComponent();
          if (cp != null)
            cp.setCursor(c);
        }
      }
      
      public Font getFont()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getFont();
        Component c = getCurrentComponent();
        if (c != null)
          return c.getFont();
                      
        // if not actually on a component, delegate to the 
        // appearance manager to see if a font has been set
        AppearanceManager am = getAppearanceManager();
        if (am != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Appearance a = null;
          if (row != -1 && column != -1)
          {
            a = am.getCellPaintingAppearance(column, row);
          }
          if (a != null)
          {
            Font f = a.getFont();
            if (f != null)
              return f;
          }
        }
        
        // otherwise use the default
        return Grid.this.getFont();
      }
      
      public void setFont(Font f)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setFont(f);
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
            c.setFont(f);
        }
      }
      
      public FontMetrics getFontMetrics(Font f)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).getFontMetrics(f);
        Component c = getCurrentComponent();
        if (c != null)
          return c.getFontMetrics(f);
                      
        return Grid.this.getFontMetrics(f);
      }
      
      public boolean isEnabled()
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          return ((AccessibleComponent)ac).isEnabled();
        Component c = getCurrentComponent();
        if (c != null)
          return c.isEnabled();
                      
        return Grid.this.isEnabled();
      }
      
      public void setEnabled(boolean b)
      {
        // redirect to the delegate component if we are
        // representing that child
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
          ((AccessibleComponent)ac).setEnabled(b);
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
            c.setEnabled(b);
        }
      }

      // AccessibleComponent

      /**
       * Returns whether this object is visible.
       * @see #setVisible
       */
      public boolean isVisible()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).isVisible();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            return c.isVisible();
          }
        }

        // A cell that is not being edited counts as visible exactly when the grid returns a
        // rectangle for it.
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        Rectangle rcell = null;
        if (row != -1 && column != -1)
        {
          rcell = _getCellRect(column, row);
        }
        return (rcell != null);
      }

      public void setVisible(boolean b)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).setVisible(b);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.setVisible(b);
          }
        }
      }

      /**
       * Returns whether this object is showing.
       * @see #isVisible
       */
      public boolean isShowing()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).isShowing();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            return c.isShowing();
          }
        }
        // A cell not being edited is showing whenever the grid is.
        return Grid.this.isShowing();
      }

      /**
       * Checks whether the specified point is within this object's bounds,
       * where the point's x and y coordinates are defined to be relative to
       * the coordinate system of the object.
       * @param p  the <code>Point</code> relative to the coordinate
       *                 system of the object
       */
      public boolean contains(Point p)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          Rectangle r = ((AccessibleComponent)ac).getBounds();
          return r.contains(p);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            Rectangle r = c.getBounds();
            return r.contains(p);
          }
        }
        // Bounds come from the edit control while this cell is being edited, otherwise from the
        // cell geometry.
        return getBounds().contains(p);
      }

      /**
       * Returns the location of the object on the screen.
       */
      public Point getLocationOnScreen()
      {
        if (Grid.this != null)
        {
          Point parentLocation = Grid.this.getLocationOnScreen();
          Point componentLocation = getLocation();
          if (componentLocation == null)
            return null;
          componentLocation.translate(parentLocation.x, parentLocation.y);
          return componentLocation;
        }
        else
        {
          return null;
        }
      }

      /**
       * Gets the location of the object relative to the parent in the form
       * of a point specifying the object's top-left corner.
       */
      public Point getLocation()
      {
        if (Grid.this != null)
        {
          int row = getAccessibleRowAtIndex(_position);
          int column = getAccessibleColumnAtIndex(_position);
          Rectangle r = null;
          if (row != -1 && column != -1)
          {
            r = _getCellRect(column, row);
          }
          if (r != null)
          {
            // Location is the cell rectangle's origin. It is null when the index maps to no row or
            // column, or when the grid has no rectangle for the cell.
            return r.getLocation();
          }
        }
        return null;
      }

      /**
       * Sets the location of the object relative to the parent.
       */
      public void setLocation(Point p)
      {
        // do nothing
      }

      /**
       * Gets the bounds of this object in the form of a Rectangle object.
       * The bounds specify this object's width, height, and location
       * relative to its parent.
       *
       * @see #setBounds
       * @see #setLocation
       * @see #setSize
       */
      public Rectangle getBounds()
      {
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (Grid.this != null && row != -1 && column != -1)
        {
          // Bounds come from the grid's column and row positions and sizes. They are null when the
          // index maps to no row or column.
          return new Rectangle(getColumnPosition(column), getRowPosition(row),
                               getColumnWidth(column), getRowHeight(row));
        }
        else
        {
          return null;
        }
      }

      /**
       * Sets the bounds of this object in the form of a Rectangle object.
       * The bounds specify this object's width, height, and location
       * relative to its parent.
       *
       * @see #getBounds
       * @see #setLocation
       * @see #setSize
       */
      public void setBounds(Rectangle r)
      {
        // Bounds, size and visibility changes reach only the edit control while this cell is being
        // edited. Otherwise they have no effect.
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).setBounds(r);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.setBounds(r);
          }
        }
      }

      /**
       * Returns the size of this object in the form of a Dimension object.
       * The height field of the Dimension object contains this object's
       * height, and the width field of the Dimension object contains this
       * object's width.
       *
       * @see #setSize
       */
      public Dimension getSize()
      {
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        if (Grid.this != null && row != -1 && column != -1)
        {
          return new Dimension(getColumnWidth(column), getRowHeight(row));
        }
        else
        {
          return null;
        }
      }

      /**
       * Resizes this object so that it has width, width, and height.
       *
       * @see #getSize
       */
      public void setSize(Dimension d)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).setSize(d);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.setSize(d);
          }
        }
      }

      /**
       * Returns the <code>Accessible</code> child, if one exists,
       * contained at the local coordinate <code>Point</code>.
       *
       * @param p  the point defining the top-left corner of the
       *      <code>Accessible</code>, given in the
       *      coordinate space of the object's parent.
       * @return The <code>Accessible</code>, if it exists,
       *      at the specified location;  else <code>null</code>
       * @see Accessible
       */
      public Accessible getAccessibleAt(Point p)
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).getAccessibleAt(p);
        }
        // Only the edit control exposes accessible children. Any other cell has none.
        return null;
      }

      /**
       * Returns whether this object can accept focus or not.
       *
       * @return true if object can accept focus; otherwise false
       */
      public boolean isFocusTraversable()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          return ((AccessibleComponent)ac).isFocusTraversable();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            return c.isFocusTraversable();
          }
        }
        // A cell accepts focus only while it is being edited.
        return false;
      }

      /**
       * Requests focus for this object.  If this object cannot accept focus,
       * nothing will happen.  Otherwise, the object will attempt to take
       * focus.
       * @see #isFocusTraversable
       */
      public void requestFocus()
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).requestFocus();
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.requestFocus();
          }
        }
      }

      /**
       * Adds the specified focus listener to receive focus events from this
       * component when this component gains input focus.
       *
       * @param l the focus listener
       * @see #removeFocusListener
       */
      public void addFocusListener(FocusListener l) 
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).addFocusListener(l);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.addFocusListener(l);
          }
        }
      }

      /**
       * Removes the specified focus listener so it no longer receives focus
       * events from this component.
       *
       * @param l the focus listener
       * @see #addFocusListener
       */
      public void removeFocusListener(FocusListener l) 
      {
        AccessibleContext ac = getCurrentAccessibleContext();
        if (ac != null && ac instanceof AccessibleComponent)
        {
          ((AccessibleComponent)ac).removeFocusListener(l);
        }
        else
        {
          Component c = getCurrentComponent();
          if (c != null)
          {
            c.removeFocusListener(l);
          }
        }
      }

      /**
       * Gets the position of this object.
       * @return the index of this object in the parent object.
       */
      protected int getPosition()
      {
        return _position;
      }

      /////////////////////////////////////////////////////////

      private AccessibleContext getCurrentAccessibleContext()
      {
        Component c = getCurrentComponent();
        if (c != null && c instanceof Accessible)
        {
          return ((Accessible)c).getAccessibleContext();
        }
        else
        {
          return null;
        }
      }

      /**
       * Returns the edit control if this cell is the one being edited,
       * otherwise null.
       */
      private Component getCurrentComponent()
      {
        // Non-null only for the focus cell while the grid is editing. Every other cell answers
        // from the grid's geometry.
        Component c = null;
  
        int row = getAccessibleRowAtIndex(_position);
        int column = getAccessibleColumnAtIndex(_position);
        
        Cell editcell = getFocusCell();
        if (row != -1 && column != -1 && isEditing() &&
            row == editcell.row && column == editcell.column)
        {
          c = _editControl;
        }

        return c;
      }
    }
  }
  private transient Object                       _scrollLock = new Object();

  private class ColumnGeometryChangeListener implements GeometryListener
  {
    public void geometryChanged(GeometryEvent evt)
    {
      int item = evt.getItem();
      switch (evt.getID())
      {
      case 2005:
        GeometryManager gm = _getColumnGeometryManager();

        // Repaints stay frozen while the edit is committed and the canvas is laid out again, and
        // are unfrozen in finally, so an exception cannot leave them frozen.
        freezeRepaints();

        try
        {
          commitCellEdit();

          Dimension d = layoutCanvas();
          setCanvasSize(d.width, d.height);

          if (isColumnOnScreen(item))
          {
            d = getInnerSize();
            Point p = getCanvasOrigin();

            // The repaint runs from the item's position to the right edge of the visible area,
            // clamped to its left edge. For example, with the canvas origin at x = -100 and the
            // item at 40, pos becomes 100 and only on-screen pixels are repainted.
            int pos = gm.getItemPosition(item);

            if (pos < -p.x)
            {
              pos = -p.x;
            }

            repaintCanvas(pos,
                          -p.y,
                          d.width,
                          d.height);
          }
        }
        finally
        {
          unfreezeRepaints();
        }
        break;
      case 2003:
        // When an item's size drops to zero, the first-column marker and the focus cell move to
        // the next visible column. With no next visible column, the focus cell becomes (-1, -1).
        // Either way the case falls through to invalidateCanvas.
        if (evt.getSize() == 0)
        {
          // see if column is "first" visible column -- if so, shift first visible column
          if (_firstColumn == item)
            _firstColumn = getNextVisibleColumn(_firstColumn);

          // see if this is focus cell -- if so, shift focus cell
          if (_focusCell != null && item == _focusCell.column)
          {
            int nextCol = getNextVisibleColumn(item);
            int row = _focusCell.row;
            if (nextCol == -1)
              row = -1;

            _focusCell = new Cell(nextCol, row);
          }
        }
        //FALLTHRU
      default:
        invalidateCanvas();
      }
    }
  }

  private class RowGeometryChangeListener implements GeometryListener
  {
    public void geometryChanged(GeometryEvent evt)
    {
      int item = evt.getItem();
      switch (evt.getID())
      {
      case 2005:
        GeometryManager gm = getRowGeometryManager();

        freezeRepaints();

        try
        {

          commitCellEdit();

          Dimension d = layoutCanvas();
          setCanvasSize(d.width, d.height);

          if (isRowOnScreen(item))
          {
            d = getInnerSize();
            Point p = getCanvasOrigin();
            // Same clamp as for columns, vertically. With origin y = -50 and the row at 20, the
            // repaint starts at 50.
            int pos = gm.getItemPosition(item);

            if (pos < -p.y)
            {
              pos = -p.y;
            }
            repaintCanvas(-p.x,
                          pos,
                          d.width,
                          d.height);
          }
        }
        finally
        {
          unfreezeRepaints();
        }
        break;
      case 2003:
        if (evt.getSize() == 0)
        {
          // see if row is "first" visible row -- if so, shift first visible row
          if (_firstRow == item)
            _firstRow = getNextVisibleRow(_firstRow);

          // see if this is focus row -- if so, shift focus row
          if (_focusCell != null && item == _focusCell.row)
          {
            int col = _focusCell.column;
            int nextRow = getNextVisibleRow(item);
            // With no visible row after the focus row, the column is cleared too, so the focus
            // cell becomes (-1, -1) rather than a half-valid cell.
            if (nextRow == -1)
              col = -1;

            _focusCell = new Cell(col, nextRow);
          }
        }
        //FALLTHRU
      default:
        invalidateCanvas();
      }
    }
  }

  /**
   * This context handles plugging the paint data appropriately
   * to the paint context for cells.
   */
  private class CellPaintContext
    extends PaintContextProxy
  {
    private int            _column;
    private int            _row;
    private int            _paintState;
    private PaintContext   _context;

    public CellPaintContext(PaintContext context,
                            int column,
                            int row)
    {
      _context = context;
      setCell(column, row);
    }

    public void setCell(int column, int row)
    {
      _column = column;
      _row = row;
      // The paint state is computed once per setCell and cached. Foreground, font and background
      // therefore all see the same state, and a change in selection, focus or grab is not picked
      // up until setCell is called again.
      _paintState = _getPaintState();
    }

    protected PaintContext getPaintContext()
    {
      return _context;
    }

    public int getPaintState()
    {
      return _paintState;
    }

    private int _getPaintState()
    {
      int state = super.getPaintState();

      // When enabled, add the selected state if the cell is selected
      // and the focus state if it is the focus cell.
      GridSelectionManager sm = Grid.this.getGridSelectionManager();
      if (Grid.this.isEnabled())
      {
        Cell focusCell = Grid.this.getFocusCell();
        TwoDSelection sel = sm.getSelection();
        // A cell counts as selected when the cell itself, its whole column or its whole row is in
        // the selection. The focus cell is left out while editing, so the edit control is not
        // drawn over a selected background.
        if ((sel.containsCell(_column, _row) ||
            sel.containsColumn(_column) ||
            sel.containsRow(_row)) &&
            !(isEditing() &&
              (focusCell != null && _column == focusCell.column && _row == focusCell.row)))
        {
          state |= 0x20;
        }
        if (focusCell != null &&
            focusCell.column == _column &&
            focusCell.row == _row)
        {
          state |= 0x40;
          // If this is the focus cell *and* a selected cell, don't paint as
          // a selected cell *if* it is being rendered with a focus border
          // and we have input focus (or the focus cell highlite is always drawn).
          if ((state & 0x20) != 0 &&
              Grid.this.getDrawSelectionBorder() &&
              ((((state & 4) == 0) && Grid.this.hasFocus()) ||
               Grid.this.isAlwaysDrawFocusCellHighlite()))
          {
            state = state & (~0x20);
          }
        }
        else
        {
          // The wrapped context's state may already carry the focus bit, so it is cleared for
          // every cell that is not the focus cell.
          state = state & ~0x40;
        }
      }

      // Add mousegrab state.
      Cell grab = Grid.this._mouseGrabCell;
      if (grab != null && grab.column == _column && grab.row == _row &&
          Grid.this._mouseGrabCellArmed)
      {
        state |= 2;
      }

      // The grid gets the last word on the state, after the selection, focus and mouse grab bits
      // have been set.
      return Grid.this.getCellPaintState(state, _column, _row);
    }


    public Color getPaintForeground()
    {
      int state = getPaintState();
      if ((state & 1) != 0)
      {
        return getPaintContext().getPaintUIDefaults().
                 getColor("textInactiveText");
      }
      // Selection colours and fonts apply only when the selection is not transparent. A
      // transparent selection keeps the normal foreground and font and shows through the blended
      // background.
      if (((state & 0x20) != 0) && !isSelectionTransparent())
      {
        return getAppearance().getSelectForeground();
      }
      Color fgColor = getAppearance().getForeground();
      if (fgColor == null)
      {
        fgColor = super.getPaintForeground();
      }

      return fgColor;
    }

    public Font getPaintFont()
    {
      int      state = getPaintState();
      Font     font = null;

      if (((state & 0x20) != 0) && !isSelectionTransparent())
      {
        font = getAppearance().getSelectFont();
      }
      if (font == null)
      {
        font = getAppearance().getFont();
      }
      if (font == null)
      {
        font = super.getPaintFont();
      }

      return font;
    }

    public Color getPaintBackground()
    {
      Color  color = getUsefulPaintBackground();

      if (color == null)
      {
        color = super.getPaintBackground();
      }

      return color;
    }

    Color getUsefulPaintBackground()
    {
      int state = getPaintState();
      Color color = null;

      boolean  isSelectedRow = (state & 0x20) != 0;
      boolean  active = (state & 4) == 0;
      boolean  disabled = (state & 1) != 0;

      // A disabled cell takes the UIManager colour even when a selection applies. If that key is
      // absent, null is returned, and getPaintBackground falls back to the wrapped context.
      if (disabled)
      {
        return UIManager.getColor("Grid.disabledBackground");
      }
      if (isSelectedRow)
      {
        if (active)
        {
          color = getAppearance().getSelectBackground();
          if (isSelectionTransparent() && color != null)
          {
            Color base = getAppearance().getBackground();
            if (base == null)
            {
              base = super.getPaintBackground();
            }
            if (base != null)
            {
              // With transparent selection, the selection colour is blended onto the normal
              // background using _ALPHA (60), so cell backgrounds show through.
              color = ColorUtils.getTransparentColor(base, color, _ALPHA);
            }
          }
        }
        else
        {
          // A selected cell in an inactive context uses the UIManager inactive colour instead of
          // the appearance's select background.
          color = UIManager.getColor("Grid.inactiveSelectedBackground");
        }
      }
      if (color == null)
      {
        color = getAppearance().getBackground();
      }

      return color;
    }


    public float getInteriorAlignmentX()
    {
      Appearance a = getAppearance();

      int hJustify = a.getHorizontalJustify();

      // A horizontal justify of 0 defers to the reading direction, and reading direction 0 defers
      // entirely to the wrapped context. Justify 2 maps to 1.0, 3 to 0.5, and any other value to
      // 0.0.
      if (hJustify == 0)
      {
        int direction = a.getReadingDirection();
        switch (direction)
        {
        case 0:
          return super.getInteriorAlignmentX();
        default:
          hJustify = LocaleUtils.getAlignmentForReadingDirection(direction);
          break;
        }
      }

      float align;
      switch (hJustify)
      {
      case 2:
        align = 1.0f;
        break;
      case 3:
        align = 0.5f;
        break;
      default:
        align = 0.0f;
        break;
      }

      return align;
    }

    public float getInteriorAlignmentY()
    {
      int hJustify = getAppearance().getVerticalJustify();
      float align = 0;

      // Vertical justify values other than 0, 1 and 2 leave the alignment at 0.
      switch (hJustify)
      {
      case 0:
        align = 0.0f;
        break;
      case 1:
        align = 0.5f;
        break;
      case 2:
        align = 1.0f;
        break;
      }

      return align;
    }


    public int getReadingDirection()
    {
      int direction = getAppearance().getReadingDirection();

      if (direction == 0)
      {
        direction = super.getReadingDirection();
      }

      return direction;
    }

    /**
     * Lookup order: the mnemonic index is always null, then "Appearance", then "Cell" (a new Cell
     * on each call), then the wrapped context, then the grid's paint data, and last the model's
     * value for this cell.
     */
    public Object getPaintData(Object key)
    {
      int column = _column;
      Object data = null;

      if (key == PaintContext.MNEMONIC_INDEX_KEY)
      {
        return null;
      }
      if ("Appearance".equals(key))
      {
        return getAppearance();
      }
      if ("Cell".equals(key))
      {
        return new Cell(column, _row);
      }

      data = super.getPaintData(key);

      if (data == null)
      {
        data = Grid.this.getPaintData(key);
      }

      if (data == null)
      {
        // Any exception from the model is swallowed and the data stays null, so one bad cell does
        // not stop painting.
        try
        {
          data = Grid.this.getModel().getData(column, _row);
        }
        catch (Exception e)
        {
          // data should be null anyway
        }
      }

      return data;
    }

    // return the cell-based appearance
    public Appearance getAppearance()
    {
      AppearanceManager am = Grid.this.getAppearanceManager();

      // Appearance is resolved per cell on each call, so cell-specific appearances override the
      // grid's.
      return am.getCellPaintingAppearance(_column, _row);
    }
  }
  private static final int    _ALPHA        = 60;
}

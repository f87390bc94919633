package oracle.bali.ewt.grid;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterGraphics;
import java.util.HashSet;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.bali.ewt.elaf.EWTGridUI;
import oracle.bali.ewt.geometry.GeneralGeometryManager;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.model.OneDModelEvent;
import oracle.bali.ewt.model.OneDModelListener;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.BorderPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.PaintContextProxy;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.CellRange;
import oracle.bali.share.collection.Range;

public class Grid
  extends ScrollableComponent
  implements Accessible
{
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

  private class SeparatorContext extends PaintContextProxy
  {
    public SeparatorContext(PaintContext context)
    {
      _context = context;
    }
    
    protected PaintContext getPaintContext()
    {
      return _context;
    }
    
    public Object getPaintData(Object key)
    {
      // Paint data missing from the wrapped context falls back to the grid's own paint data.
      Object data = super.getPaintData(key);
      if(data == null)
        data = Grid.this.getPaintData(key);

      return data;
    }

    private PaintContext _context;
  }
 
  private int _firstColumn = -1;
  private transient Component _editControl; 
  Cell _focusCell;
  private static HashSet _sFocusForwardTraversalKeys;
  private static HashSet _sFocusBackwardTraversalKeys;
  private GeometryManager _columnGM;
  private boolean[][] _enabledStates; 
  private int _vpWidth;
  private transient Cell _mouseGrabCell;
  private transient boolean _removing;
  private Cell _moveCell;
  
  private boolean _ignoreSelectionRepaints = false;
  
  private transient Object _paintLock = new Object();
  private boolean _canRequestFocus = true;
  private Component[] _editControlChildren;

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
}

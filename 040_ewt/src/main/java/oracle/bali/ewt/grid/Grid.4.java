package oracle.bali.ewt.grid;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.accessibility.Accessible;
import javax.swing.FocusManager;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.model.OneDModelEvent;
import oracle.bali.ewt.model.OneDModelListener;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.CellRange;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.util.FocusUtils;

public class Grid extends ScrollableComponent
  implements Accessible
{
    /**
     * The first visible row on screen.<br>
     * Vertical scrolling applies to entire rows or sets of rows.<br>
     * An internal variable helps our fast painting algorithm which begins
     * at the first visible row.<br>
     */
    private int _firstRow = -1;

    /**
     * The component that facilitates cell editing. It gets mapped to the
     * focus cell.
     */
    private transient Component _editControl;

    /**
     * The cell that currently has focus.
     */
    Cell _focusCell;

    private GeometryManager _columnGM;

    private GeometryManager _rowGM;

    /**
     * Enabled state of each cell, indexed by column and then by row.
     */
    private boolean[][] _enabledStates;

    /**
     * The cell for which mouse events are currently "grabbed". The
     * {@link #_mouseGrabCell} variable differs from Java's mouse grab mechanism
     * in that once we press the mouse over a cell, we continue to send dragged
     * and released mouse events to that cell, even if the mouse is moved offto
     * another cell, or completely off the component. <br>
     * The value is reset to null once <code>mouseReleased</code> is received,
     * indicating that the "grab" condition is over.
     */
    private transient Cell _mouseGrabCell;

    /**
     * In normal use, null. During column and row drags, the end result when the
     * mouse is released is that we must position a column at a particular offset.
     * In these cases, we need to keep track of the "cell" over which the mouse
     * is still pressed (the column and row are -1).  In other words, suppose 
     * that the move column index is i and the move row index is j[0..c].  If, 
     * while column moving, the mouse is released over (i, [2..3]), we need to 
     * keep track of that cell so that a) we can draw the move feedback, and 
     * b) so that the validation code (called from mouseDragged) can do the right
     * thing. <br>
     * A valid move cell contains either a valid column or a valid row, but not
     * both.
     */
    private Cell _moveCell;

    /**
     * If true, we are in the process of removing components and should ignore
     * focusLost() calls (otherwise we cause a focus storm).
     */
    private transient boolean _removing;

    /**
     * When true, indicates a mouse press is being handled.
     * <p>
     * This is used by Grid.processFocusEvent so that a focus gained event
     * caused by a mouse press does not set a selection at the origin.
     */
    private transient boolean _handlingMousePressed;

    /**
     * Indicates if selection repaints should be ignored while the selection
     * manager handles model changes.
     */
    private boolean _ignoreSelectionRepaints = false;

    /**
     * Cleared when a consumed mouse release is seen.
     */
    private boolean _cancelEdit = false;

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
}

package oracle.bali.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.HashSet;
import java.util.Set;

import javax.accessibility.Accessible;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.painter.NullPainter;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.TwoDSelection;

/**
 * The Grid class provides a two-dimensional 
 * grid of cells.
 *
 */
public class Grid 
  extends ScrollableComponent
  implements Accessible
{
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

  /**
   * -1 means no pending first column; otherwise it holds a column requested while the canvas had
   * no width.
   */
  private int                         _firstColumn = -1;
  /**
   * -1 means no pending first row; otherwise it holds a row requested while the canvas had no
   * height.
   */
  private int                         _firstRow = -1;
  /**
   * Package visible; null while no cell has focus.
   */
  Cell                                _focusCell;
  /**
   * Shared by every Grid instance.
   */
  private static HashSet              _sFocusForwardTraversalKeys;
  private static HashSet              _sFocusBackwardTraversalKeys;
  private GridKeyHandler               _keyHandler;
  private TwoDModel                   _model;
  /**
   * Indexed [column][row]; while null, setCellEnabled does nothing.
   */
  private boolean[][]                 _enabledStates;
  private Painter                      _verticalPainter;
  /**
   * Preferred width of the vertical separator painter, 0 when none is set.
   */
  private int                         _vpWidth;
  private boolean                     _drawFocusCellHighlite;
  private boolean                     _alwaysDrawFocusCellHighlite;
  private int                         _preferredRows;
  private int                         _preferredColumns;
  private ArrayOneDModel             _painters;
  private ArrayOneDModel          _cellInputHandlers;
  private Cell                        _anchorCell;
  private boolean                     _scrollByColumn;
  private boolean                     _scrollByRow;
  private boolean                     _defaultRowHeightSet;
  private boolean                     _defaultColumnWidthSet;
  private boolean                     _drawSelectionBorder;
  private boolean                     _selectionTransparent;
  private Color                       _horizontalSeparatorColor;
  private Color                       _verticalSeparatorColor;
  private Color                       _extraBackground;
  /**
   * Created once in setGridKeyHandler and bound to "_TAB".
   */
  private AbstractAction               _moveToNextCell;
}

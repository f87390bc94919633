package oracle.bali.ewt.grid;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import oracle.bali.ewt.geometry.GeometryListener;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.BorderPainter;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.CellRange;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.util.InputEventUtils;
import oracle.bali.share.collection.Range;

/**
 * A control for displaying tabular data.
 *
 * @see ScrollableComponent
 */
public class Grid
  extends ScrollableComponent
  implements Accessible
{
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

  private class SelectionListener
    implements VetoableChangeListener,
               PropertyChangeListener
  {
    public void vetoableChange(PropertyChangeEvent evt)
      throws PropertyVetoException
    {
      // Passes the selection manager's veto check on to the grid's own listeners. Their
      // PropertyVetoException propagates back and blocks the change.
      fireVetoableChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      // If we are ignoring selection repaints... do nothing.
      if (!_ignoreSelectionRepaints)
      {
        GridSelectionManager gsm = getGridSelectionManager();
        TwoDSelection oldSel = (TwoDSelection)evt.getOldValue();
        TwoDSelection newSel = (TwoDSelection)evt.getNewValue();

        // Only the cells that differ between the old and new selection are repainted.
        TwoDSelection result = gsm.getRepaintSelection(oldSel, newSel);

        _paintSelections(result);
      }

      //
      // second, tell listeners we changed
      //
      firePropertyChange(evt.getPropertyName(), evt.getOldValue(),
                         evt.getNewValue());
    }
    
  }

  private class Key implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      // two key bindings mapped to us (PAGE_UP and PAGE_DOWN);
      // synthesize a key press and send it to the handler

      String cmd = e.getActionCommand();
      // Any command other than "_PAGE_UP" is treated as page down.
      int    keyCode = ("_PAGE_UP".equals(cmd) ? KeyEvent.VK_PAGE_UP :
                        KeyEvent.VK_PAGE_DOWN);
      // Time is 0, and the modifiers come from the action event so modified page keys keep them.
      KeyEvent event = new KeyEvent(Grid.this, KeyEvent.KEY_PRESSED,
                                    0, e.getModifiers(), keyCode);

      _sendKeyToHandler(event);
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
  }

  /** @see #getFirstColumnOnScreen */
  private int _firstColumn = -1;

  /** @see #getFirstRowOnScreen */
  private int _firstRow = -1;


  /**
   * Read under the grid's lock in _startCellEdit.
   */
  Cell                                           _focusCell;
  private ArrayOneDModel                         _painters;
  private ArrayOneDModel                         _cellInputHandlers;
  private SelectionListener                      _selectionListener;
  /**
   * Drag handling and growSelection do nothing while this is null.
   */
  private transient Cell                         _mouseGrabCell;
  private boolean                                _mouseGrabCellArmed;
  private transient Component                    _editControl;
  private Component[]                            _editControlChildren;
  private transient Object                       _scrollLock = new Object();
  private boolean                                 _drawSelectionBorder;
  /**
   * Last dragged-to cell, read by growSelection to hold the axis it is not growing.
   */
  private transient int                     _lastColumn;
  private transient int                     _lastRow;
}

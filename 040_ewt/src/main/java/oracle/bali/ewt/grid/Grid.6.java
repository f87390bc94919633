package oracle.bali.ewt.grid;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterGraphics;
import java.beans.PropertyVetoException;

import javax.accessibility.Accessible;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.elaf.EWTGridUI;
import oracle.bali.ewt.geometry.GeometryListener;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.painter.BorderPainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.scrolling.ScrollableComponent;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.util.ImmInsets;

public class Grid extends ScrollableComponent implements Accessible
{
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

  private transient Component      _editControl;
  /* package */ Cell      _focusCell;
  /**
   * Indexed [column][row].
   */
  private boolean _enabledStates[][];
  private RowGeometryChangeListener 
                          _rowGeometryChangeListener;
  private ColumnGeometryChangeListener
                          _columnGeometryChangeListener;

  private int             _vpWidth;              // Viewport width
  private GridKeyListener _keyListener;
  private FocusAdapter    _focusListener;

  private transient Cell _mouseGrabCell;
  private boolean _mouseGrabCellArmed;

  private class GridKeyListener extends KeyAdapter
  {
    public void keyPressed(KeyEvent e)
    { 
      if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      {
        // Escape cancels the cell edit. Enter goes straight to _sendKeyToHandler. Both are
        // consumed.
        cancelCellEdit();
        e.consume();
      }
      else if (e.getKeyCode() == KeyEvent.VK_ENTER)
      {
        _sendKeyToHandler(e);
        e.consume();
      }
    } 
  }

  private class EditFocus extends FocusAdapter
  {
    public void focusLost(FocusEvent e)
    {
      // Temporary focus losses are ignored; only a permanent loss reaches the grid's focusLost.
      if (!e.isTemporary())
        Grid.this.focusLost(e);
    }
  }

  // Paint context used while printing; it reports the paint state of the
  // wrapped context.
  private class CellPrintPaintContext extends CellPaintContext
  {
    public CellPrintPaintContext(PaintContext context, int column, int row)
    {
      super(context, column, row);
    }

    public int getPaintState()
    {
      // While printing, cells report the paint state of the wrapped context.
      return getPaintContext().getPaintState();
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

  // Handles 'mousePressed' events targeted at cells in this grid. The
  // targeted cell and cell input handler are passed in as they have
  // already been looked up.
  private transient boolean _handlingMousePressed;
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

  // Handles mouseEntered events. This is the event when the mouse enters
  // the bounds of a cell. _moveCell is used only by _handleMouseEntered(),
  // _handleMouseExited(), and _handleMouseMoved().
  private Cell _moveCell;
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

  // True from a mouse press with shift or control down until the next
  // mouse release.
  private boolean _cancelEdit = false;

}

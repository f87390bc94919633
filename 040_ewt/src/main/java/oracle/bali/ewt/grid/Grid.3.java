package oracle.bali.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.print.PrinterGraphics;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.accessibility.Accessible;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.elaf.EWTGridUI;
import oracle.bali.ewt.geometry.GeometryManager;
import oracle.bali.ewt.graphics.Graphics2DProxy;
import oracle.bali.ewt.graphics.GraphicsProxy;
import oracle.bali.ewt.painter.BorderPainter;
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
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.util.FocusUtils;
import oracle.bali.ewt.util.ImmInsets;
import oracle.bali.share.event.ListenerManager;

/**
 * <code>Grid</code> is a UI neutral grid class.  Grids display information
 * in columns and rows.  A grid object manages both UI functionality such as rows
 * and column sizes as well as model functionality such as cell focus.
 * <p>
 * Columns and rows in the grid have an index that goes from 0 to N,
 * where N is the last index.  This is an absolute index, a
 * fixed, indexed ordering of columns and rows.  Grid displays the columns
 * and rows on the screen in a particular visual order.
 * This visual order is a visible index.  As the
 * visible order changes the visible index can change.
 *
 */
public class Grid extends ScrollableComponent implements Accessible {
  private transient Component _editControl;
  private boolean _overlayVisible;
  private boolean _isUpperLeft;
  private boolean _isUpperRight;
  private boolean _isLowerLeft;
  private boolean _isLowerRight;
  private ChangeListener _changeListener;
  /**
   * While set, removing the edit control does not commit the edit.
   */
  private transient boolean _removing;
  private boolean _defaultRowHeightSet;
  private boolean _defaultColumnWidthSet;
  /**
   * @nodoc
   */
  public final static Object DISPLAY_HORIZONTAL_SEPARATOR;
  /**
   * @nodoc
   */
  public final static Object DISPLAY_VERTICAL_SEPARATOR;
  /**
   * @nodoc
   */
  public final static Object DISPLAY_FOCUS_CELL;
  /**
   * @nodoc
   */
  public final static Object DISPLAY_SELECTION_BORDER;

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
    Rectangle gridPageBounds = new Rectangle(pageWidth, pageHeight,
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

    int width = x2 - x1 + cgm.getItemSize(column2);
    int height = y2 - y1 + rgm.getItemSize(row2);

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

  /**
   * Package-visible; startCellEdit reads it under the grid's lock.
   */
  Cell _focusCell;
  private ListenerManager _editListeners;
  private AppearanceManager _appearanceManager;
  private boolean _cancelEdit = false;
  private boolean _borderVisible = true;

}

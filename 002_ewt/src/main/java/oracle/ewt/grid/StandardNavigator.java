package oracle.ewt.grid;

import java.awt.event.KeyEvent;

/**
 * The standard implementation of the <code>GridKeyNavigator</code>
 * interface.  This implements the following key navigation:
 * <table align="center" cellpadding="3" border="3">
 * <caption>Standard key navigation</caption>
 * <tr><td><div align="left">[TAB]</div></td>
 *     <td><code>With tab-as-arrow navigation enabled, behaves as [RIGHT].
 *         With tab-as-arrow navigation disabled, there will be no movement
 *         and the event is not consumed.</code></td></tr>
 * <tr><td><div align="left">[SHIFT + TAB]</div></td>
 *     <td><code>Present only if tab-as-arrow navigation is enabled.  Moves the
 *         event focus to the previous cell, unless the current cell is in the
 *         first column.  The event is consumed.</code></td></tr>
 * <tr><td><div align="left">[CONTROL + TAB]</div></td>
 *     <td><code>There will be no movement; the event is not consumed.</code></td></tr>
 * <tr><td><div align="left">[CONTROL + SHIFT + TAB]</div></td>
 *     <td><code>There will be no movement; the event is not consumed.</code></td></tr>
 * <tr><td><div align="left">[RETURN]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the cell
 *         in the same column in the next row, unless the current cell is
 *         in the last row.</code></td></tr>
 * <tr><td><div align="left">[SHIFT + RETURN]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the cell
 *         in the same column in the previous row, unless the current cell is
 *         in the first row.</code></td></tr>
 * <tr><td><div align="left">[UP]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the cell
 *         in the same column in the previous row, unless the current cell is
 *         in the first row.</code></td></tr>
 * <tr><td><div align="left">[DOWN]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the cell
 *         in the same column in the next row, unless the current cell is
 *         in the last row.</code></td></tr>
 * <tr><td><div align="left">[RIGHT]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the cell
 *         in the same row in the next column, unless the current cell is
 *         in the last column.</code></td></tr>
 * <tr><td><div align="left">[LEFT]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the cell
 *         in the same row in the previous column, unless the current cell is
 *         in the first column.</code></td></tr>
 * <tr><td><div align="left">[PGUP]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus up the number of rows
 *         in the on-screen area of the <code>Grid</code>, or to the first cell
 *         in the column.</code></td></tr>
 * <tr><td><div align="left">[PGDN]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus down the number of rows
 *         in the on-screen area of the <code>Grid</code>, or to the last cell
 *         in the column.</code></td></tr>
 * <tr><td><div align="left">[HOME]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the first row.</code></td></tr>
 * <tr><td><div align="left">[END]</div></td>
 *     <td><code>Consumes the event.  Moves the event focus to the last row.</code></td></tr>
 *  </table>
 *
 */
public class StandardNavigator implements GridKeyNavigator
{
    /**
     * Gets the static instance of the navigator.
     *
     * @return the navigator
     */
    public static GridKeyNavigator getGridKeyNavigator()
    {
        // Created lazily without synchronization, so callers from several threads could each build
        // their own instance.
        if (_sManager == null)
            _sManager = new StandardNavigator();
        return _sManager;
    }

    /**
     * Gets the static instance of the tab navigator.  The tab navigator
     * treats [TAB] events as equivalent to [RIGHT] and moves left when
     * the [SHIFT] key is held down.
     *
     * @return the tab navigator
     */
    public static GridKeyNavigator getTabKeyNavigator()
    {
        if (_sTabManager == null)
            _sTabManager = new StandardNavigator(true);
        return _sTabManager;
    }

    /**
     * Constructor.
     */
    protected StandardNavigator()
    {
        this(false);
    }

    /**
     * Constructor.
     *
     * @param asArrow the tab as arrow flag
     */
    protected StandardNavigator(boolean asArrow)
    {
        _tabAsArrow = asArrow;
    }

    /**
     * Tab key navigation.
     *
     * @see GridKeyNavigator#tab
     */
    public Cell tab(Grid grid, Cell focusCell, KeyEvent event, boolean extend)
    {
        // Ignore all tab events when the control key is down

        if (event.isControlDown())
            return focusCell;

        // Only respond to tab events when we're in tab-as-arrow mode:
        // Honor extending; otherwise, right arrow

        if (!_tabAsArrow)
            return focusCell;
        else if (extend)
            return left(grid, focusCell, event);
        else
            return right(grid, focusCell, event);
    }

    /**
     * Enter key handling.
     *
     * @see GridKeyNavigator#enter
     */
    public Cell enter(Grid grid, Cell focusCell, KeyEvent event, boolean extend)
    {
        // Honor the extend request by doing up or down arrows as
        // appropriate

        if (extend)
            return up(grid, focusCell, event);
        else
            return down(grid, focusCell, event);
    }

    /**
     * Up key handling.
     *
     * @see GridKeyNavigator#up
     */
    public Cell up(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        // If there is no previous visible row, disallow it entirely

        int row = grid.getPreviousVisibleRow(focusCell.row);
        // -1 means no earlier visible row, so the focus stays put; the event is still consumed.
        if (row == -1)
            return focusCell;
        return new Cell(focusCell.column, row);
    }

    /**
     * Down key handling.
     *
     * @see GridKeyNavigator#down
     */
    public Cell down(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        // If there is no next visible row, disallow it entirely
        int row = grid.getNextVisibleRow(focusCell.row);
        if (row == -1)
            return focusCell;
        else
            return new Cell(focusCell.column, row);
    }

    /**
     * Right key handling.
     *
     * @see GridKeyNavigator#right
     */
    public Cell right(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        int row = focusCell.row;

        int column = grid.getNextVisibleColumn(focusCell.column);
        if (column == -1)
            return focusCell;
        else
            return new Cell(column, focusCell.row);
    }

    /**
     * Left key handling.
     *
     * @see GridKeyNavigator#left
     */
    public Cell left(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        int column = grid.getPreviousVisibleColumn(focusCell.column);
        if (column == -1)
            return focusCell;
        else
            return new Cell(column, focusCell.row);
    }

    /**
     * Page up key handling.
     *
     * @see GridKeyNavigator#pageUp
     */
    public Cell pageUp(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        // If we're at the top, disallow it entirely

        if (focusCell.row == 0)
            return focusCell;

        // Start with the first row in the list we'd like to use:  remember
        // that the focus row will always be a visible row (if it isn't, the
        // model is buggy)
        int count = grid.getOnScreenRowCount();
        int region = 0;
        int prev = focusCell.row;

        // Walk up one visible row at a time

        while (region != count)
        {
            ++region;

            int row = prev;
            prev      = grid.getPreviousVisibleRow(row);

            // When the top is reached early, the last valid row is kept, so focus lands on the
            // first visible row.
            if (prev == -1)
            {
                prev = row;
                break;
            }
        }

        return new Cell(focusCell.column, prev);
    }

    /**
     * Page down key handling.
     *
     * @see GridKeyNavigator#pageDown
     */
    public Cell pageDown(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        int rowCount= grid.getRowCount();

        // If we're at the bottom, disallow it entirely

        if (focusCell.row == rowCount - 1)
            return focusCell;

        // Start with the first row in the list we'd like to use:  remember
        // that the focus row will always be a visible row (if it isn't, the
        // model is buggy)
        int count = grid.getOnScreenRowCount();
        int region = 0;
        int row = focusCell.row;

        // Walk down one visible row at a time

        while (region != count)
        {
            ++region;

            int prev = row;

            row      = grid.getNextVisibleRow(prev);

            if (row == -1)
            {
                row = prev;
                break;
            }
        }

        return new Cell(focusCell.column, row);
    }

    /**
     * Home key handling.
     *
     * @see GridKeyNavigator#home
     */
    public Cell home(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        // Consume and disallow home on the first row; otherwise, home maps
        // to the first row in column
        int row = grid.getNextVisibleRow(-1);

        if (focusCell.row == row)
            return focusCell;
        else
            return new Cell(focusCell.column, row);
    }

    /**
     * End key handling.
     *
     * @see GridKeyNavigator#end
     */
    public Cell end(Grid grid, Cell focusCell, KeyEvent event)
    {
        // Always consume...
        event.consume();

        // Consume and disallow end on the last row; otherwise, end maps
        // to the last row in column
        int row = grid.getPreviousVisibleRow(grid.getRowCount());

        if (focusCell.row == row)
            return focusCell;
        else
            return new Cell(focusCell.column, row);
    }

    // If this is true, tab events are handled (RIGHT and [SHIFT] + LEFT);
    // otherwise, they're ignored
    private boolean   _tabAsArrow;
    private static StandardNavigator _sManager;
    private static StandardNavigator _sTabManager;
}

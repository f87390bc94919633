package oracle.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import oracle.ewt.dateEditor.DateEditor;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.util.InputEventUtils;

/**
 * Input controls for editing cell data.  This class
 * makes a single editor control instance.
 */
public class DateInputHandler extends CellInputHandler
{
    /**
     * Create a DateInputHandler
     * @param format the format used to format / parse the date
     */
    public DateInputHandler(final DateFormat format)
    {
        _format = format;
    }

    /**
     * Set the DateFormat used to format / parse the date
     * @param format the new format
     */
    public void setDateFormat(final DateFormat format)
    {
        _format = format;
    }

    /**
     * @return the current DateFormat used to format/parse the date
     */
    public DateFormat getDateFormat()
    {
        return _format;
    }

    /**
     * A focus gain means to start editing on a mouse click.
     * @param e the current input event
     * @param grid the current grid
     * @param column the cell column
     * @param row the cell row
     */
    public void focusGained(AWTEvent e, Grid grid,
                            int column, int row)
    {
        if (e instanceof MouseEvent)
        {
            grid.startCellEdit(column, row);
        }
    }

    /**
     * A mouse press means to start editing a cell with
     * a single click.
     * @param e the mouse event
     * @param grid the current grid
     * @param column the cell column
     * @param row the cell row
     */
    public void mousePressed(MouseEvent e, Grid grid, int column, int row)
    {
        // Make sure that this event begins in this cell and is a left button event.
        Cell focusCell = grid.getFocusCell();
        // Only a left press on the cell that already has focus starts editing; the first click
        // just moves focus.
        if ((focusCell.column == column) && (focusCell.row == row) &&
                            InputEventUtils.isLeftMouseButton(e))
        {
            grid.startCellEdit(column, row);
        }
        super.mousePressed(e, grid, column, row);
    }

    /**
     * A KeyEvent means to start editing.
     * @param e the KeyEvent
     * @param grid the current grid
     * @param column the cell column
     * @param row the cell row
     */
    public void keyTyped(KeyEvent e, Grid grid,
                         int column, int row)
    {
        char keyChar = e.getKeyChar();
        // Tab, Escape and Enter are left to the grid for navigation and cancel, so they never open
        // the editor; any other typed character does.
        if (keyChar != '\t' &&
            keyChar != KeyEvent.VK_ESCAPE &&
            keyChar != '\n' &&
            keyChar != '\r')
        {
            grid.startCellEdit(column, row);
        }
    }

    /**
     * Use the DateEditor as the editing control
     * @param grid
     * @param column the cell column
     * @param row    the cell row
     * @return the current edit control
     * @see #commitEdit
     */
    public synchronized Component getEditControl(Grid grid, int column, int row)
    {
        // One DateEditor is made lazily and reused for every cell this handler edits; synchronized
        // so two callers cannot each build one.
        if (_DateEditor == null)
        {
            final DateEditor ie = new DateEditor();
            // The listener sets the static dirty flag, which startEdit clears after loading the
            // value.
            ie.addPropertyChangeListener(new Dirty());
            ie.setBorderPainter(new DirectionalBorderPainter(0, 0, 0, 3));

            _DateEditor = ie;
        }

        return _DateEditor;
    }

    /**
     * The dirty flag is set by the control when its date changes.
     * @return whether the current editor has unsaved data
     */
    public boolean isDirty(Grid grid, int column, int row)
    {
        return _dirty;
    }

    /**
     * Set the editing control's value from the data object.
     * @param grid the grid currently being edited
     * @param column the current cell column
     * @param row the current cell row
     * @param value the data object being set
     */
    public void startEdit(Grid grid, int column, int row, Object value)
    {
        final DateEditor ie = (DateEditor) getEditControl(grid, column, row);
        // The editor takes the format's calendar before the value is set, so the date is read in
        // that calendar.
        ie.setCalendar(getDateFormat().getCalendar());
        // A null or Date value goes straight in; anything else is parsed from its toString and a
        // parse failure becomes an IllegalArgumentException.
        if (value == null || (value instanceof Date))
        {
            ie.setDate((Date) value);
        }
        else
        {
            String text = value.toString();
            try
            {
                ie.setDateFormat(getDateFormat());
                ie.setDateString(text);
            }
            catch (ParseException e)
            {
                throw new IllegalArgumentException(
                "data " + value + " must be a Date");
            }
        }
        ie.setDateFormat(getDateFormat());

        // Cleared last because setting the date above may fire a "date" change and mark the editor
        // dirty.
        _dirty = false;
    }

    /**
     * Retrieve the data object created by the controller.
     * @param grid the grid currently being edited
     * @param column the current cell column
     * @param row the current cell row
     * @return the final date object
     */
    public synchronized Object commitEdit(Grid grid, int column, int row)
    {
        final DateEditor ie = (DateEditor) getEditControl(grid, column, row);
        return ie.getDate();
    }

    /**
     * Our dirty listener.
     */
    static private class Dirty implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent propertyChangeEvent)
        {
            if ("date".equals(propertyChangeEvent
                .getPropertyName()))
            {
                _dirty = true;
            }
        }
    }

    /**
     * Static, so it is shared by every DateInputHandler instance and not kept per editor.
     */
    static boolean _dirty;

    private DateEditor _DateEditor;
    private DateFormat _format; // the date format used for parsing the date
}

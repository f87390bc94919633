/*
 * Edits numeric grid cells through one lazily created NumberTextField that the handler reuses for
 * every cell. keyTyped starts an edit on a digit or backspace, seeds the field with that key and
 * marks it dirty. startEdit loads the cell's Number only when no keystroke has seeded the text,
 * and commitEdit reads the field's Number back. An inner listener marks the handler dirty on any
 * text change. After focus arrives, it puts the caret after a seeded digit and clears the seeding
 * flag.
 */
package oracle.ewt.grid;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import oracle.ewt.lwAWT.lwText.NumberTextField;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.util.EventQueueUtils;

//-----------------------------------------------------------------------------
    /**
     * A CellInputHandler for a NumberTextField.
     ***/

//-----------------------------------------------------------------------------
public class NumberInputHandler extends TextFieldInputHandler
{
//-----------------------------------------------------------------------------
//  Public
//-----------------------------------------------------------------------------

    /**
     * Used to retrieve the text field.
     ***/
    public final NumberTextField getNumberTextField()
    {
        // Passes null and -1 because getEditControl ignores its arguments; the call also creates
        // the field on first use.
        return (NumberTextField)getEditControl(null, -1, -1);
    }

//-----------------------------------------------------------------------------
//  CellInputHandler Interface.
//-----------------------------------------------------------------------------

    public synchronized Component getEditControl(
        Grid    grid,
        int     column,
        int     row)
    {
        // Built once and reused; the listeners and border painter are attached only here, so they
        // are never added twice.
        if (_numberTextField == null)
            {
            _numberTextField = createNumberTextField();
            TxtFldHandlers handlers = new TxtFldHandlers();
            _numberTextField.addFocusListener(handlers);
            _numberTextField.addTextListener(handlers);
            _numberTextField.setBorderPainter(new FixedBorderPainter(0,2,0,0));
        }
        return _numberTextField;
    }

    public boolean isDirty(
        Grid    grid,
        int     column,
        int     row)
    {
        return _dirty;
    }

    public void keyTyped(
        KeyEvent    event,
        Grid        grid,
        int         column,
        int         row)
    {
        // These four keys start no edit and are left unconsumed, so other handlers can still act
        // on them.
        if ((event.getKeyChar() == '\t') ||
            (event.getKeyChar() == '\033') ||
            (event.getKeyChar() == '\n') ||
            (event.getKeyChar() == '\r'))
        {
            return;
        }

        // Every other key starts the cell edit, even a non-digit that then leaves the text
        // unchanged.
        grid.startCellEdit(column, row);

        NumberTextField editText = getNumberTextField();
        if(event.getKeyChar() == '\b')
        {
            // Clear the edit box
            editText.setText("");
            _dirty = true;
            _textInitedOnKeyTyped = true;
        }
        else
        {
            // Get the key typed
            char key = event.getKeyChar();
            
            // We will only allow 0-9
            if(key >= '0' && key <= '9')
            {
                // Typing '7' replaces the whole content with "7", and select(1, 1) leaves the
                // caret after it so further digits append.
                editText.setText(String.valueOf(key));
                editText.select(1, 1);                
                _dirty = true;
                _textInitedOnKeyTyped = true;
            }
        }
        // Every key reaching here is consumed, including non-digits, so they are not processed
        // further.
        event.consume();
    }

    public void startEdit(
        Grid    grid,
        int     column,
        int     row,
        Object  value)
    {
        // Null passes the check and is handed to setNumber; anything else that is not a Number is
        // rejected.
        if(value != null && !(value instanceof Number))
            throw new IllegalArgumentException("data " + value + " must be a number");

        if(!_textInitedOnKeyTyped)
        {
            // Cast to a Number
            NumberTextField textField = getNumberTextField();
            textField.setNumber((Number)value);

            // It will send a Text Changed which will cause dirty to be true, lets
            // now make sure that is false
            if(value != null)
            {
                // The field takes the value's class as its data type, for example Integer for an
                // Integer cell; a null value leaves the previous data type in place.
                textField.setDataType(value.getClass());
                textField.selectAll();
            }
            _dirty = false;
        }
    }

    public synchronized Object commitEdit(
        Grid    grid,
        int     column,
        int     row)
    {
        NumberTextField editText = getNumberTextField();
        // The handler does not reset _dirty here; it is cleared only when startEdit loads a value.
        return editText.getNumber();
    }

//-----------------------------------------------------------------------------
//  Public
//-----------------------------------------------------------------------------

    // Create one for use by a Grid
    public static CellInputHandler getCellInputHandler()
    {
        // Each call returns a new handler with its own text field.
        return new NumberInputHandler();
    }

//-----------------------------------------------------------------------------
//  Protected
//-----------------------------------------------------------------------------

    protected NumberTextField createNumberTextField()
    {
        // Subclasses can override this to supply another field; getEditControl calls it once, on
        // first use.
        return new NumberTextField();
    }

//-----------------------------------------------------------------------------
//  Listeners
//-----------------------------------------------------------------------------

    private class TxtFldHandlers extends FocusAdapter implements TextListener, Runnable
    {
        public void textValueChanged(
            TextEvent e)
        {
            // Fires for setText in keyTyped and setNumber in startEdit as well as for user edits.
            _dirty = true;
        }

        public void focusGained(
            FocusEvent event)
        {
            // select the text, but only after we get our event fully processed
            EventQueueUtils.invokeLater(this);
        }

        public void run()
        {
            // Runs once per focus gain; clearing the flag here lets the next startEdit load the
            // cell value again.
            if (_textInitedOnKeyTyped) _numberTextField.select(1, 1);
            // reset the flag
            _textInitedOnKeyTyped = false;
        }
    }

//-----------------------------------------------------------------------------
//  Data
//-----------------------------------------------------------------------------

    // State
    boolean                   _dirty;

    // Control
    private NumberTextField     _numberTextField;
    /**
     * Set when keyTyped seeds the text, so that startEdit does not overwrite it.
     */
    private boolean             _textInitedOnKeyTyped;
}

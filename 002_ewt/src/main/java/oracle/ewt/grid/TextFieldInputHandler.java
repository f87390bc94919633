package oracle.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import oracle.ewt.lwAWT.lwText.LWTextField;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.util.InputEventUtils;

/**
 * An implementation of the <code>CellInputHandler</code> interface
 * that provides input handling for a grid cell that contains a simple
 * single line text field.
 * <p>
 * Subclasses may extend this class to provide input handling for
 * other primitive types.</p>
 * @undocumented
 */
public class TextFieldInputHandler extends CellInputHandler
{

  // ---------------------------------------------------------------------------
  // Public API
  // ---------------------------------------------------------------------------

  /**
   * Returns the text field.
   * @return the text field
   */
  public final LWTextField getLWTextField()
  {
    return (LWTextField)getEditControl(null, -1, -1);
  }

  // ---------------------------------------------------------------------------
  // GridInputHandler Interface
  // ---------------------------------------------------------------------------

  public void focusGained(AWTEvent event, Grid grid, int column, int row)
  {    
    //focus could be gotten via clicking
    if (event instanceof MouseEvent)
    {
      grid.startCellEdit(column, row);
    }
  }

  public void mousePressed(MouseEvent event, Grid grid, int column, int row)
  {
    Cell focusCell = grid.getFocusCell();
    if (focusCell.column == column && focusCell.row == row)
    {
      if (InputEventUtils.isLeftMouseButton(event))
      {
        grid.startCellEdit(column, row);
      }
    }
    super.mousePressed(event, grid, column, row);
  } //end mousePressed

  // activate cell editors in the grid on typing
  public void keyTyped(KeyEvent event,
                       Grid       grid,
                       int        column,
                       int        row)
  {
    // Tab, escape and the enter keys are left unconsumed for navigation; any other character
    // starts an edit.
    if ((event.getKeyChar() != '\t')   &&
        (event.getKeyChar() != '\033') &&
        (event.getKeyChar() != '\n')   &&
        (event.getKeyChar() != '\r'))
    {
      grid.startCellEdit(column, row);
      LWTextField textField =  getLWTextField();

      if(textField.isEditable())
      {
        // Backspace starts the edit with an empty field instead of inserting the character.
        if (event.getKeyChar() == '\b')
        {
          textField.setText("");
          _dirty = true;
        }
        else
        {
          textField.setText(String.valueOf(event.getKeyChar()));
          // Places the caret after the typed character, so the next keystroke adds to it instead
          // of replacing it.
          textField.select(1, 1);
          _dirty = true;
        }
        // Tells startEdit and the focus handler that the text is already set, so it is not
        // overwritten or fully selected.
        _textInitedOnKeyTyped = true;
      } //end if
      event.consume();
    } //end if
  } //end keyTyped

  // ---------------------------------------------------------------------------
  // CellInputHandler Interface
  // ---------------------------------------------------------------------------

  public boolean isDirty(Grid grid, int column, int row)
  {
    return _dirty;
  }

  public synchronized Component getEditControl(Grid grid, int column, int row)
  {
    if (_textField == null)
    {
      _textField = new LWTextField()
      {
        protected void processFocusEvent(FocusEvent event)
        {
          super.processFocusEvent(event);
          // Focus arriving after a typed key would otherwise select all of the text; this puts the
          // caret back after the first character and clears the flag.
          if(_textInitedOnKeyTyped)
          {
            select(1, 1);
          } //end if
          _textInitedOnKeyTyped = false;
        } //end processFocusEvent
      } //end new LWTextField
      ;

      _textField.addTextListener(new Dirty());
      _textField.setBorderPainter(new FixedBorderPainter(0, 2, 0, 0));
    } //end if
    return _textField;
  } //end getEditControl

  public void startEdit(Grid grid, int column, int row, Object value)
  {
    // if the text was inited thru the previous keyTyped event,
    // we don't need to do this again or we'll select the entire string in the
    // cell editor

    if(!_textInitedOnKeyTyped)
    {
      LWTextField field = getLWTextField();
      // The value must be a String or null; any other type makes this cast throw.
      field.setText((String)value);

      if(value != null)
      {
        field.selectAll();
      } //end if
      // Reset after setText, since setText fires the text listener, which marks the field dirty.
      _dirty  = false;
    } //end if
  } //end startEdit

  public synchronized Object commitEdit(Grid grid, int column, int row)
  {
    return getLWTextField().getText();
  }

  public static CellInputHandler getCellInputHandler()
  {
    // Lazy shared instance with no synchronization.
    if (_sInputHandler == null)
      _sInputHandler = createTextFieldInputHandler();
    return _sInputHandler;
  }

  public static TextFieldInputHandler createTextFieldInputHandler()
  {
    return new TextFieldInputHandler();
  }

  protected TextFieldInputHandler()
  {
  }

  private class Dirty implements TextListener
  {
    public void textValueChanged(TextEvent event)
    {
      _dirty = true;
    }
  }
  boolean _dirty;
  private static TextFieldInputHandler  _sInputHandler;
  private        LWTextField            _textField;

  //indicate that this is the first key typed value - we don't need
  //to do anything on startEdit
  private boolean _textInitedOnKeyTyped;
}

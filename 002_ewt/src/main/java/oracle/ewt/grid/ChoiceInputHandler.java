package oracle.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import oracle.ewt.lwAWT.LWChoice;
import oracle.ewt.util.InputEventUtils;

/**
 * This CellInputHandler uses an LWChoice as the component used for
 * editing the contents of a cell in a Grid.
 *
 */
public class ChoiceInputHandler extends CellInputHandler
{
  /**
   * Creates a new ChoiceInputHandler
   */
  public ChoiceInputHandler()
  {
  }

  /**
   * Sets the items in the drop down portion of the Choice 
   * control.
   */
  public void setItems(String[] items)
  {
    // Clears the old array before dropping it; callers never hold this array, because getItems
    // returns a copy.
    if (_items != null)
    {
      for (int i = 0; i < _items.length; i++)
        _items[i] = null;
    }

    _items = null;

    if (items != null)
    {
      _items = new String[items.length];
      // Keeps a copy, so later changes to the caller's array do not change the items.
      System.arraycopy(items, 0, _items, 0, items.length);
    }
  }

  /**
   * Returns an array of the items in the dropdown portion of the Choice
   * control.
   */
  public String[] getItems()
  {
    if (_items == null)
      return null;

    String[] copy = new String[_items.length];
    System.arraycopy(_items, 0, copy, 0, _items.length);
    return copy;
  }

  /**
   * Grid has delivered the specified mouse pressed event directly to 
   * this cell input handler.  In response, this method starts editing
   * if the focus cell was pressed with the left mouse button, then calls
   * the super CellInputHandler.mousePressed method.
   *
   * @see CellInputHandler#mousePressed
   */
  public void mousePressed(MouseEvent  event,
                           Grid grid,
                           int columnIndex,
                           int rowIndex)
  {
    Cell focusCell = grid.getFocusCell();

    // Editing starts only on a left-button press on the cell that already has focus; other presses
    // only move focus through super.mousePressed.
    if ((focusCell.column == columnIndex) && (focusCell.row == rowIndex) && InputEventUtils.isLeftMouseButton(event))
      grid.startCellEdit(columnIndex, rowIndex);

    super.mousePressed(event, grid, columnIndex, rowIndex);
  }

  public void keyTyped(KeyEvent  event,
                       Grid grid,
                       int columnIndex,
                       int rowIndex) 
  {
    // Every typed key is consumed, even those that do not start an edit.
    event.consume();
    char key = event.getKeyChar();
    // Tab, Escape, Enter and a carriage return do not start an edit; any other character does.
    if ((key != KeyEvent.VK_TAB) && (key != KeyEvent.VK_ESCAPE) &&
        (key != KeyEvent.VK_ENTER) && (key != '\r'))
    {
      grid.startCellEdit(columnIndex, rowIndex);
    }
  }

  public void focusGained(AWTEvent  event,
                          Grid grid,
                          int columnIndex,
                          int rowIndex)
  {
    // only bring up the choice for mouse events;
    // keyboard shouldn't
    if (event instanceof MouseEvent)
    {
      grid.startCellEdit(columnIndex, rowIndex);
    }
  }

  public boolean isDirty(Grid grid,
                         int columnIndex,
                         int rowIndex)
  {
    // _dirty is static, so the answer is shared by every ChoiceInputHandler rather than kept per
    // handler.
    return _dirty;
  }

  public synchronized Component getEditControl(Grid grid,
                                               int columnIndex,
                                               int rowIndex)
  {
    // _choice is static, so one LWChoice is created once and then shared by all handlers; the lock
    // here is on this instance only.
    if (_choice == null)
    {
      // hack to get ENTER and ESCAPE key presses when the dropdown is
      // visible, but have them ignored when it isn't
      _choice = new LWChoice()
      {
        protected void processKeyEvent(KeyEvent event)
        {
          // Enter and Escape close an open drop-down, Enter keeping the selection; the event is
          // consumed so the grid does not also act on it.
          if ((event.getID() == KeyEvent.KEY_PRESSED) &&
              isDropDownVisible() &&
              ((event.getKeyCode() == KeyEvent.VK_ENTER) ||
               (event.getKeyCode() == KeyEvent.VK_ESCAPE)))
          {
            hideDropDown(event.getKeyCode() == KeyEvent.VK_ENTER);
            event.consume();
          }

          // Every event is still passed to the superclass, even one that has just been consumed.
          super.processKeyEvent(event);
        }
      };

      _choice.addItemListener(new Dirty());
    }

    return _choice;
  }

  public void startEdit(Grid grid,
                        int columnIndex,
                        int rowIndex,
                        Object value) 
  {
    LWChoice choice = (LWChoice)getEditControl(grid, columnIndex, rowIndex);

    // The shared control is emptied first, so items left by an earlier edit do not stay in the
    // list.
    choice.removeAll();

    String stringValue = (String)value;
    // Set up the list of choices.
    if (_items != null)
    {
      for (int i=0; i < _items.length; i++)
      {
        choice.add(_items[i]);
      }
    }
    else if (stringValue != null)
    {
      // With no item list, the current value is the only choice offered.
      choice.add(stringValue);
    }

    // Starting an edit decides whether the value is dirty.
    // If there is no intrinsic value, then if the user selects
    // any value, the object is dirty.
    // If there is an intrinsic value from the object, and the
    // user does not select any specific value, then this 
    // must be ok.
    if (stringValue != null)
    {
      // select runs before _dirty is reset, so an item event fired by select does not leave the
      // cell marked dirty.
      choice.select(stringValue);
      _dirty = false;
    }
    else
    {
      _dirty = true;
    }
  }

  public synchronized Object commitEdit(Grid grid,
                                        int columnIndex,
                                        int rowIndex) 
  {
    LWChoice choice = (LWChoice)getEditControl(grid, columnIndex, rowIndex);
    // The selected item is returned even when the user changed nothing.
    return choice.getSelectedItem();
  }


  private static class Dirty
    implements ItemListener
  {
    public void itemStateChanged(ItemEvent event)
    {
      // Writes the static flag that every handler shares.
      _dirty = true;
    }
  }

  private String[] _items;

  private static LWChoice _choice;
  static boolean _dirty;
}

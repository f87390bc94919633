package oracle.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import oracle.ewt.comboBox.ComboBox;
import oracle.ewt.util.InputEventUtils;

/**
 * This CellInputHandler uses a ComboBox as the component used for
 * editing the contents of a cell in a Grid.
 *
 */
public class ComboBoxInputHandler extends CellInputHandler
{
  /**
   * Creates a new ComboBoxInputHandler
   */
  public ComboBoxInputHandler()
  {
  }

  /**
   * Sets the items in the drop down portion of the ComboBox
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
   * Returns an array of the items in the dropdown portion of the ComboBox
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
    // only bring up the combobox for mouse events;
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
    // _dirty is static, so the answer is shared by every ComboBoxInputHandler rather than kept per
    // handler.
    return _dirty;
  }

  public synchronized Component getEditControl(Grid grid,
                                               int columnIndex,
                                               int rowIndex)
  {
    // _combobox is static, so one control is created once and then shared by all handlers; the
    // lock here is on this instance only.
    if (_combobox == null)
    {
      // hack to get ENTER and ESCAPE key presses when the dropdown is
      // visible, but have them ignored when it isn't
      _combobox = new ExtendedCB();

      _combobox.addItemListener(new Dirty());
    }

    return _combobox;
  }

  public void startEdit(Grid grid,
                        int columnIndex,
                        int rowIndex,
                        Object value) 
  {
    ComboBox combobox = (ComboBox)getEditControl(grid, columnIndex, rowIndex);

    // The shared control is emptied first, so items left by an earlier edit do not stay in the
    // list.
    combobox.removeAll();

    String stringValue = (String)value;
    // Set up the list of choices.
    if (_items != null)
      combobox.setItems(_items);
    else if (stringValue != null)
      combobox.addItem(stringValue);

    if (stringValue != null)
      combobox.select(stringValue);
    // Unlike the choice handler, an edit always starts clean here, even when the value is null.
    _dirty = false;
  }

  public synchronized Object commitEdit(Grid grid,
                                        int columnIndex,
                                        int rowIndex) 
  {
    ComboBox combobox = (ComboBox)getEditControl(grid, columnIndex, rowIndex);
    // The selected item is returned even when the user changed nothing.
    return combobox.getSelectedItem();
  }


  private class ExtendedCB extends ComboBox
    implements KeyListener
  {
    public ExtendedCB()
    {
      super();

      // Keys typed in the embedded text field do not reach processKeyEvent, so the listener
      // catches Enter and Escape there as well.
      getLWTextField().addKeyListener(this);
    }

    protected void processKeyEvent(KeyEvent event)
    {
      _handleKey(event);

      super.processKeyEvent(event);
    }

    public void keyPressed(KeyEvent event)
    {
      _handleKey(event);
    }

    public void keyReleased(KeyEvent event)
    {
    }

    public void keyTyped(KeyEvent event)
    {
    }

    private void _handleKey(KeyEvent event)
    {
      // Acts only on a key press while the drop-down is open; Enter keeps the selection and Escape
      // does not.
      if ((event.getID() == KeyEvent.KEY_PRESSED) &&
          isDropDownVisible() &&
          ((event.getKeyCode() == KeyEvent.VK_ENTER) ||
           (event.getKeyCode() == KeyEvent.VK_ESCAPE)))
      {
        hideDropDown(event.getKeyCode() == KeyEvent.VK_ENTER);
        event.consume();
      }
    }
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

  private static ExtendedCB _combobox;
  static boolean _dirty;
}

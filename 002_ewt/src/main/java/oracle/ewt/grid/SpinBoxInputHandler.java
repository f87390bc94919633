/*
 * Edits a grid cell through one lazily created spin box that is shared by every cell and every
 * grid using this handler. A left press on the already focused cell, a mouse-driven focus gain or
 * a typed key other than tab, escape, newline or carriage return asks the grid to start an edit.
 * startEdit moves the spin box's iterator to the cell's value and attaches key and focus listeners
 * to the spin buddy component. commitEdit returns the spin box value and cancelEdit discards it,
 * and both detach those same listeners. A focus loss during the edit makes the grid commit, unless
 * escape was pressed first.
 */
package oracle.ewt.grid;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import oracle.ewt.iterator.ArrayIterator;
import oracle.ewt.iterator.Iterator;
import oracle.ewt.iterator.NumericIterator;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.spinBox.SpinBox;
import oracle.ewt.spinBox.SpinBoxEvent;
import oracle.ewt.spinBox.SpinBoxListener;
import oracle.ewt.spinBox.SpinBuddy;
import oracle.ewt.util.InputEventUtils;

public class SpinBoxInputHandler extends CellInputHandler
{

  public void setIterator(Iterator iterator)
  {
    // The grid and cell arguments are ignored by getEditControl, so null and -1 reach the same
    // shared spin box that the editor uses.
    getSpinBox(null, -1, -1).setIterator(iterator);
  }

  public Iterator getIterator()
  {
    return (getSpinBox(null, -1, -1)).getIterator();
  }

  public void setSpinBuddy(SpinBuddy spinBuddy)
  {
      getSpinBox(null, -1, -1).setSpinBuddy(spinBuddy);
  }

  public SpinBuddy getSpinBuddy()
  {
      return (getSpinBox(null, -1, -1)).getSpinBuddy();
  }

  public void mousePressed(MouseEvent event, Grid grid,
                                   int column, int row)
  {
      Cell focusCell = grid.getFocusCell();
      // A press on a cell that does not already hold focus only reaches the base handler, so
      // editing starts on the second press, not the first.
      if (focusCell.column == column &&
          focusCell.row    == row)
      {  
          if (InputEventUtils.isLeftMouseButton(event))
          {
              grid.startCellEdit(column, row);
          }
      }
      super.mousePressed(event, grid, column, row);
  }


  public void keyTyped(KeyEvent event, Grid grid, int column, int row)
  {
      // Every typed key is consumed, including the four excluded ones, which start no edit.
      event.consume();

      if ((event.getKeyChar() != '\t')   &&
          (event.getKeyChar() != '\033') &&
          (event.getKeyChar() != '\n')   &&
          (event.getKeyChar() != '\r'))
      {
          grid.startCellEdit(column, row);
      }
  }

  public void focusGained(AWTEvent event, Grid grid, int column, int row) 
  {
      if (event instanceof MouseEvent)
      {
          grid.startCellEdit(column, row);
      }
  }


  public boolean isDirty(Grid grid, int column, int row)
  {
      return _dirty;
  }

  public SpinBox getSpinBox(Grid grid, int column, int row)
  {
    return (SpinBox)getEditControl(grid, column, row);
  }

  public synchronized Component getEditControl(Grid grid,
                                                 int column, int row)
  {
      // The border painter and the dirty listener are attached only here, once, so later calls
      // return the same configured component.
      if (_spinBox == null)
      {
          _spinBox = createSpinBox();
          _spinBox.setBorderPainter(new FixedBorderPainter(0, 2, 0, 0));
          _spinBox.addSpinBoxListener(new Dirty());
      }
      return _spinBox;
  }

  public void startEdit(Grid grid, int column, int row, Object value)
  {
      SpinBox spinBox = getSpinBox(grid, column, row);
      // The spin box keeps its existing iterator, which is only repositioned to the cell's value
      // and then set back.
      Iterator  iterator = spinBox.getIterator();
      // set the Iterator to the current value
      setIteratorValue(iterator, value);
      spinBox.setIterator(iterator);

      Component component = (Component)spinBox.getSpinBuddy();
      // New listener objects are made for each edit, and the fields keep them so that commitEdit
      // or cancelEdit can remove exactly these instances.
      _keyListener = new GridKeyAdapter(grid);
      _focusListener = new Focus(grid);
      // Focus is registered as a key listener as well, so that it sees escape and can stop a later
      // focus loss from committing.
      component.addKeyListener(_focusListener);
      component.addKeyListener(_keyListener);
      component.addFocusListener(_focusListener);

      // Cleared last, so any value-change event raised by the loading steps above does not count
      // as a user edit.
      _dirty = false;
  }

  public synchronized Object commitEdit(Grid grid, int column, int row)
  {
      SpinBox spinBox = getSpinBox(grid, column, row);
      Component component = (Component)spinBox.getSpinBuddy();
      component.removeKeyListener(_focusListener);
      component.removeKeyListener(_keyListener);
      component.removeFocusListener(_focusListener);

      return spinBox.getValue();
  }

  public void cancelEdit(Grid grid, int column, int row)
  {
      SpinBox spinBox = getSpinBox(grid, column, row);

      Component component = (Component)spinBox.getSpinBuddy();

      component.removeKeyListener(_focusListener);
      component.removeKeyListener(_keyListener);
      component.removeFocusListener(_focusListener);
  }

  /**
   * Subclasses can override this to supply a differently configured spin box, since getEditControl
   * calls it once.
   */
  protected SpinBox createSpinBox()
  {
      return new SpinBox();
  }

  protected void setIteratorValue(Iterator iterator, Object value)
  {
    if (iterator instanceof ArrayIterator)
    {
      ArrayIterator index = (ArrayIterator)iterator;
      Object[] items = index.getArray();
      for (int i = 0; i < items.length; i++)
      {
        // Matches by equals, so an equal but distinct value also selects the item.
        if (value == items[i] || (value != null && value.equals(items[i])))
        {
          index.setIndex(i);
          return;
        }
      }
    }
    else if (iterator instanceof NumericIterator)
    {
      // A null or non-numeric value leaves the numeric iterator where it was; a Number is
      // truncated by intValue, so 3.7 sets 3.
      if (value == null || ((value instanceof Number) == false))
        return;
      int intValue = ((Number)value).intValue();
      ((NumericIterator)iterator).setValue(intValue);
    }
  }


  //
  // to detect whether spinBox has been modified or not
  //
  private class Dirty implements SpinBoxListener
  {
      public void spinBoxValueChanged(SpinBoxEvent event)
      {
          _dirty = true;
       }
  }


  private class Focus extends KeyAdapter implements FocusListener
  {
      public Focus(Grid grid)
      {
          _grid = grid;
      }

      public void focusGained(FocusEvent event)
      {
      }

      public void focusLost(FocusEvent event)
      {
    	  Grid grid = _grid;
          if (grid != null)
          {
              // The field is cleared before committing, so a second focus loss in the same edit
              // does nothing.
              _grid = null;
              grid.commitCellEdit();
          }
      }

      public void keyPressed(KeyEvent event)
      {
          if (event.isConsumed())
              return;

          // Escape that no earlier listener consumed disarms the commit, so the following focus
          // loss does not save the value.
          if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
              _grid = null;
      }

      private Grid   _grid;
  }

  private KeyListener _keyListener;
  private Focus       _focusListener;

  private SpinBox  _spinBox;
  boolean _dirty;

  private static final String _ASSERT_STRING = "SpinBoxInputHandler.setIteratorValue() does not recognize the Iterator.  Clients must override this method to initialize their Iterator class.";

}

package oracle.ewt.shuttle;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.text.Collator;

import oracle.bali.share.sort.Comparator;
import oracle.bali.share.sort.Sort;
import oracle.bali.share.sort.StringComparator;
import oracle.ewt.lwAWT.LWList;

/**
 * ListPicker provides the GUI functionality of a list when using
 * ToMultiItemPicker.
 *
 * @see ToMultiItemPicker
 * @see ShuttleList
 * @see LWList
 */
public class ListPicker implements ToMultiItemPicker,
                                        ItemListener,
                                        ActionListener,
                                        KeyListener
{
  /**
   * Creates a ListPicker object and associates it to the specified list.
   * @param list The LWList object that allows item multiple selection.
   */
  public ListPicker(LWList list)
  {
    if(null == list)
      throw new IllegalArgumentException();
    _list = list;
    _list.addItemListener(this);
    _list.addActionListener(this);
    _list.addKeyListener(this);

    // if the items are to be sorted, do so now
    if (getItemsSorted())
      sortItems();
  }
  /**
   * Get a boolean corresponding to whether the underlying list is sorted.
   * @return true if the list should be sorted, false otherwise.
   */
  public boolean getItemsSorted()
  {
    return _sort;
  }
  /**
   * Sets the list to be sorted alphabetically each time an item is moved in.
   * By default, sorting is turned off.
   * @param sort A boolean flag corresponding to whether the underlying
   * list should be sorted.
   */
  public void setSortItems(boolean sort)
  {
    _sort = sort;
  }
  /**
   * Return the associated LWList object.
   */
  public LWList getList()
  {
    return _list;
  }


  /**
   * Return true if the associated list is not empty.
   */
  public boolean isSelectableItemPresent()
  {
    return _list.getItemCount() != 0;
  }

  /**
   * Return true if the associated list has an item selected.
   */
  public boolean isItemSelected()
  {
    int[] selectedIndexes = _list.getSelectedIndexes();

    if (selectedIndexes != null)
      return selectedIndexes.length != 0;

    // selectedIndexes is null because no items are selected
    return false;
  }

  /**
   * Deselect all of the items in the associated list.
   */
  public void deselectAll()
  {
    int[] selectedIndexes = _list.getSelectedIndexes();
    int sourceSelectedCount = 0;
    if (selectedIndexes != null)
      sourceSelectedCount = selectedIndexes.length;

    for (int i = 0; i < sourceSelectedCount; i++)
    {
      _list.deselect(selectedIndexes[i]);
    }
  }

  /**
   * Remove all selected items from associated list.
   */
  public void removeSelectedItems()
  {
    // get the focused index
    int focusedIndex = _list.getFocusedItem();

    // get the indexes of the items to be deleted
    int[] items = _list.getSelectedIndexes();
    // Items are removed by index and last first, so each selected entry is the one removed.
    int count = items == null ? 0 : items.length ;
    if (count > 0)
      Sort.qSort(items, count, true);

    // to remove many items, we should freeze repaints
    // we have to do this because the list does not correctly handle
    // multiple item removals
    _list.freezeRepaints();

    // remove the selected items, last first
    for (int i = count - 1; i >= 0; i--)
    {
      _list.remove(items[i]);
    }

    // figure out which item to set as focused
    if (_list.getItemCount() <= focusedIndex)
    {
      // after we have delete the items, we find that the focused item
      // will be out of range. In this case, set the last item as the
      // focused item of the given
      focusedIndex = _list.getItemCount() - 1;
    }
    _list.setFocusedItem(focusedIndex);

    // unfreeze repaints
    _list.unfreezeRepaints();
  }

  /**
   * Remove all selectable items from the associated list.
   */
  public void removeAllSelectableItems()
  {
    _list.freezeRepaints();
    _list.removeAll();
    _list.unfreezeRepaints();
  }

  /**
   * Return an array of Transferable objects that correspond to the
   * selected items in this picker.
   */
  public Transferable[] getSelectedItems()
  {
    String[] rval = _list.getSelectedItems();

    if (rval != null)
    {
      int len = rval.length;
      StringSelection[] ret = new StringSelection[len];

      for (int i = 0; i < len; i++)
        ret[i] = new StringSelection(rval[i]);

      return ret;
    }

    return null;
  }

  /**
   * Return an array of Transferable objects that correspond to all
   * items in this picker.
   */
  public Transferable[] getAllSelectableItems()
  {
    String[] rval = _list.getItems();

    if (rval != null)
    {
      int len = rval.length;
      StringSelection[] ret = new StringSelection[len];

      for (int i = 0; i < len; i++)
        ret[i] = new StringSelection(rval[i]);

      return ret;
    }

    return null;
  }


  /**
   * Return the associated LWList component.
   */
  public Component getComponent()
  {
    return _list;
  }

  // ---------------------------------------------------------------------
  //                   Interface ToMultiItemPicker
  // ---------------------------------------------------------------------

  /**
   * Return an array of the data flavors supported by this
   * picker.
   */
  public DataFlavor[] getSupportedDataFlavors()
  {
    return sSupportedFlavors;
  }

  /**
   * Add an ActionListener.
   */
  public void addActionListener(ActionListener pickerListener)
  {
    if (_actionListener == null)
    {
      _list.removeActionListener(this);
      _list.removeKeyListener(this);
      _list.addActionListener(this);
      _list.addKeyListener(this);
    }
    _actionListener =
      AWTEventMulticaster.add(_actionListener, pickerListener);
  }

  /**
   * Remove an ActionListener.
   */
  public void removeActionListener(ActionListener pickerListener)
  {
    _actionListener =
      AWTEventMulticaster.remove(_actionListener, pickerListener);

    // Once the last action listener is gone the list's action and key events are no longer
    // forwarded to this picker. Adding a listener later reattaches them.
    if (_actionListener == null)
    {
      _list.removeActionListener(this);
      _list.removeKeyListener(this);
    }
  }

  /**
   * Add the given items to the list and select them.
   * @param items The items to add.
   * @return false if the items could not be accepted, true otherwise.
   */
  public boolean addSelectedItems(Transferable[] items)
  {
    return _insertItems(items);
  }


  /* (non-Javadoc)
   * @see oracle.ewt.shuttle.ToPicker#isReorderable()
   */
  public boolean isReorderable()
  {
    return true;
  }

  /* (non-Javadoc)
   * @see oracle.ewt.shuttle.ToMultiItemPicker#isSelectionUpwardlyMobile()
   */
  public boolean isSelectionUpwardlyMobile()
  {
    return _isSelectionMobile(true);
  }

  /* (non-Javadoc)
   * @see oracle.ewt.shuttle.ToMultiItemPicker#isSelectionDownwardlyMobile()
   */
  public boolean isSelectionDownwardlyMobile()
  {
    return _isSelectionMobile(false);
  }

  /* (non-Javadoc)
   * @see oracle.ewt.shuttle.ToMultiItemPicker#moveSelectionUp()
   */
  public void moveSelectionUp()
  {
    _moveSelection(true);
  }

  /* (non-Javadoc)
   * @see oracle.ewt.shuttle.ToMultiItemPicker#moveSelectionDown()
   */
  public void moveSelectionDown()
  {
    _moveSelection(false);
  }

  /**
   * @see ToMultiItemPicker#canAcceptFlavors()
   */
  public boolean canAcceptFlavors(DataFlavor[] flavors)
  {
    DataFlavor[] supported = sSupportedFlavors;
    // A null flavor array throws here. Any single match with the supported set is enough.
    int flavorCount = flavors.length;
    int supportedCount = supported.length;

    // loop through the flavors...
    for (int i = 0; i < flavorCount; i++)
    {
      for (int j = 0; j < supportedCount; j++)
      {
        // if any of the supported flavors can accept, that's good enough
        if (flavors[i].equals(supported[j]))
          return true;
      }
    }

    return false;
  }

  // ---------------------------------------------------------------------
  //                   Interface ToMultiItemPicker
  // ---------------------------------------------------------------------

  /**
   * Add event listener.
   * @param listener ItemListener object to process and post events
   *            for this until it is removed.
   */
  public void addItemListener(ItemListener listener)
  {
    if (_itemListener == null)
    {
      _list.removeItemListener(this);
      _list.addItemListener(this);
    }
    _itemListener = AWTEventMulticaster.add(_itemListener, listener);
  }


  /**
   * Remove event listener.
   */
  public void removeItemListener(ItemListener listener)
  {
    _itemListener = AWTEventMulticaster.remove(_itemListener, listener);

    if (_itemListener == null)
    {
      _list.removeItemListener(this);
    }
  }


  /**
   * Return the selected items as Transferable objects, or null if
   * the list reports no selection.
   */
  public Object[] getSelectedObjects()
  {
    return getSelectedItems();
  }

  /**
   * Handle item state changes.
   */
  public void itemStateChanged(ItemEvent event)
  {
    if (_itemListener == null)
      return;

    // Create a new event with its source as this list and distribute
    // it.
    _itemListener.itemStateChanged(
      new ItemEvent(this, event.getID(), event.getItem(),
                         event.getStateChange()));
  }

  /**
   * Handle actions.
   */
  public void actionPerformed(ActionEvent event)
  {
    if (_actionListener != null)
    {
      ConsumableActionEvent newEvent =
        new ConsumableActionEvent(this,
                                  event.getID(),
                                  event.getActionCommand(),
                                  event.getModifiers());
      _actionListener.actionPerformed(newEvent);
      // Consumption by a downstream listener is copied back to the incoming event only when that
      // event is itself consumable.
      if ((event instanceof ConsumableActionEvent) &&
          newEvent.isConsumed())
      {
        ((ConsumableActionEvent)event).consume();
      }
    }
  }

  /**
   *  Handle key presses.
   */
  public void keyPressed(KeyEvent event)
  {
    // Enter in the list acts like an action. The key event is consumed only if a listener consumed
    // the forwarded action.
    if (event.getKeyCode() == KeyEvent.VK_ENTER &&
        _actionListener != null)
    {
      ConsumableActionEvent newEvent =
        new ConsumableActionEvent(this,
                                  ActionEvent.ACTION_PERFORMED,
                                  null);
      _actionListener.actionPerformed(newEvent);
      if (newEvent.isConsumed())
      {
        event.consume();
      }
    }
  }

  /**
   * No implementation needed for key typed.
   */
  public void keyTyped(KeyEvent event) {}

  /**
   * No implementation needed for key released.
   */
  public void keyReleased(KeyEvent event) {}

  /**
   * Rebuilds the list in collator order by emptying it and re-adding every item, so the existing
   * selection is not kept.
   */
  protected synchronized void sortItems()
  {
    // get a list of the items in the underlying list
    String[] items = _list.getItems();

    // then remove all items
    _list.removeAll();

    // then sort your items (in place)
    Sort.qSort(items, items.length, _getComparator());

    // lastly add the items back
    for (int i = 0; i< items.length; i++)
      _list.add(items[i]);
  }

  // ---------------------------------------------------------------------
  //                 Private methods
  // ---------------------------------------------------------------------

  /**
   * Add the given items to the list and select them.
   */
  private boolean _insertItems(Transferable[] items)
  {

    // first check out source and see whether or not it supports the
    // matches the flavor objects in the items
    if (!_checkFlavorCompatibility(items))
    {
      return false;
    }

    // only place requirement on source to support string data flavors
    // if it doesn't, the do nothing because in theory you shouldn't
    // have gotten this object if you couldn't accept it...
    int itemCount = items.length;
    int addedCount = 0;
    int listCount = _list.getItemCount();

    // freeze repaints so we don't get a lot of smearing
    _list.freezeRepaints();

    for (int i = 0; i < itemCount; i++)
    {
      Transferable item = items[i];

      if (item.isDataFlavorSupported(DataFlavor.stringFlavor))
      {
        // put the item in the list
        Object input = null;
        String[] addedItems = null;

        try
        {
          input = item.getTransferData(DataFlavor.stringFlavor);
          // A String payload fails this cast and is handled by the ClassCastException branch
          // below.
          addedItems = (String[])(String[])input;
        }
        catch (ClassCastException e)
        {
          if (input instanceof String)
          {
            // the stringFlavor was really a string
            // make it into a string[] and treat it just like above
            addedItems = new String[1];
            addedItems[0] = (String)input;
          }
          else
          {
            _list.unfreezeRepaints();
            return false;
          }
        }
        catch (UnsupportedFlavorException e)
        {
          _list.unfreezeRepaints();
          return false;
        }
        catch (IOException x)
        {
          _list.unfreezeRepaints();
          return false;
        }

        // finally, move the items
        for (int j = 0; j < addedItems.length; j++)
        {
          _list.add(addedItems[j]);
          // New items are appended, so each lands at the original count plus the number added so
          // far. With 3 existing items and 2 added, indexes 3 and 4 are selected.
          _list.select(listCount + addedCount);
          addedCount++;
        }
      }
    }

    // if the items of this list are supposed to be sorted, sort them
    // now
    if (getItemsSorted())
    {
      String[] selected = _list.getSelectedItems();
      sortItems();
      for (int i = 0; (selected != null) && (i < selected.length); i++)
      {
        for (int k = 0; k < _list.getItemCount(); k++)
        {
          if (selected[i].equals(_list.getItem(k)))
          {
            _list.select(k);
            break;
          }
        }
      }
    }

    // turn the freezing off
    _list.unfreezeRepaints();

    return true;
  }

  /**
   * Move the selected items through the list based on the given
   * direction.
   */
  private void _moveSelection(boolean upward)
  {
    // get the indexes of all of the selected items in the list
    int[] selectedIndexes = _list.getSelectedIndexes();
    int selectCount = (selectedIndexes == null) ? 0 : selectedIndexes.length;

    if (selectCount > 0)
    {
      // sort the indexes so we get the bottom ones first
      Sort.qSort(selectedIndexes, selectCount, true);

      try
      {
        // freeze repaints so we don't get smears as we move the items
        _list.freezeRepaints();

        // get the focused index
        int focusedIndex = _list.getFocusedItem();

        // figure out the focused index at the end of the run
        if (upward)
          focusedIndex--;
        else
          focusedIndex++;

        // confirm that we haven't gone out of range...
        if (focusedIndex < 0)
          focusedIndex = 0;
        else if (focusedIndex >= _list.getItemCount())
          focusedIndex = _list.getItemCount() - 1;


        // go upward or downward
        for (int i = selectCount - 1; i >= 0; i--)
        {
          int index = selectedIndexes[i];
          int startIndex = index;
          int j = i;

          // go through it and find the group for the given index
          while ((j > 0) && (selectedIndexes[j] - selectedIndexes[j - 1] == 1))
            {
              j--;
              startIndex--;
            }

          // since we moved up one, we need to step down so we don't recheck
          i = j;
          j = startIndex;

          // Upward movement takes the item at the bottom of the run and reinserts it just above
          // the run, once per run item. This rotates the run up by one slot.
          if (upward)
          {
            // go through the indexes and move the item up
            for (int k = index; k >= j; k--)
            {
              String data = _list.getItem(index);
              _list.remove(index);
              _list.add(data, j - 1);
              _list.select(j - 1);
            }
          }
          else
          {
            // we need to move the items down...
            for (int k = j; k <= index; k++)
            {
              String data = _list.getItem(j);
              _list.remove(j);
              _list.add(data, index + 1);
              _list.select(index + 1);
            }
          }
        }

        _list.setFocusedItem(focusedIndex);
      }
      finally
      {
        // make sure repaints are unfrozen
        _list.unfreezeRepaints();
      }
    }
  }

  /**
   * Determine whether or not the selected items can be moved in the
   * given direction.
   */
  private boolean _isSelectionMobile(boolean upward)
  {
    // gets the selected items
    // then sees which one is furthest up and down
    boolean possible = false;
    int[] selectedIndexes = _list.getSelectedIndexes();
    int selectedCount = (selectedIndexes == null) ? 0 :
      selectedIndexes.length;

    if (selectedCount != 0)
    {
      // find the lowest and highest selected indexes
      int lowIndex = selectedIndexes[0];
      int highIndex = selectedIndexes[selectedCount - 1];
      for (int i = 0; i < selectedCount; i++)
      {
        if (selectedIndexes[i] < lowIndex)
          lowIndex = selectedIndexes[i];
        if (selectedIndexes[i] > highIndex)
          highIndex = selectedIndexes[i];
      }

      if (upward)
        possible = (lowIndex != 0);
      else
        possible = (highIndex != _list.getItemCount() - 1);
    }

    return possible;
  }

  /**
   * Called to see if the list can accept the items in an array of the
   * transferable items.
   */
  private boolean _checkFlavorCompatibility(Transferable[] items)
  {
    if (items == null)
      return false;

    for (int i = 0; i < items.length; i++)
    {
      Transferable item = items[i];

      // Null entries pass this check. _insertItems would still dereference them.
      if ((item != null) &&
          !canAcceptFlavors(item.getTransferDataFlavors()))
        return false;
    }

    return true;
  }

  private Comparator _getComparator()
  {
    // Lazily created once and shared by every picker. It uses the default locale's collator
    // captured at first use.
    if (_sComparator == null)
    {
      // sort will produce a sort based on the default locale
      // which is what the user likely wants to see.
      _sComparator = new StringComparator(Collator.getInstance());
    }

    return _sComparator;
  }



  private LWList _list;
  private ActionListener _actionListener;
  private ItemListener _itemListener;
  private boolean _sort;

  private static Comparator _sComparator;

  private static final DataFlavor [] sSupportedFlavors =
  {
    DataFlavor.stringFlavor,
  };
}

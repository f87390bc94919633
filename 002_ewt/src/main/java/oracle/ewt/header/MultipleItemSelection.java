package oracle.ewt.header;

/**
 * Tracks which header items are selected, as a boolean array plus a running count of true entries.
 * The array is allocated on the first selection with the header's item count and shifted as items
 * are added or removed. Each change goes through setItemSelected, which fires a cancelable event
 * before the change, a notification after it, and repaints the item when the header draws
 * selection. Range selection, clearing, adding and removing are all built on setItemSelected.
 */
public class MultipleItemSelection implements HeaderSelection
{
  /**
   * Attaching to a header discards any previous selection.
   */
  public void setParent(Header parent)
  {
    _items   = null;
    _itemCount = 0;

    _header = parent;
  }

  public void itemsAdded(int index, int count)
  {
    // While the array is null nothing is selected and later allocation uses the current count, so
    // only an existing array needs to grow.
    if (_items != null)
    {
      // Opens count unselected slots at index; with length 5, index 2 and count 3, old slots 0-1
      // stay and old 2-4 move to 5-7.
      boolean[] newItems = new boolean[_items.length + count];

      if (index != 0)
      {
        System.arraycopy(_items, 0, newItems, 0, index);
      }
      if (index != _items.length)
      {
        System.arraycopy(_items, index, newItems, index + count, _items.length - index);
      }
      _items = newItems;
    }
  }

  public void itemsRemoved(int index, int count)
  {
    if (_items != null)
    {
      // Selected items in the removed range are subtracted from _itemCount first, keeping the
      // count equal to the true entries; with {1, 4, 6} selected and 2 items removed at 3, the
      // count goes from 3 to 2 and old item 6 becomes 4.
      int[] oldSelections = this.getSelectedItems();

      if(oldSelections != null)
      {   
        for(int ii = 0; ii < oldSelections.length; ii++)
        {
          if (oldSelections[ii] >= index && oldSelections[ii] < index + count)
          {
            _itemCount--;
          }
        } 
      }

      boolean[] newItems = new boolean[_items.length - count];
      if (index != 0)
      {
        System.arraycopy(_items, 0, newItems, 0, index);
      }
      if (_items.length - count != index)
      {
        System.arraycopy(_items, index + count, newItems, 
                         index, _items.length - (index + count));
      }
      _items = newItems;
    }
  }

  public void setItemSelected(int index, boolean selected)
  {
    // Returns early when nothing changes, so no events fire and the count is never changed twice.
    if (isItemSelected(index) == selected)
    {
      return;
    }

    if (selected)
    {
      // 2001: item selecting
      if (_header.fireCancelableEvent(2001, index))
      {
        return;
      }

      if (_items == null)
      {
        // The array is sized to the header's item count at the first selection.
        _items = new boolean[_header.getItemCount()];
      }
      _items[index] = true;
      _itemCount++;
      // 2002: item selected
      _header.fireEvent(2002, index);
      if (_header.getDrawSelected())
      {
        _header.paintItem(index);
      }
    }
    else
    {
      // 2003: item deselecting
      if (_header.fireCancelableEvent(2003, index))
      {
        return;
      }

      _items[index] = false;
      _itemCount--;
      // 2004: item deselected
      _header.fireEvent(2004, index);
      if (_header.getDrawSelected())
      {
        _header.paintItem(index);
      }
    }
  }

  public boolean isItemSelected(int index)
  {
    // A null array means no item has been selected yet.
    return _items != null && _items[index];
  }

  public int[] getSelectedItems()
  {
    int selected;

    // Returns null rather than an empty array when nothing is selected.
    if (_itemCount == 0)
    {
      return null;
    }

    selected = 0;
    int[] sel = new int[_itemCount];
    for (int ii = 0; ii < _items.length; ii++)
    {
      if (_items[ii])
      {
        sel[selected++] = ii;
        // Stops scanning once all _itemCount entries are found.
        if (selected == _itemCount)
        {
          break;
        }
      }
    }
    return sel;
  }

  public void selectItemRange(int item, int toEdge)
  {
    Header header = _header;

    // The range is measured in visible order, so the two ends may be given in either order and
    // hidden items do not count.
    int grabVisIndex   = header.getItemVisibleIndex(item);
    int toEdgeVisIndex = header.getItemVisibleIndex(toEdge);
    int min;
    int max;

    if (grabVisIndex <= toEdgeVisIndex)
    {
      min = grabVisIndex;
      max = toEdgeVisIndex;
    }
    else
    {
      min = toEdgeVisIndex;
      max = grabVisIndex;
    }

    // Selected items outside the visible span are deselected first.
    int[] selected = this.getSelectedItems();

    if (selected != null)
    {
      for (int ii = 0; ii < selected.length; ii++)
      {
        int i = selected[ii];
        int visIndex = header.getItemVisibleIndex(selected[ii]);
        if (visIndex < min || visIndex > max)
        {
          this.setItemSelected(i, false);
        }
      }
    }

    int first;
    int last;

    if (grabVisIndex <= toEdgeVisIndex)
    {
      first = item;
      last  = toEdge;
    }
    else
    {
      first = toEdge;
      last  = item;
    }

    // Walks visible items from first to last; the loop ends at -1 if last is never reached.
    for (int i = first; i != -1; i = header.getNextVisibleItem(i))
    {
      if (!this.isItemSelected(i))
      {
        this.setItemSelected(i, true);
      }
      if (i == last)
      {
        break;
      }
    }
  }

  public void deselectAll()
  {
    // A snapshot is taken because each deselection changes the array and the count.
    int[] selected = this.getSelectedItems();

    if (selected == null)
    {
      return;
    }

    for (int ii = 0; ii < selected.length; ii++)
    {
      this.setItemSelected(selected[ii], false);
    }
  }

  public void addItemToSelection(int item)
  {
    this.setItemSelected(item, true);
  }

  public void removeItemFromSelection(int item)
  {
    this.setItemSelected(item, false);
  }

/*------------------------------------------------------------------------
 * Instance variables
 *------------------------------------------------------------------------*/

  private Header _header;
  /**
   * One flag per header item, or null until the first selection.
   */
  private boolean[] _items;
  /**
   * Number of true entries in _items; getSelectedItems relies on it to size its result.
   */
  private int _itemCount;
}

/*
 * Keeps at most one selected header item as an index, with -1 meaning none. Every change goes
 * through setItemSelected, which asks the header's cancelable event first, then updates the index,
 * fires the follow-up event and repaints the item when the header draws selection. itemsAdded and
 * itemsRemoved shift the index so it keeps pointing at the same item. setParent must run before
 * any selection change.
 */
package oracle.ewt.header;

/**
 * A selection model that allows a single item to be selected.
 */
public class SingleItemSelection implements HeaderSelection
{
  public void setParent(Header header)
  {
    _header = header;
    _item = -1;
  }

  public void itemsAdded(int index,
                         int count)
  {
    // Example: with item 5 selected, inserting 2 items at index 3 moves it to 7.
    if (_item != -1 && _item >= index)
      _item += count;
  }

  public void itemsRemoved(int index,
                           int count)
  {
    if (_item != -1 && _item >= index)
    {
      // Example: removing 3 items at index 4 clears a selected 5 and moves a selected 8 to 5.
      if (_item < index + count)
        _item = -1;
      else
        _item -= count;
    }
  }

  public void setItemSelected(int item,
                              boolean selected)
  {
    if (isItemSelected(item) == selected)
      return;
    if (selected)
    {
      // The old item is cleared before the veto check, so a vetoed new item leaves nothing
      // selected.
      deselectAll();

      if (_header.fireCancelableEvent(2001, item))
        return;

      _item = item;
      _header.fireEvent(2002, item);
      if (_header.getDrawSelected())
        _header.paintItem(item);
    }
    else
    {
      if (_header.fireCancelableEvent(2003, item))
        return;

      _item = -1;
      _header.fireEvent(2004, item);
      if (_header.getDrawSelected())
        _header.paintItem(item);
    }
  }

  public boolean isItemSelected(int item)
  {
    return item == _item;
  }

  public int[] getSelectedItems()
  {
    if (_item == -1)
      return null;
    int[] list = new int[1];
    list[0] = _item;
    return list;
  }

  public void selectItemRange(int start,
                              int end)
  {
    // Only start is selected; end is not read.
    if (isItemSelected(start))
      return;
    deselectAll();
    setItemSelected(start, true);
  }

  public void deselectAll()
  {
    if (_item != -1)
      setItemSelected(_item, false);
    _item = -1;
  }

  public void addItemToSelection(int item)
  {
    setItemSelected(item, true);
  }
  
  public void removeItemFromSelection(int item)
  {
    setItemSelected(item, false);
  }


  private Header _header;
  private int _item = -1;
}

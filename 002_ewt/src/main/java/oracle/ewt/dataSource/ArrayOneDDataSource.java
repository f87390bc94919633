package oracle.ewt.dataSource;

/**
 * A OneDDataSource that keeps its items in an array, which grows and shrinks
 * as items are added and removed.
 **/
public class ArrayOneDDataSource
  extends AbstractOneDDataSource
{
  /**
   * Creates a data source of <code>itemCount</code> null items.
   */
  public ArrayOneDDataSource(int itemCount)
  {
    _items = new Object[itemCount];
  }

  @Override
  public int getItemCount()
  {
    return _items.length;
  }

  @Override
  public Object getData(int index)
  {
    return _items[index];
  }

  @Override
  public void setData(int index, Object data)
  {
    _items[index] = data;
    fireDataSourceEvent(2003, index, 1); // items invalidated
  }

  /**
   * Inserts <code>count</code> null items at the index.
   */
  public void addItems(int index, int count)
  {
    addItems(index, new Object[count]);
  }

  /**
   * Inserts the items at the index.
   */
  public void addItems(int index, Object[] items)
  {
    int count = items.length;
    Object[] newItems = new Object[_items.length + count];
    System.arraycopy(_items, 0, newItems, 0, index);
    System.arraycopy(items, 0, newItems, index, count);
    System.arraycopy(_items, index, newItems, index + count,
                     _items.length - index);
    _items = newItems;
    fireDataSourceEvent(2001, index, count); // items added
  }

  /**
   * Removes <code>count</code> items starting at the index.
   */
  public void removeItems(int index, int count)
  {
    Object[] newItems = new Object[_items.length - count];
    System.arraycopy(_items, 0, newItems, 0, index);
    System.arraycopy(_items, index + count, newItems, index,
                     newItems.length - index);
    _items = newItems;
    fireDataSourceEvent(2002, index, count); // items removed
  }

  private Object[] _items;
}

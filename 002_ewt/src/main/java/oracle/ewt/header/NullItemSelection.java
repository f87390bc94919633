/*
 * A selection model for headers in which nothing is ever selected: each change request does
 * nothing, isItemSelected is always false and getSelectedItems returns null. One shared instance
 * is created on the first call to getHeaderSelection, and the private constructor stops other code
 * from making more.
 */
package oracle.ewt.header;

public class NullItemSelection implements HeaderSelection
{
  public void setParent(Header header)
  {
  }

  public void itemsAdded(int index,
                         int count)
  {
  }

  public void itemsRemoved(int index,
                           int count)
  {
  }

  public void setItemSelected(int item,
                              boolean selected)
  {
  }

  public boolean isItemSelected(int item)
  {
    return false;
  }

  public int[] getSelectedItems()
  {
    // Callers get null rather than an empty array when there is no selection.
    return null;
  }

  public void selectItemRange(int start,
                              int end)
  {
  }

  public void deselectAll()
  {
  }

  public void addItemToSelection(int item)
  {
  }

  public void removeItemFromSelection(int item)
  {
  }

  
  /**
   * Returns an unmodifiable header selection.
   */
  public static HeaderSelection getHeaderSelection()
  {
    if (_sManager == null)
      _sManager = new NullItemSelection();
    return _sManager;
  }

  private static NullItemSelection _sManager;

  private NullItemSelection()
  {
  }
}

package oracle.ewt.dataSource;

/**
 * A list of data items, read and written by index, that tells its listeners
 * when items are added, removed or changed.
 */
public interface OneDDataSource
{
  /**
   * Returns the number of items.
   */
  public int getItemCount();

  /**
   * Returns the item at the index.
   */
  public Object getData(int index);

  /**
   * Sets the item at the index.
   */
  public void setData(int index, Object data);

  public void addDataSourceListener(OneDDataSourceListener listener);

  public void removeDataSourceListener(OneDDataSourceListener listener);
}

package oracle.ewt.dataSource;

import java.util.EventListener;

/**
 * Listens to the changes of a OneDDataSource.
 */
public interface OneDDataSourceListener extends EventListener
{
  public void itemsAdded(OneDDataSourceEvent e);

  public void itemsRemoved(OneDDataSourceEvent e);

  public void invalidateItems(OneDDataSourceEvent e);
}

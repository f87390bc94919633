/*
 * Receives the changes of a TwoDDataSource, one callback per kind: rows or columns added, removed
 * or invalidated, and cells invalidated, each with an event giving the affected range.
 */
package oracle.ewt.dataSource;

import java.util.EventListener;

/**
 * Listens to the changes of a TwoDDataSource.
 */
public interface TwoDDataSourceListener extends EventListener
{
  public void rowsAdded(TwoDDataSourceEvent e);

  public void rowsRemoved(TwoDDataSourceEvent e);

  public void invalidateRows(TwoDDataSourceEvent e);

  public void columnsAdded(TwoDDataSourceEvent e);

  public void columnsRemoved(TwoDDataSourceEvent e);

  public void invalidateColumns(TwoDDataSourceEvent e);

  public void invalidateCells(TwoDDataSourceEvent e);
}

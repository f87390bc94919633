package oracle.ewt.dataSource;

/**
 * A table of data items, read and written by column and row, that tells its
 * listeners when columns, rows or cells change.
 */
public interface TwoDDataSource
{
  public int getColumnCount();

  public int getRowCount();

  public Object getData(int column, int row);

  public void setData(int column, int row, Object data);

  public void addDataSourceListener(TwoDDataSourceListener listener);

  public void removeDataSourceListener(TwoDDataSourceListener listener);
}

package oracle.ewt.dataSource;

/**
 * A <code>TwoDDataSource</code> with no contents. This data source
 * is useful in providing safe defaults for data binding.
 * <p>
 * Unlike NullOneDDataSource, which fires events when its size is
 * changed via the addItems and removeItems methods, this data source
 * never changes and fires no events.
 **/
public class NullTwoDDataSource
  implements TwoDDataSource
{
  /**
   * Return the shared <code>NullTwoDDataSource</code> which
   * returns null for each data element.
   **/
  public static TwoDDataSource getTwoDDataSource()
  {
    // This is unsynchronized lazy creation; the instance has no state, so a duplicate would be
    // harmless.
    if (_sDataSource == null)
    {
      _sDataSource = new NullTwoDDataSource();
    }

    return _sDataSource;
  }


  /**
   * Returns 0 -- this <code>DataSource</code> contains no
   * columns.
   **/
  @Override
  public int getColumnCount()
  {
    return 0;
  }

  /**
   * Returns 0 -- this <code>DataSource</code> contains no
   * rows.
   **/
  @Override
  public int getRowCount()
  {
    return 0;
  }


  /**
   * Always return null -- this <code>DataSource</code> contains
   * no contents.
   **/
  @Override
  public Object getData(int column, int row)
  {
    return null;
  }

  /**
   * Does nothing -- this <code>DataSource</code> cannot be adjusted.
   **/
  @Override
  public void setData(int column, int row, Object data)
  {
  }


  /**
   * Does nothing -- this <code>DataSource</code> is
   * read-only and does not change.
   **/
  @Override
  public void addDataSourceListener(TwoDDataSourceListener listener)
  {
  }

  /**
   * Does nothing -- this <code>DataSource</code> is
   * read-only and does not change.
   **/
  @Override
  public void removeDataSourceListener(TwoDDataSourceListener listener)
  {
  }


  private NullTwoDDataSource()
  {
  }


  private static TwoDDataSource _sDataSource;
}

package oracle.ewt.dataSource;

/**
 * A <code>OneDDataSource</code> with no contents.  This data source
 * is useful in providing safe defaults for data binding.
 **/
public class EmptyOneDDataSource
  implements OneDDataSource
{
  /**
   * Return the single shared empty <code>EmptyOneDDataSource</code>
   * instance.
   **/
  public static OneDDataSource getOneDDataSource()
  {
    // This is lazy creation without synchronization, so concurrent first calls may each build an
    // instance. The object holds no state, so any of them behaves the same.
    if (_sDataSource == null)
    {
      _sDataSource = new EmptyOneDDataSource();
    }

    return _sDataSource;
  }

  /**
   * Returns 0, as this <code>OneDDataSource</code> contains no data.
   **/
  @Override
  public int getItemCount()
  {
    return 0;
  }

  /**
   * Returns <code>null</code>, as this <code>OneDDataSource</code>
   * contains no data.
   **/
  @Override
  public Object getData(int index)
  {
    return null;
  }

  /**
   * For this <code>OneDDataSource</code> is read only, this method
   * does nothing.
   **/
  @Override
  public void setData(int index, Object data)
  {
  }

  /**
   * For this <code>OneDDataSource</code> is read only, this method
   * does nothing.
   **/
  @Override
  public void addDataSourceListener(
    OneDDataSourceListener listener
  )
  {
  }
  
  /**
   * For this <code>OneDDataSource</code> is read only, this method
   * does nothing.
   **/
  @Override
  public void removeDataSourceListener(
    OneDDataSourceListener listener
  )
  {
  }

  /**
   * The constructor is private, so instances come only from getOneDDataSource.
   */
  private EmptyOneDDataSource()
  {
  }

  private static OneDDataSource _sDataSource;
}

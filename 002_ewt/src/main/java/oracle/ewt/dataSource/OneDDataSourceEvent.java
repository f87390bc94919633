package oracle.ewt.dataSource;

import java.util.EventObject;

/**
 * The change of a range of items of a OneDDataSource: id 2001 items added,
 * 2002 items removed, 2003 items invalidated.
 */
public class OneDDataSourceEvent extends EventObject
{
  public OneDDataSourceEvent(Object source, int id, int start, int count)
  {
    super(source);
    _id = id;
    _start = start;
    _count = count;
  }

  public int getID()
  {
    return _id;
  }

  private int _id;
  private int _start;
  private int _count;
}

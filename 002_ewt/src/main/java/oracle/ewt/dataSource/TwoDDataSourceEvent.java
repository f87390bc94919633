package oracle.ewt.dataSource;

import java.util.EventObject;

/**
 * The change of a range of columns, of rows or of cells of a TwoDDataSource:
 * id 2001-2003 columns added, removed, invalidated; 2004-2006 rows added,
 * removed, invalidated; 2007 cells invalidated. Column and row events carry
 * the start and count of the range; cell events a column and a row range.
 */
public class TwoDDataSourceEvent extends EventObject
{
  public TwoDDataSourceEvent(Object source, int id, int start, int count)
  {
    super(source);
    _id = id;
    _x = start;
    _countX = count;
  }

  public TwoDDataSourceEvent(
    Object source, int id, int x, int countX, int y, int countY
  )
  {
    super(source);
    _id = id;
    _x = x;
    _countX = countX;
    _y = y;
    _countY = countY;
  }

  public int getID()
  {
    return _id;
  }

  private int _id;
  private int _x;
  private int _countX;
  private int _y;
  private int _countY;
}

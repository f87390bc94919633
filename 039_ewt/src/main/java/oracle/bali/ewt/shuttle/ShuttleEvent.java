package oracle.bali.ewt.shuttle;

import java.awt.datatransfer.Transferable;
import java.util.EventObject;

/**
 * Tells shuttle listeners which items were moved, removed or reordered.
 */
public class ShuttleEvent extends EventObject
{
  public static final int ITEMS_MOVED     = 1;
  public static final int ITEMS_REMOVED   = 2;
  public static final int ITEMS_REORDERED = 3;

  public ShuttleEvent(Shuttle source, int id, Transferable[] items)
  {
    super(source);
    _id = id;
    _items = items;
  }

  public int getID()
  {
    return _id;
  }

  /**
   * @return the items concerned (null for a reordering)
   */
  public Transferable[] getItems()
  {
    return _items;
  }

  public Shuttle getShuttle()
  {
    return (Shuttle)getSource();
  }

  private final int            _id;
  private final Transferable[] _items;
}

package oracle.bali.ewt.shuttle;

import java.util.EventListener;

/**
 * Hears of the items a shuttle moves to its "to" side, removes from it, or
 * reorders there.
 */
public interface ShuttleListener extends EventListener
{
  public void shuttleItemsMoved(ShuttleEvent event);

  public void shuttleItemsRemoved(ShuttleEvent event);

  public void shuttleItemsReordered(ShuttleEvent event);
}

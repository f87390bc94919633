package oracle.ewt.tabBar;

import oracle.ewt.event.Cancelable;

/**
 * Cancellable tab bar event.
 */
class TabBarValidateEvent extends TabBarEvent implements Cancelable
{
  /**
   * Creates a new TabBarValidateEvent with the specified source,
   * ID and associated item.
   *
   */
  public TabBarValidateEvent(
    Object source,
    int    id,
    TabBarItem item)
  {
    super(source, id, item);
  }

  /**
   * Tests whether this event is cancelled.
   */
  public boolean isCancelled()
  {
    return _cancelled;
  }

  /**
   * Cancels this event.
   */
  public void cancel()
  {
    _cancelled = true;
  }


  /**
   * Once cancelled, an event stays cancelled; no method clears the flag.
   */
  private boolean _cancelled;
}

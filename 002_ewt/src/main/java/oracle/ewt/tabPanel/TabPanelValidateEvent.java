package oracle.ewt.tabPanel;

import oracle.ewt.event.Cancelable;

/**
 * Cancelable event concerning a TabPanel page.
 */
class TabPanelValidateEvent extends TabPanelEvent
  implements Cancelable
{

  /**
   * Create a TabPanelValidateEvent object.
   */
  public TabPanelValidateEvent(Object source,
                               int id,
                               TabPanelPage page)
  {
    super(source, id, page);
  }
  
  /**
   * Return the state of the canceled flag.
   */
  public boolean isCancelled() 
  {
    return _cancelled;
  }

  /***
   * Set the canceled state flag to true.
   */
  public void cancel()
  {
    // Cancellation is one-way: nothing clears the flag, so once any listener cancels, the event
    // stays cancelled.
    _cancelled = true;
  }

  private boolean _cancelled = false;
}

package oracle.ewt.grid;

import oracle.ewt.event.Cancelable;

/**
 * GridEvent used to implement pre column/row notifications
 * which may be cancelled.
 */
class GridValidateEvent extends GridEvent
  implements Cancelable
{
  public GridValidateEvent(
    Object source,
    int    column,
    int    row,
    int    id)
  {
    super(source, column, row, id);
  }

  /**
    * @see #isCancelled
    */
  public void cancel()
  {
    // Once cancelled an event stays cancelled; there is no way to clear the flag.
    _cancelAction = true;
  }

  /**
   * Returns whether this event has been cancelled.
   * @see #cancel
   */
  public boolean isCancelled()
  {
    return _cancelAction;
  }


  private boolean _cancelAction;
}

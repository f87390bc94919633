/*
 * A table event carrying a cancel flag that starts false; cancel() sets it, isCancelled() reports
 * it, and nothing clears it.
 */
package oracle.ewt.table;

import oracle.ewt.event.Cancelable;

/*
 * A table event that can be cancelled.
 */
class TableValidateEvent extends TableEvent
  implements Cancelable
{

  public void cancel()
  {
    _cancel = true;
  }

  public boolean isCancelled()
  {
    return(_cancel);
  }

  public TableValidateEvent(Object object, int id, int start, int end)
  {
    super (object, id, start, end);
  }

  private boolean _cancel = false;
}

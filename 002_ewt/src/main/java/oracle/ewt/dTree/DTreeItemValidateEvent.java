/*
 * Item event that listeners can veto: cancel() sets a flag that isCancelled() reports, and nothing
 * here ever clears it.
 */
package oracle.ewt.dTree;

import oracle.ewt.event.Cancelable;

/**
 * Represents tree item event that is validated
 */

final class DTreeItemValidateEvent extends DTreeItemEvent implements Cancelable
{
  public DTreeItemValidateEvent(Object source, int id, DTreeItem item)
  {
    super(source, id, item);
  }

  @Override
  public void cancel()
  {
    _cancel = true;
  }

  @Override
  public boolean isCancelled()
  {
    return _cancel;
  }

  private boolean _cancel;
}

/*
 * Selection event carrying the old and new range sets that listeners can veto. cancel() sets a
 * flag read back through isCancelled(), so once any listener cancels, the event stays cancelled.
 */
package oracle.ewt.dTree;

import oracle.ewt.event.Cancelable;

/**
 * Represents tree selection that is validated
 */

final class DTreeSelValidateEvent extends
  DTreeSelectionEvent implements Cancelable
{
  public DTreeSelValidateEvent(Object source, int id,
                               DTreeRangeSet oldSelection,
                               DTreeRangeSet newSelection)
  {
    super(source, id, oldSelection, newSelection);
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

/*
 * A TableEvent with a column and row that listeners can veto; once cancel() is called,
 * isCancelled() reports true for the rest of the event's life.
 */
package oracle.ewt.pivot;

import oracle.ewt.event.Cancelable;
import oracle.ewt.table.TableEvent;

class PivotValidateEvent extends TableEvent
  implements Cancelable
{
    public PivotValidateEvent(Object source, int id, int column, int row)
    {
        super(source, id, column, row);
    }

    public void cancel()
    {
        _cancel = true;
    }

    public boolean isCancelled()
    {
        return _cancel;
    }

    private boolean _cancel = false;
}

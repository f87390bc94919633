/*
 * A PivotHeaderEvent that listeners may veto: cancel() sets a flag that cannot be cleared again,
 * and the poster reads it back to cancel the original table event.
 */
package oracle.ewt.pivot;

import oracle.ewt.event.Cancelable;

class PivotHeaderValidateEvent extends PivotHeaderEvent
  implements Cancelable
{
    public PivotHeaderValidateEvent(Object source, int id, 
                                     boolean isHorizontal,
                                     int column, int row)
    {
        super(source, id, isHorizontal, column, row);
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

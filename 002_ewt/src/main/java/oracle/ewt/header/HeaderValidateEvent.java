/*
 * A header event that listeners can veto: cancel sets a flag, read back through isCancelled, that
 * starts false and never resets.
 */
package oracle.ewt.header;

import oracle.ewt.event.Cancelable;

class HeaderValidateEvent extends HeaderEvent implements Cancelable
{
  public HeaderValidateEvent(Object  source,
                     int     type,
                     int     item)
  {
    super(source, type, item);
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

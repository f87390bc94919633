package oracle.ewt.event;

/**
 * An event whose default action a listener can cancel. The same contract as
 * the newer toolkit's <code>oracle.bali.ewt.event.Cancelable</code>.
 */
public interface Cancelable extends oracle.bali.ewt.event.Cancelable
{
}

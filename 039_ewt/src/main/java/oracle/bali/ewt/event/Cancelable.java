package oracle.bali.ewt.event;

/**
 * An event whose default outcome its listener may cancel.
 */
public interface Cancelable
{
  /**
   * Cancels the outcome the event announces.
   */
  public void cancel();

}

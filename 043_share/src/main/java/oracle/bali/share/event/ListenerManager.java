package oracle.bali.share.event;

/**
 * Keeps a component's listeners of one kind; the work is done by the
 * toolkit's <code>oracle.ewt.event.ListenerManager</code>, which this class
 * names in the package the bali classes use.
 */
public class ListenerManager extends oracle.ewt.event.ListenerManager
{
  public ListenerManager()
  {
  }
}

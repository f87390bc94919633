package oracle.ewt.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told before and after a component processes any event.
 */
public interface AnyEventListener extends EventListener
{
  public void processEventStart(EventObject eo);

  public void processEventEnd(EventObject eo);
}

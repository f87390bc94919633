package oracle.bali.ewt.validate;

import java.util.EventListener;

/**
 * Hears of the messages added to and removed from a validation message
 * model.
 */
public interface ValidationMessageModelListener extends EventListener
{
  public void messageAdded(ValidationMessageModelEvent event);

  public void messageRemoved(ValidationMessageModelEvent event);
}

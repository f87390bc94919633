package oracle.bali.ewt.validate;

import java.util.EventObject;

/**
 * Tells that a message was added to (<code>MESSAGE_ADDED</code>) or
 * removed from (<code>MESSAGE_REMOVED</code>) a validation message model.
 */
public class ValidationMessageModelEvent extends EventObject
{
  public static final int MESSAGE_ADDED   = 2001;
  public static final int MESSAGE_REMOVED = 2002;

  public ValidationMessageModelEvent(Object source, int id, ValidationMessage message)
  {
    super(source);
    _id = id;
    _message = message;
  }

  public int getID()
  {
    return _id;
  }

  public ValidationMessage getMessage()
  {
    return _message;
  }

  private final int               _id;
  private final ValidationMessage _message;
}

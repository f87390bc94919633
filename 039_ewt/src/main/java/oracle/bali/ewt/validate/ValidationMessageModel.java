package oracle.bali.ewt.validate;

/**
 * Holds validation messages by severity and tells its listeners of each
 * message added or removed.
 *
 * @see DefaultValidationMessageModel
 */
public interface ValidationMessageModel
{
  public void addValidationMessage(ValidationMessage message);

  public void addValidationMessages(ValidationMessage[] messages);

  public void removeValidationMessage(ValidationMessage message);

  public void removeValidationMessages(ValidationMessage[] messages);

  public void clear();

  public boolean isEmpty();

  public int getMessageCount();

  public int getMessageCount(int severity);

  public ValidationMessage[] getValidationMessages();

  public ValidationMessage[] getValidationMessages(int severity);

  public void addValidationMessageListener(ValidationMessageModelListener listener);

  public void removeValidationMessageListener(ValidationMessageModelListener listener);
}

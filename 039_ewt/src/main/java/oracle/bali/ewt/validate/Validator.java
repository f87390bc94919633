package oracle.bali.ewt.validate;

import java.awt.Component;

/**
 * Checks a component's value.
 */
public interface Validator
{
  /**
   * @return the messages about the value, or null when there is nothing to
   *         report
   */
  public ValidationMessage[] validate(Component component, Object data);
}

package oracle.bali.ewt.validate;

import java.awt.Component;

/**
 * A component whose value is checked by validators, each registered for a
 * context: the default one, a focus change or a model change.
 */
public interface ValidationComponent
{
  public static final Object DEFAULT_VALIDATOR = "default";
  public static final Object FOCUS_CHANGE_VALIDATOR = "focusChange";
  public static final Object MODEL_CHANGE_VALIDATOR = "modelChange";

  /**
   * @return the component whose value is validated
   */
  public Component getComponent();

  /**
   * Runs the validators registered for <code>context</code>.
   */
  public void validateComponent(Object context);

  /**
   * @return true when the last validation found no error
   */
  public boolean isValid();
}

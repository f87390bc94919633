package oracle.bali.ewt.validate;

/**
 * Shows whether a validation component's value is valid.
 *
 * @see DefaultValidationPainter
 */
public interface ValidationPainter
{
  /**
   * Shows the component's state: valid or not.
   */
  public void paintComponent(ValidationComponent component);

  public void paintInValidState(ValidationComponent component);

  public void paintValidState(ValidationComponent component);
}

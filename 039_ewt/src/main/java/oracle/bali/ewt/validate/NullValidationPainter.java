package oracle.bali.ewt.validate;

/**
 * The painter of a validation component that shows nothing of its state.
 */
public final class NullValidationPainter implements ValidationPainter
{
  public static ValidationPainter getValidationPainter()
  {
    return _sInstance;
  }

  private NullValidationPainter()
  {
  }

  public void paintComponent(ValidationComponent component)
  {
  }

  public void paintInValidState(ValidationComponent component)
  {
  }

  public void paintValidState(ValidationComponent component)
  {
  }

  private static final ValidationPainter _sInstance = new NullValidationPainter();
}

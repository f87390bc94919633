package oracle.spatial.util.jsonproc;

/**
 * A JSON field that the target type has no property for.
 */
public class UnrecognizedPropertyException extends JsonMappingException {
  private static final long serialVersionUID = 1L;

  public UnrecognizedPropertyException(String message) {
    super(message);
  }
}

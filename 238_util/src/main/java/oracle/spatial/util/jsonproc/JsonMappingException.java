package oracle.spatial.util.jsonproc;

/**
 * JSON that does not map onto the Java type asked for.
 */
public class JsonMappingException extends JsonProcessingException {
  private static final long serialVersionUID = 1L;

  public JsonMappingException(String message) {
    super(message);
  }
}

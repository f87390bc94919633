package oracle.dbtools.common.ucp;

/**
 * A pooled connection could not be given the label asked for (switched to the container or
 * schema it names). Unchecked, as it is raised from inside the pool's labeling callback.
 */
public class ConnectionLabelingException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ConnectionLabelingException(String message, Throwable cause) {
    super(message, cause);
  }
}

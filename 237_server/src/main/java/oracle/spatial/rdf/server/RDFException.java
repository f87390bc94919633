package oracle.spatial.rdf.server;

/**
 * Raised by the RDF server library when a query, a bind value or a parsed document cannot be
 * handled.
 */
public class RDFException extends Exception {
  private static final long serialVersionUID = 1L;

  public RDFException(String message) {
    super(message);
  }

  public RDFException(String message, Throwable cause) {
    super(message, cause);
  }
}

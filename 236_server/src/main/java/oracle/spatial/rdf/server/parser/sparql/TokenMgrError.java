package oracle.spatial.rdf.server.parser.sparql;

/** A lexical error: text that no SPARQL token matches; the message says where, and what. */
public class TokenMgrError extends Error {
  private static final long serialVersionUID = 1L;

  public TokenMgrError(String message) {
    super(message);
  }
}

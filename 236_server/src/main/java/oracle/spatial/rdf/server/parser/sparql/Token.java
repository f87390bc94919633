package oracle.spatial.rdf.server.parser.sparql;

/**
 * A token of a SPARQL text read by {@link sparqlParseTokenManager}: its kind (the manager's
 * constants), its text and where it stands, as 1-based positions over the whole text.
 */
public class Token {
  public int kind;
  public String image;
  /** Position of the token's first character (1 = the text's first). */
  public int absoluteBeginColumn;
  /** Position just past the token's last character. */
  public int absoluteEndColumn;
}

/* Stand-in for the IDE platform's DDL token generator: writes one ${token} of a template. */
package oracle.javatools.db.ddl;

public abstract class TokenGenerator {
  public abstract void generateToken(TokenContext context);

  /** The token's value; a null or false value leaves the token out. */
  public Object evaluateToken(TokenContext context) {
    return Boolean.TRUE;
  }
}

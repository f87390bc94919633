/* Stand-in for the IDE platform's error of SQL text that does not parse. */
package oracle.javatools.db.sql;

public class SQLQueryException extends Exception {
  public SQLQueryException(String message) {
    super(message);
  }
}

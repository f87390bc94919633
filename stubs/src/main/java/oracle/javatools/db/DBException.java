/* Stand-in for the IDE platform's database model error: a failure met while reading the database. */
package oracle.javatools.db;

public class DBException extends Exception {
  public DBException(String message) {
    super(message);
  }

  public DBException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}

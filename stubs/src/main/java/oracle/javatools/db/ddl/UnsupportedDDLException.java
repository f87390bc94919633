/* Stand-in for the IDE platform's error of DDL (or a metadata call) the database does not support. */
package oracle.javatools.db.ddl;

public class UnsupportedDDLException extends RuntimeException {
  public UnsupportedDDLException(String message) {
    super(message);
  }
}

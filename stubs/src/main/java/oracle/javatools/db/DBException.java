/* Stand-in for the IDE platform's database model error: a failure met while reading the database. */
package oracle.javatools.db;

public class DBException extends Exception {
  public DBException(String message) {
    super(message);
  }

  public DBException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  /** The messages of this error and of its causes, one a line. */
  public String getAllMessages() {
    StringBuilder sb = new StringBuilder();
    for (Throwable t = this; t != null; t = t.getCause()) {
      if (t.getMessage() != null && sb.indexOf(t.getMessage()) < 0) {
        if (sb.length() > 0) {
          sb.append('\n');
        }
        sb.append(t.getMessage());
      }
    }
    return sb.toString();
  }
}

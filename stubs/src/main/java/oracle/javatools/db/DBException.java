/* Stand-in for the IDE platform's database model error: a failure met while reading or changing
   the database, about an object; errors can be chained. */
package oracle.javatools.db;

public class DBException extends Exception {
  private DBObject object;
  private DBException next;

  public DBException(String message) {
    super(message);
  }

  public DBException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }

  public DBException(DBObject object, String message) {
    super(message);
    this.object = object;
  }

  public DBObject getDBObject() {
    return object;
  }

  public DBException getNextException() {
    return next;
  }

  /** Adds an error at the end of the chain. */
  public void setNextException(DBException e) {
    DBException last = this;
    while (last.next != null) {
      last = last.next;
    }
    last.next = e;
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

/* Stand-in for the IDE platform's ConnectionException: a connection store could not do what was
   asked (an unknown store or connection, a file it could not read or write, a refused connection). */
package oracle.jdeveloper.db;

public class ConnectionException extends Exception {
  private static final long serialVersionUID = 1L;

  public ConnectionException(String message) {
    super(message);
  }

  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  public ConnectionException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}

/* Stand-in for the IDE platform's CMException: a connection of the connection manager could not
   be made or used. */
package oracle.jdeveloper.cm;

public class CMException extends Exception {
  public CMException(String message) {
    super(message);
  }

  public CMException(String message, Throwable cause) {
    super(message, cause);
  }
}

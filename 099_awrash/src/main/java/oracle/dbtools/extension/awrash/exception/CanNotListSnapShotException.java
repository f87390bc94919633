/*
 * Checked exception signalling that snapshots could not be listed.
 */
package oracle.dbtools.extension.awrash.exception;

public class CanNotListSnapShotException extends Exception {
	
  public CanNotListSnapShotException() {

  }
  public CanNotListSnapShotException(String message)
  {
     super(message);
  }

  /**
   * Keeps the underlying failure as the cause so its stack trace stays attached.
   */
  public CanNotListSnapShotException(String message, Throwable e)
  {
     super(message, e);
  }
}

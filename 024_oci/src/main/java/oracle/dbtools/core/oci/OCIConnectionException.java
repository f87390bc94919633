/*
 * Unchecked exception for OCI connection failures, created only through static factories;
 * illegalState keeps the main message and attaches the detail text as an IllegalArgumentException
 * cause.
 */
package oracle.dbtools.core.oci;

public class OCIConnectionException extends RuntimeException {
  private OCIConnectionException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public static OCIConnectionException create(String msg, Throwable cause) {
    return new OCIConnectionException(msg, cause);
  }

  public static OCIConnectionException create(String msg) {
    return new OCIConnectionException(msg, null);
  }

  public static OCIConnectionException illegalState(String msg, String illegalState) {
    return create(msg, new IllegalArgumentException(illegalState));
  }
}

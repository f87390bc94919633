package oracle.jdevimpl.vcs.git;

/**
 * A Git operation that did not complete: the message says which operation, the cause (or the
 * detail text the Git library reported) says why.
 */
public class GITProcessException extends oracle.jdeveloper.vcs.spi.VCSException {

  public GITProcessException(String message, Throwable cause) {
    super(message, cause);
  }

  public GITProcessException(String message, String detail) {
    super(message, detail == null ? null : new Exception(detail));
  }
}

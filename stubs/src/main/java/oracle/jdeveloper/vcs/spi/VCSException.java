/* Stand-in for the IDE platform's versioning API: a versioning operation's failure, with the title of its message. */
package oracle.jdeveloper.vcs.spi;

public class VCSException extends Exception {
  private final String title;

  public VCSException(String title, String message) {
    super(message);
    this.title = title;
  }

  /** A failure with this message, caused by another. */
  public VCSException(String message, Throwable cause) {
    super(message, cause);
    this.title = null;
  }

  public String getTitle() {
    return title;
  }
}

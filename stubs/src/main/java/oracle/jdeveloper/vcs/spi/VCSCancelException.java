/* Stand-in for the IDE platform's versioning API: thrown when the user cancels an operation. */
package oracle.jdeveloper.vcs.spi;

public class VCSCancelException extends Exception {
  public VCSCancelException() {
    super("Cancelled");
  }
}

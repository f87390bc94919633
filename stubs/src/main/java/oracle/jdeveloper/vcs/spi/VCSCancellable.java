/* Stand-in for the IDE platform's versioning API: something a long versioning operation asks whether the user cancelled it. */
package oracle.jdeveloper.vcs.spi;

public interface VCSCancellable {
  boolean isCancelled();
}

/* Stand-in for the IDE platform's versioning API: a test on a file's versioning status. */
package oracle.jdeveloper.vcs.spi;

public interface VCSStatusFilter {
  boolean accept(VCSStatus status);
}

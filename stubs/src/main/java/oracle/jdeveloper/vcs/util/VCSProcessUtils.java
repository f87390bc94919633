/* Stand-in for the IDE platform's versioning API: what the product does after a versioning
   operation. This host has no application model, so new files are not handed to it. */
package oracle.jdeveloper.vcs.util;

public final class VCSProcessUtils {
  private VCSProcessUtils() {
  }

  /** Whether the product opens the files a checkout brought in (the host's property vcs.handleNewFiles). */
  public static boolean productHandleNewFiles() {
    return Boolean.getBoolean("vcs.handleNewFiles");
  }
}

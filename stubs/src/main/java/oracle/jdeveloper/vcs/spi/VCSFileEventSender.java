/* Stand-in for the IDE platform's versioning API: tells the IDE that files changed on disk. */
package oracle.jdeveloper.vcs.spi;

import java.net.URL;

public final class VCSFileEventSender {
  private VCSFileEventSender() {
  }

  /** The folders' contents changed (a file added, removed or renamed). */
  public static void fireFileStructureChanged(URL[] urls) {
    oracle.jdeveloper.vcs.util.VCSModelUtils.refresh(urls);
  }
}

/* Stand-in for the IDE platform's bug tracking of commits: this host tracks no bugs, so a commit
   or a push updates none. */
package oracle.jdevimpl.vcs.xspi;

import java.net.URL;
import java.util.Collection;

import oracle.jdeveloper.vcs.tracking.VCSBugTrackingContext;

public final class VCSBugTrackingManager {
  private static final VCSBugTrackingManager INSTANCE = new VCSBugTrackingManager();

  public static VCSBugTrackingManager getInstance() {
    return INSTANCE;
  }

  public void updateOnCommit(VCSBugTrackingContext context, Collection<URL> urls, String comment, String commitId,
      String author, long time) {
  }

  /** Told of the commits a push sent to the system's remote repository. */
  public void updateOnPush(Collection<String> commitIds, String system) {
  }
}

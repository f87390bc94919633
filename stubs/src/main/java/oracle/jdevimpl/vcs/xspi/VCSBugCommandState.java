/* Stand-in for the IDE platform's versioning API: a command's state with its bug tracking context. */
package oracle.jdevimpl.vcs.xspi;

import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.tracking.VCSBugTrackingContext;

public class VCSBugCommandState extends CommandState {
  private VCSBugTrackingContext context;

  public VCSBugTrackingContext getBugContext() { return context; }
  public void setBugContext(VCSBugTrackingContext context) { this.context = context; }
}

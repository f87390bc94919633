package oracle.jdevimpl.vcs.git.wiz;

import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The push wizard's remote page: one of the local repository's remotes (or another URL), the
 * repository the branches are pushed to.
 */
public class GITPushRepositoryPanel extends GITRepositoryPanel {
  public GITPushRepositoryPanel() {
    setHelpID("f1_git_push_wizard_2_html");
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException {
    super.onExit(tc);
    if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      tc.put(GITPushWizard.REMOTE_URI, tc.get("git.remote-uri"));
    }
  }
}

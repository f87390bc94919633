package oracle.jdevimpl.vcs.git.wiz;

import java.util.Collections;
import java.util.Map;

import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.jdevimpl.vcs.git.res.Resource;

/**
 * The clone wizard's page of the remote branches to clone. An empty remote repository has none:
 * the page says so, and the clone goes on with no branch (the clone wizard then fetches nothing
 * and checks nothing out).
 */
public class GITCloneBranchPanel extends GITBranchPanel {
  @Override
  protected String getHintText() {
    return Resource.get("WZ_CLONE_BRANCH_HINT");
  }

  @Override
  protected String getBranchPersistKey() {
    return "git.clone-branch-table";
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException {
    Map<?, ?> remote = (Map<?, ?>) tc.get("git.remote-branches");
    if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL && remote != null && remote.isEmpty()) {
      tc.put("git.use-branches", Collections.emptyMap());
      return;
    }
    super.onExit(tc);
  }
}

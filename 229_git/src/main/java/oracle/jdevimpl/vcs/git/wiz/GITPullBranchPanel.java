package oracle.jdevimpl.vcs.git.wiz;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;

/**
 * The pull wizard's branch page: the remote branches to fetch, the local branch's own preselected
 * (the one it tracks, else its namesake); the one merged into the local branch is that one, else the first chosen.
 */
public class GITPullBranchPanel extends GITBranchPanel {
  @Override
  protected String getHintText() {
    return Resource.get("WZ_PULL_BRANCH_HINT");
  }

  @Override
  protected String getBranchPersistKey() {
    return "git.pull-branch-table";
  }

  @Override
  public void onEntry(TraversableContext tc) {
    String local = ownBranch(tc);
    Map<String, GitBranch> remote = (Map<String, GitBranch>) tc.get("git.remote-branches");
    if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL && tc.get("git.use-branches") == null
        && local != null && remote != null && remote.containsKey(local)) {
      tc.put("git.use-branches", Collections.singletonMap(local, GITUtil.getRemoteBranchName((String) tc.get("git.remote-name"), local)));
    }
    super.onEntry(tc);
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException {
    super.onExit(tc);
    if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      Map<String, String> branches = (Map<String, String>) tc.get("git.use-branches");
      String local = ownBranch(tc);
      String merge = branches.containsKey(local) ? branches.get(local) : branches.values().iterator().next();
      tc.put(GITPullWizard.MERGE_BRANCH, merge);
    }
  }

  /** The remote's branch the local branch tracks (e.g. main for work tracking origin/main), else the local branch's name. */
  private static String ownBranch(TraversableContext tc) {
    String local = (String) tc.get(GITPullWizard.LOCAL_BRANCH);
    GitBranch branch = GITUtil.getBranches((URL) tc.get("git.local-url"), false).get(local);
    String prefix = tc.get("git.remote-name") + "/";
    GitBranch tracked = branch == null ? null : branch.getTrackedBranch();
    return tracked != null && tracked.getName().startsWith(prefix) ? tracked.getName().substring(prefix.length()) : local;
  }
}

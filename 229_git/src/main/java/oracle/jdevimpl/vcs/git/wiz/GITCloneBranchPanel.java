package oracle.jdevimpl.vcs.git.wiz;

import oracle.jdevimpl.vcs.git.res.Resource;

/**
 * The clone wizard's page of the remote branches to clone.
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
}

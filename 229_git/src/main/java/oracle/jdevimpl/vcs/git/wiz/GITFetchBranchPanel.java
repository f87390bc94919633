package oracle.jdevimpl.vcs.git.wiz;

import oracle.jdevimpl.vcs.git.res.Resource;

/**
 * The fetch wizard's page of the remote branches to fetch, each into its remote tracking branch.
 */
public class GITFetchBranchPanel extends GITBranchPanel {
  @Override
  protected String getHintText() {
    return Resource.get("WZ_FETCH_BRANCH_HINT");
  }

  @Override
  protected String getBranchPersistKey() {
    return "git.fetch-branch-table";
  }
}

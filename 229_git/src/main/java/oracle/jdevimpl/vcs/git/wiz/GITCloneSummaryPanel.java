package oracle.jdevimpl.vcs.git.wiz;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.ide.panels.TraversableContext;
import oracle.jdevimpl.vcs.git.res.Resource;

/**
 * The clone wizard's summary: the remote, its branches, the local repository and the branch that
 * will be checked out.
 */
public class GITCloneSummaryPanel extends GITRemoteSummaryPanel {
  @Override
  protected void operationSummry(DefaultMutableTreeNode root, TraversableContext tc) {
    String branch = (String) tc.get(GITCloneWizard.CHECKOUT_BRANCH);
    if (branch != null) {
      DefaultMutableTreeNode node = newNode(Resource.get("WZ_CLONE_SUM_BRANCH"));
      node.add(newNode(branch));
      root.add(node);
    } else {
      root.add(newNode(Resource.get("CLONE_EMPTY_NO_BRANCH")));
    }
  }
}

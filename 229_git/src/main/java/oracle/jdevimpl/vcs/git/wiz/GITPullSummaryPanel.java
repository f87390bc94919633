package oracle.jdevimpl.vcs.git.wiz;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.ide.panels.TraversableContext;
import oracle.jdevimpl.vcs.git.res.Resource;

/**
 * The pull wizard's summary: the remote, the branches fetched, the local repository and the
 * branch merged into the local one.
 */
public class GITPullSummaryPanel extends GITRemoteSummaryPanel {
  @Override
  protected void operationSummry(DefaultMutableTreeNode root, TraversableContext tc) {
    DefaultMutableTreeNode node = newNode(Resource.get("WZ_SUMMARY_PULL_MERGE_BRANCH"));
    node.add(newNode(Resource.format("WZ_SUMMARY_PULL_MERGE_NAMED", tc.get(GITPullWizard.MERGE_BRANCH), tc.get(GITPullWizard.LOCAL_BRANCH))));
    root.add(node);
  }
}

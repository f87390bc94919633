package oracle.jdevimpl.vcs.git.wiz;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * The last page of a Git wizard: a tree of what the operation will do, built from the values the
 * earlier pages gathered.
 */
public abstract class GITWizardSummary extends DefaultTraversablePanel {
  private final JTree _tree = new JTree();

  public GITWizardSummary() {
    setLayout(new BorderLayout());
    _tree.setRootVisible(false);
    _tree.setShowsRootHandles(true);
    add(new JScrollPane(_tree), BorderLayout.CENTER);
    initRes();
  }

  /** Sets up the page's texts. */
  protected abstract void initRes();

  protected abstract DefaultTreeModel buildTree(TraversableContext tc);

  protected DefaultMutableTreeNode newNode(String text) {
    return new DefaultMutableTreeNode(text);
  }

  @Override
  public void onEntry(TraversableContext tc) {
    _tree.setModel(buildTree(tc));
    for (int r = 0; r < _tree.getRowCount(); r++) {
      _tree.expandRow(r);
    }
    tc.getWizardCallbacks().wizardEnableButtons(true, false, true);
  }
}

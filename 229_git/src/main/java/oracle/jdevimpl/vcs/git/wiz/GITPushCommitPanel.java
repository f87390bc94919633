/*
 * Shows, as one wizard step, the commits waiting to be pushed, as a tree of branch → commit →
 * changed file. On forward entry, onEntry reads the chosen branches and the repository URL from
 * the wizard context. It opens a Git client and drops branch nodes no longer chosen. For each new
 * branch it adds the commits that lie between its tracked branch and the local branch. Each commit
 * node gets a loading placeholder child. The expansion listener later swaps that child for file
 * nodes, loaded on a SwingWorker.
 */
package oracle.jdevimpl.vcs.git.wiz;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.SearchCriteria;

public class GITPushCommitPanel extends DefaultTraversablePanel {
    
    private JMultiLineLabel _hintText = new JMultiLineLabel();
    /**
     * The root is hidden, and the tree is built with asksAllowsChildren set to true. A node
     * therefore shows an expand handle whenever it was created with allowsChildren true, even
     * before it has any children.
     */
    private JTree _tree = new JTree(new DefaultMutableTreeNode("Commits"), true);
    
    public GITPushCommitPanel() {
        init();
    }
    
    @Override
    public void onEntry(TraversableContext dataContext) {
        // only rebuild the tree when moving forward through the wizard
        if (dataContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            // Declared outside the try so the finally block can release it even when getBranches
            // or log throws.
            GitClient client = null;
            try {
                Collection<GITBranchTag> branches =
                (Collection<GITBranchTag>)dataContext.get("git.use-branches");
                URL localRootUrl = (URL)dataContext.get("git.local-url");
                client = GITClientAdaptor.getClient(localRootUrl);
                GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("branches");
                // Keyed by branch name and looked up below with each chosen branch's local name to
                // find its tracked branch.
                Map<String, GitBranch> mapBranches = client.getBranches(false, monitor);

                DefaultMutableTreeNode root =
                    (DefaultMutableTreeNode)_tree.getModel().getRoot();
                // Pruning runs first, so nodes for branches that were deselected since the last
                // visit disappear. Nodes for branches still selected survive untouched, along with
                // any commit files already loaded under them.
                removeNodesForCommits(branches);
                for (GITBranchTag branch : branches) {
                    // Branches that already have a node are skipped, so going back and forward
                    // again does not add duplicates.
                    if (!treeContains(branch)) {
                        // node for the branch[local]
                        DefaultMutableTreeNode brNode =
                            new DefaultMutableTreeNode(new BranchNode(branch), true);
                        ((DefaultTreeModel)_tree.getModel()).insertNodeInto(brNode, root, root.getChildCount());

                        // prepare node for the tracking
                        GitBranch gBranch = mapBranches.get(branch.getLocal());
                        if (gBranch != null && gBranch.getTrackedBranch() != null) {
                            // Lists commits reachable from the local branch but measured from its
                            // tracked remote branch, i.e. what a push would send.
                            GitRevisionInfo[] infos = getCommitsFor(client, localRootUrl, gBranch.getTrackedBranch().getName(), branch.getLocal());
                            for (GitRevisionInfo info : infos) {
                                DefaultMutableTreeNode cNode =
                                    new DefaultMutableTreeNode(new CommitNode(info), true);
                                ((DefaultTreeModel)_tree.getModel()).insertNodeInto(cNode, brNode, brNode.getChildCount());
                                // This placeholder marks the commit's files as not yet loaded.
                                // CommitTreeExpansionListener replaces it on first expansion.
                                DefaultMutableTreeNode lNode =
                                    new DefaultMutableTreeNode(new LoadingNode(), false);
                                ((DefaultTreeModel)_tree.getModel()).insertNodeInto(lNode, cNode, cNode.getChildCount());
                            }
                        } else {
                            // no tracking branch, a placeholder node is added
                            DefaultMutableTreeNode noBranchNode = 
                                    new DefaultMutableTreeNode(new NoTrackingBranchNode(), false);
                            ((DefaultTreeModel)_tree.getModel()).insertNodeInto(noBranchNode, brNode, brNode.getChildCount());
                        }
                    }
                }
            } catch (GitException e) {
                // On failure, nodes inserted before the exception stay in the tree; the user sees
                // a dialog and the message is logged.
                MessageDialog.error(this, Resource.get("ERROR_COMMIT_MSG"),
                                    Resource.get("ERROR_PUSH_COMMIT"), null);
                GITProfile.getQualifiedLogger(GITPushCommitPanel.class.getName()).log(Level.WARNING,
                                                                                      "Push commits " + e.getMessage());
            } finally {
                if (client != null) {
                    client.release();
                }
            }
        }
    }

    /**
     * Runs a log from remoteName to branchName over the whole working tree, following renames and
     * including merges. It copies every entry except the last into the result, so a log of 3
     * revisions returns 2 and a log of 0 returns an empty array.
     */
    private GitRevisionInfo[] getCommitsFor(GitClient client, URL localRootUrl, String remoteName, String branchName) throws GitException, GitException.MissingObjectException {
        Collection<GitRevisionInfo> listInfo = new ArrayList<GitRevisionInfo>();
        GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("log");
        SearchCriteria sc = new SearchCriteria();
        sc.setRevisionTo(branchName);
        // The lower bound is only set when a remote name is given; without it the log runs back
        // from branchName alone.
        if (remoteName != null) {
            sc.setRevisionFrom(remoteName);
        }
        sc.setFollowRenames(true);
        sc.setIncludeMerges(true);
        // The repository root path limits the log to the whole working tree.
        sc.setFiles(new File[]{new File(localRootUrl.getPath())});
        GitRevisionInfo[] infos = client.log(sc, true, monitor);
        // The bound infos.length-1 excludes the final element; for an empty log the bound is -1
        // and nothing is copied.
        for (int i = 0; i < infos.length-1; i++) {
            listInfo.add(infos[i]);
        }
        return listInfo.toArray(new GitRevisionInfo[0]);
    }

    private void init() {
        Insets ins = new Insets(5, 5, 5, 5);
        
        _hintText.setText(Resource.get("WZ_PUSH_COMMIT_HINT"));
        
        // Row 0 holds the hint, which only stretches horizontally. Row 1 holds the scrolling tree,
        // which takes all extra space (weighty 1.0).
        setLayout(new GridBagLayout());
        add(_hintText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL, ins, 0, 0));
        add(new JScrollPane(_tree), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                           GridBagConstraints.WEST, GridBagConstraints.BOTH, ins,
                                                           0, 0));
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        DefaultTreeCellRenderer render = new CommitCellRender();
        // Leaves are file nodes and placeholder nodes created with allowsChildren false, so they
        // get this file icon.
        render.setLeafIcon(OracleIcons.getIcon("file.png"));
        _tree.setCellRenderer(render);
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        _tree.addTreeExpansionListener(new CommitTreeExpansionListener());
        // Without registration the tree shows no tooltips, even though the renderer sets tooltip
        // text.
        ToolTipManager.sharedInstance().registerComponent(_tree);
    }

    /**
     * Matches branch nodes by label text, not by GITBranchTag identity.
     */
    private boolean treeContains(GITBranchTag branch) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_tree.getModel().getRoot();
        for (Enumeration<TreeNode> children = root.children(); children.hasMoreElements();) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            // Works because BranchNode.equals compares its label with the given string.
            if (child.getUserObject().equals(GITPushCommitPanel.getBranchText(branch))) {
                return true;
            }            
        }
        return false;
    }

    /**
     * Produces the label shown on a branch node. The same string is the identity key used by
     * treeContains and removeNodesForCommits.
     */
    private static String getBranchText(GITBranchTag node) {
        StringBuilder sb = new StringBuilder(node.getLocal());
        sb.append(" -> ");
        sb.append(node.getLocal());
        return sb.toString();
    }

    /**
     * Removes every top-level node whose label is not the label of some branch in branches; an
     * empty collection clears the whole tree.
     */
    private void removeNodesForCommits(Collection<GITBranchTag> branches) {
        Set brNames = new HashSet(branches.size());
        for (GITBranchTag branch : branches) {
            brNames.add(getBranchText(branch));
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_tree.getModel().getRoot();
        // collect first, removing while enumerating would skip siblings
        Collection<DefaultMutableTreeNode> toRemove = new ArrayList<DefaultMutableTreeNode>();
        for (Enumeration<TreeNode> children = root.children(); children.hasMoreElements(); ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
            // Compares labels via toString, which for BranchNode is getBranchText, so a node is
            // kept only if its text matches one in brNames.
            if (!brNames.contains(child.getUserObject().toString())) {
                toRemove.add(child);
            }
        }
        for (DefaultMutableTreeNode child : toRemove) {
            ((DefaultTreeModel)_tree.getModel()).removeNodeFromParent(child);
        }
    }
    
    /**
     * User object for a commit row; it holds the revision so the expansion listener can load its
     * modified files.
     */
    private static class CommitNode {
        
        private GitRevisionInfo _info;

        CommitNode(GitRevisionInfo info) {
            _info = info;
        }
        
        GitRevisionInfo getRevisionInfo() {
            return _info;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Example: a 60-character message shows its first 50 characters plus "...", then a
            // space and the short commit id. A message of exactly 50 characters is not cut.
            if (_info.getShortMessage().length() > 50) {
                sb.append(_info.getShortMessage().substring(0, 50));
                sb.append("...");
            } else {
                sb.append(_info.getShortMessage());
            }
            // The separating space is left out for an empty message, so the label is then just the
            // short id.
            sb.append(_info.getShortMessage().isEmpty() ? "" : " ");
            sb.append(GITUtil.shortCommitId(_info.getRevision()));
            return sb.toString();
        }
        
        /**
         * The full message is offered only when the label was truncated; otherwise null yields no
         * tooltip.
         */
        private String getToolTip() {
            if (_info.getShortMessage().length() > 50) {
                return _info.getFullMessage();
            } else {
                return null;
            }
        }
    }
    
    /**
     * User object for a changed file under a commit; the label is the file's path.
     */
    private static class FileNode {
        
        private File _file;
        private GitRevisionInfo.GitFileInfo _info;
        
        FileNode(File file, GitRevisionInfo.GitFileInfo info) {
            _file = file;
            _info = info;
        }

        @Override
        public String toString() {
            return _file.getPath();
        }
    }
    
    /**
     * User object for a branch row, labelled by getBranchText.
     */
    private static class BranchNode {

        private GITBranchTag _node;

        BranchNode(GITBranchTag branch) {
            _node = branch;
        }

        @Override
        public String toString() {
            return GITPushCommitPanel.getBranchText(_node);
        }
        
        /**
         * Equal to any object whose equals agrees with the label string, which is what lets
         * treeContains test a String against this node.
         */
        @Override
        public boolean equals(Object txt) {
            return toString().equals(txt);
        }
    }

    /**
     * Placeholder child under a commit node until its files are loaded; its presence signals that
     * loading has not happened yet.
     */
    private static class LoadingNode {
        
        @Override
        public String toString() {
            return Resource.get("PUSH_COMMIT_LOAD");
        }

    }

    /**
     * Leaf shown under a branch that has no tracked branch, in place of commit nodes.
     */
    private static class NoTrackingBranchNode {

        @Override
        public String toString() {
            return Resource.get("PUSH_COMMIT_NO_TRACKING");
        }
    }

    /**
     * Loads a commit's changed files lazily the first time its node is expanded.
     */
    private static class CommitTreeExpansionListener implements TreeExpansionListener {
        
        public void treeExpanded(TreeExpansionEvent event) {
            TreePath path = event.getPath();
            final JTree tree = (JTree)event.getSource();
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

            if (node.getUserObject() instanceof CommitNode) {
                final GitRevisionInfo info = ((CommitNode)node.getUserObject()).getRevisionInfo();
                final DefaultMutableTreeNode lnode =
                    node.getChildCount() > 0 ? (DefaultMutableTreeNode)node.getFirstChild() : null;
                // Loading starts only when the first child is still the placeholder. Once it has
                // been replaced by file nodes, later expansions do nothing.
                if (lnode != null && lnode.getUserObject() instanceof LoadingNode) {
                    SwingWorker<DefaultMutableTreeNode[], Void> worker =
                        new SwingWorker<DefaultMutableTreeNode[], Void>() {

                            private Exception _e;

                            @Override
                            protected DefaultMutableTreeNode[] doInBackground() throws Exception {
                                Collection<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
                                try {
                                    Map<File, GitRevisionInfo.GitFileInfo> files = info.getModifiedFiles();
                                    for (Iterator<File> it = files.keySet().iterator(); it.hasNext(); ) {
                                        File file = it.next();
                                        DefaultMutableTreeNode fnode =
                                            new DefaultMutableTreeNode(new FileNode(file, files.get(file)), false);
                                        nodes.add(fnode);
                                    }
                                } catch (GitException e) {
                                    GITProfile.getQualifiedLogger(GITPushCommitPanel.class.getName()).log(Level.WARNING,
                                                                                                          "File of commit " + e.getMessage());
                                }

                                return nodes.toArray(new DefaultMutableTreeNode[0]);
                            }

                            @Override
                            protected void done() {
                                try {
                                    ((DefaultTreeModel)tree.getModel()).removeNodeFromParent(lnode);
                                    // An empty array leaves the commit node with no children once
                                    // the placeholder is gone.
                                    DefaultMutableTreeNode[] fnodes = get();
                                    for (DefaultMutableTreeNode fnode : fnodes) {
                                        ((DefaultTreeModel)tree.getModel()).insertNodeInto(fnode, node, node.getChildCount());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    worker.execute();
                }
            }

        }
        
        public void treeCollapsed(TreeExpansionEvent event) {
        }
    }


    /**
     * Gives each cell the tooltip its CommitNode supplies. Other rows get an empty tooltip, so one
     * commit's tooltip does not persist on later rows drawn by this shared renderer.
     */
    private class CommitCellRender extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                      boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
            String tooltip = "";
            Object user = ((DefaultMutableTreeNode)value).getUserObject();
            if (user instanceof CommitNode) {
                tooltip = ((CommitNode)user).getToolTip();
            }
            setToolTipText(tooltip);
            // The super call runs after the tooltip is set and configures this same component as
            // the label, so returning this returns the configured renderer.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            return this;
        }

        }

}

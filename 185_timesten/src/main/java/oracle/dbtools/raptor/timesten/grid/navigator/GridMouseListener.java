/*
 * Handles presses, pending expansions and selection changes in the grid navigator tree. A press
 * walks up from the clicked node to its enclosing grid node, recording the instance, host,
 * database and grid it passes on the TTGridRootNode singleton. It then either toggles a deep
 * expand or collapse on a folder double click, or opens the single TTBaseEditor for the node. If
 * the grid still needs its model, a background fetch runs first. Expanding an unpopulated grid
 * node is vetoed and starts that fetch instead. The shared expander saves which rows are expanded
 * before this work and restores them, with the last selected row, once the editor opens or the
 * fetch ends.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.DefaultNavigatorTreeNode;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ideimpl.explorer.CustomTree;

/**
 * Mouse listener for navigator to handle mouse event form tree node.
 *
 */
public class GridMouseListener extends MouseAdapter implements TreeWillExpandListener, TreeSelectionListener {

    private static Logger logger = Logger.getLogger(GridMouseListener.class.getName());
    // Save the user tree expand/select states and use for restore when open editor.
    public static final TreeExpansionUtil expander = new TreeExpansionUtil();
    /**
     * Last visible row reported by valueChanged; -1 means none recorded yet, and restoring
     * selection skips it.
     */
    private static int selectedRow = -1;

    public GridMouseListener() {
        super();
    }
    /*
     * Left double click event
     * 
     * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        // Saving the expansion state happens before any node test, so it runs even for clicks that
        // hit no node or fall outside a grid.
        if (evt.getSource() instanceof CustomTree) {
            expander.setTree((CustomTree)evt.getSource());
            expander.saveExpansionState();
            TreePath path = ((CustomTree)evt.getSource()).getPathForLocation(evt.getX(), evt.getY());
            if (path != null) {
                DefaultNavigatorTreeNode treeNode = (DefaultNavigatorTreeNode)path.getLastPathComponent();
                AbstractNode selectedNode = (AbstractNode)treeNode.getUserObject();

                AbstractNode checkNode = selectedNode;
                // The walk starts at the clicked node itself and stops at the first grid node;
                // each instance, host or database label met on the way is stored, so a nearer
                // ancestor is written first and a higher one of the same kind overwrites it.
                while (checkNode != null && !checkNode.isGridNode()) {
                    if (checkNode.isInstanceNode()) {
                        TTGridRootNode.getInstance().setCurrentInstance(checkNode.getShortLabel());
                    }
                    if (checkNode.isHostNode()) {
                        TTGridRootNode.getInstance().setCurrentHost(checkNode.getShortLabel());
                    }
                    if (checkNode.isDatabaseNode() || checkNode.isDBDefNode()) {
                        TTGridRootNode.getInstance().setCurrentDB(checkNode.getShortLabel());
                    }
                    checkNode = checkNode.getParentNode();
                }

                // A node with no grid ancestor ends handling here, so none of the grid or editor
                // steps below run for it.
                if (checkNode == null || !checkNode.isGridNode()) {
                    return;
                }

                TTGridRootNode.getInstance().setCurrentGrid(checkNode.getShortLabel());
                final GridObject grid = TTGridRootNode.getInstance().getGrid(checkNode.getShortLabel());
                grid.getGridNode().setCustomTree((CustomTree)evt.getSource());
                TTGridRootNode.getInstance().setGridPath(path);

                ((CustomTree)evt.getSource()).setToggleClickCount(0);
                // The toggle is queued with invokeLater, so it runs after this press is fully
                // handled, including any editor opened below.
                if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2 &&
                    selectedNode.isFolderNode()) {
                    // double click, expand/collapse alternatively
                    SwingUtilities.invokeLater(() -> {
                        if (!((CustomTree)evt.getSource()).isExpanded(path)) {
                            // expand -- expand 4 layers
                            for (int n = 0; n < 4; ++n) {
                                Enumeration children =
                                    ((DefaultNavigatorTreeNode)path.getLastPathComponent()).breadthFirstEnumeration();
                                while (children.hasMoreElements()) {
                                    DefaultNavigatorTreeNode childNode =
                                        (DefaultNavigatorTreeNode)children.nextElement();
                                    ((CustomTree)evt.getSource()).expandPath(new TreePath(childNode.getPath()));
                                }
                            }
                        } else {
                            // collapse -- collapse all children
                            List<Integer> rows = new ArrayList<>();
                            // Every node of the subtree is turned into its row, sorted, and
                            // collapsed from the highest row down; collapsing a row only shifts
                            // rows below it, so the rows still waiting keep their numbers (rows 5,
                            // 6, 8 collapse as 8, 6, 5).
                            Enumeration children =
                                ((DefaultNavigatorTreeNode)path.getLastPathComponent()).breadthFirstEnumeration();
                            while (children.hasMoreElements()) {
                                DefaultNavigatorTreeNode childNode = (DefaultNavigatorTreeNode)children.nextElement();
                                rows.add(((CustomTree)evt.getSource()).getRowForPath(new TreePath(childNode.getPath())));
                            }
                            Integer[] rArray = rows.toArray(new Integer[rows.size()]);
                            Arrays.sort(rArray);
                            for (int n = rArray.length - 1; n >= 0; --n) {
                                ((CustomTree)evt.getSource()).collapseRow(rArray[n]);
                            }
                        }
                    });
                }
                // Any button-1 press, single or double, reaches this branch, so a double click on
                // a folder both toggles it and, where the node type matches, opens the editor.
                if (evt.getButton() == MouseEvent.BUTTON1) {
                    if (selectedNode.isGridNode()) {
                        // Check the grid status
                        if (grid.isPopulated() && grid.hasDBStatus()) {
                            openEditor(selectedNode, expander, grid);
                        } else {
                            updateGridInfo(null, null, grid, true, !grid.hasDBStatus(), grid.getShowingVersion());
                        }
                    } else if (selectedNode.isInstanceNode() || selectedNode.isMgmtInstanceNode()) {
                        String instance;
                        String host;
                        // Outside a host node the label holds host and instance joined by a dot,
                        // split at the last dot: "h1.lab.inst1" gives host "h1.lab" and instance
                        // "inst1".
                        if (!selectedNode.getParentNode().isHostNode()) {
                            instance =
                                    selectedNode.getShortLabel().substring(selectedNode.getShortLabel().lastIndexOf(".")+1);
                            host =
                                    selectedNode.getShortLabel().substring(0, selectedNode.getShortLabel().lastIndexOf("."));
                        } else {
                            instance = selectedNode.getShortLabel();
                            host = selectedNode.getParentNode().getShortLabel();
                        }
                        TTGridRootNode.getInstance().setCurrentHost(host);
                        TTGridRootNode.getInstance().setCurrentInstance(instance);
                        openEditor(selectedNode, expander, grid);
                    } else if (selectedNode.isHostNode() || selectedNode.isConnectableNode() ||
                                selectedNode.isDBDefNode() || selectedNode.isInstallationFolderNode() ||
                               selectedNode.isInstanceFolderNode() || selectedNode.isInstallationNode() ||
                               selectedNode.isConfigObjectNode() || selectedNode.isDataHostFolderNode() ||
                               selectedNode.isDatabaseNode() || selectedNode.isBackupNode() ||
                               selectedNode.isExportNode() || selectedNode.isRepositoryNode()) {
                        openEditor(selectedNode, expander, grid);
                    }
                }
            }
        }
    }
    
    /**
     * Open Editor for the selected node, and execute the optional call back when open finished
     */
    public static void openEditor(AbstractNode node, OpenEditorCallback cb, GridObject grid) {
        // Builds an IDE context for the node carrying the grid name, closes the first open
        // TTBaseEditor, then opens a fresh one on the event thread and binds it to the grid. Off
        // the event thread both steps block through invokeAndWait, so the callback has run before
        // this method returns.
        Context ctx = Context.newIdeContext(node);
        ctx.setProperty("gridName",grid.getName());
        OpenEditorOptions options = new OpenEditorOptions(ctx, TTBaseEditor.class);
        // The raw double cast only retypes the editor list so the loop can use Editor.
        for (Editor n : (List<Editor>)(List)EditorManager.getEditorManager().getAllEditors()) {
            if (n instanceof TTBaseEditor) {
                if (!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            EditorManager.getEditorManager().closeEditors(Arrays.asList(n));
                        });
                    } catch (InvocationTargetException | InterruptedException e) {
                        // A failed close is logged and the open still goes ahead.
                        Logger.getLogger(GridMouseListener.class.getName()).log(Level.SEVERE, e.getMessage());
                    }
                } else {
                    EditorManager.getEditorManager().closeEditors(Arrays.asList(n));
                }
                // Only the first grid editor is closed
                break;
            }
        }

        Runnable runnable = () -> {
            Object obj = null;
            TTBaseEditor editor =
                (TTBaseEditor)EditorManager.getEditorManager().openEditor(options);
            // A null editor means none was opened; it is logged, and the callback is not called,
            // so no expansion state is restored.
            if (editor == null) {
                logger.log(Level.SEVERE,
                           "Object editor is not available: Timesten drivers may not be loaded");
            } else {
                editor.setCurrentGrid(grid);
                editor.updateContent();
                editor.getDefaultFocusComponent().requestFocusInWindow();
                if (cb != null) {
                    cb.executeAfterOpen(editor);
                }
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                // run the opener
                runnable.run();
            } else {
                SwingUtilities.invokeAndWait(runnable);
            }
        } catch (InvocationTargetException | InterruptedException e) {
            // The interrupt flag is set again so callers further up can still see the
            // interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logger.log(Level.SEVERE, "Exception while openning editor.", e);
        }
    }
     
    /*
     * Triggered when the selected node is about to be expanded, this is the event point
     * when grid node is getting expanded.  
     * Populate the grid when it is actually used: on expansion or on Editor.
     * @see
     * javax.swing.event.TreeWillExpandListener#treeWillExpand(javax.swing.event.TreeExpansionEvent
     * )
     */
    @Override
    public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {

        // Only grid nodes are checked; any other node may expand freely, as may a grid that is
        // already populated.
        if (evt.getSource() instanceof CustomTree) {

            final TreePath path = evt.getPath();
            if (path != null) {
                DefaultNavigatorTreeNode treeNode =
                    (DefaultNavigatorTreeNode)path.getLastPathComponent();
                AbstractNode selectedNode = (AbstractNode)treeNode.getUserObject();
                if (selectedNode.isGridNode()) {
                    GridObject grid = TTGridRootNode.getInstance().getGrid(treeNode.getShortLabel());
                    // A grid label with no stored grid blocks the expansion.
                    if (grid == null) {
                        logger.severe("Grid not found in storage");
                        throw new ExpandVetoException(evt);
                    }
                    // While another fetch fills this grid, the expansion is refused rather than
                    // showing an empty node.
                    if (!grid.isPopulated() && grid.isPopulating()) {
                        // Already in other thread
                        throw new ExpandVetoException(evt);
                    } else if (!grid.isPopulated() && !grid.isPopulating()) {
                        // Only create grid populate it once
                        grid.getGridNode().setCustomTree((CustomTree)evt.getSource());
                        // The fetch receives this tree and path and expands the path itself once
                        // the model is loaded, so the veto below only delays the expansion.
                        TTGridRootNode.getInstance().setCurrentGrid(grid.getName());
                        updateGridInfo((CustomTree)evt.getSource(), path, grid, false, false, grid.getShowingVersion());
                        throw new ExpandVetoException(evt);
                    }
                }
            }
        }
    }

    /**
     * Shorthand that always fetches the LATEST model version.
     */
    public static synchronized void updateGridInfo(final CustomTree tree, final TreePath path,
                                                   final GridObject grid, final boolean _openEditor,
                                                   final boolean runDBStatus) {
        updateGridInfo(tree, path, grid, _openEditor, runDBStatus, GridObject.ModelVersion.LATEST);
    }
    
    /**
     * Fetches the grid model info in a background task.
     * This function assume the grid is already created.
     */
    public static synchronized void updateGridInfo(final CustomTree tree, final TreePath path,
                                                   final GridObject grid, final boolean _openEditor,
                                                   final boolean runDBStatus, final GridObject.ModelVersion version) {
        // The fetch runs as a non-cancellable IDE task reporting on the status bar. Its steps run
        // in order: save expansion, get credentials, load model, diff, optional database status,
        // open the editor or restore the tree, expand the path, then host filtering. Being
        // synchronized only serializes creating and queuing tasks, not their work.
        RaptorTask task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"),
                                               true, IRaptorTaskRunMode.IDE_STATUSBAR) {
                @Override
                protected Void doWork() throws TaskException {
                    // setTree ignores null, so calls from a press (tree null) keep using the tree
                    // the press stored.
                    expander.setTree(tree);
                    expander.saveExpansionState();
                    try {
                        boolean onlyRepoModel = false;
                        // With neither password nor key file on the working host the user is
                        // prompted; declining ends the task without touching the grid.
                        if (grid.getExecutor().getWorkingHost().getPwd()==null &&
                            grid.getExecutor().getWorkingHost().getKeyFile()==null && 
                            !GridNavigatorContextMenu.promptForPasswordKeyFile(grid)){
                           return null;
                        }
                        grid.getGridNode().setCustomTree(tree);
                        grid.setShowingVersion(version);
                        // LATEST takes the components from EXPORT_MODEL and the compared model
                        // from EXPORT_CURRENTMODEL; CURRENT swaps the two. Only LATEST sets the
                        // populating flag that treeWillExpand checks.
                        if (version == GridObject.ModelVersion.LATEST) {
                            grid.setPopulating(true);
                            // Populate grid info
                            grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true),
                                                   onlyRepoModel);
                            grid.setCurrentModel(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_CURRENTMODEL,
                                                                                          true));
                            grid.setPopulating(false);
                        } else if (version == GridObject.ModelVersion.CURRENT) {
                            grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_CURRENTMODEL,
                                                                                          true), onlyRepoModel);
                            grid.setCurrentModel(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true));
                        }
                        // Runs for either version once both models are set.
                        grid.getGridCurrentModel().diff(grid);
                        if (runDBStatus) {
                            grid.updateDatabasesStatus();
                            grid.updateDatabasesConnections(false);
                        }
                        if (_openEditor) {
                            // open editor
                            openEditor(grid.getGridNode().getGridRootNode(), expander, grid);
                        } else {
                            // Without an editor the expansion state is restored directly; with
                            // one, the expander, passed as the callback, restores it after the
                            // open.
                            expander.restoreExpansionState();
                        }
                        // The path is expanded on the event thread and waited for, so the host
                        // filter below sees the expanded grid.
                        if (tree != null && path != null) {
                            try {
                                SwingUtilities.invokeAndWait(() -> {
                                    tree.expandPath(path);
                                });
                            } catch (InvocationTargetException | InterruptedException e) {
                                Logger.getLogger(GridMouseListener.class.getName()).log(Level.SEVERE, e.getMessage());
                            }
                        }
                        // Do the host filtering after grid expanded
                        grid.getGridNode().loadStoredHostFilter(grid);
                        grid.getGridNode().reApplyHostFilter(grid);
                    } catch (Exception e) {
                        // Command failures get their own message; any other exception gets the
                        // generic one.
                        String msg = Messages.getString("TimesTenGrid.getGridDataFailed");
                        if (e instanceof GridCommandException) {
                            msg = Messages.getString("TimesTenGrid.updateModelFailed");
                        }
                        Common.displayErrorMsg(Ide.getMainWindow(), msg);
                        logger.warning(e.getMessage());
                        // Reset the grid status to be populatable
                        grid.setPopulating(false);
                    }
                    return null;
                }
            };
        task.setCancellable(false);
        task.setMessage(Messages.getString("TimesTenGrid.fetchingGrindInfo"));
        RaptorTaskManager.getInstance().addTask(task);
    }

    /*
     * Triggered when the selected node is about to be collapsed; collapsing is always allowed.
     *
     * @see javax.swing.event.TreeWillExpandListener#treeWillCollapse(javax.swing.event.TreeExpansionEvent
     * )
     */
    @Override
    public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // A path with no visible row gives -1 and leaves the stored row unchanged.
        int rowForPath = ((CustomTree)e.getSource()).getRowForPath(e.getPath());
        if (rowForPath != -1) {
            selectedRow = rowForPath;
        }
    }

    /**
     * Records expanded rows as text and replays them, serving also as the editor-open callback
     * that replays them.
     */
    public static class TreeExpansionUtil implements OpenEditorCallback {

        private CustomTree tree;
        /**
         * Comma-separated expanded row indices in ascending order, each followed by a comma: rows
         * 0, 3 and 7 give "0,3,7,".
         */
        private String state;

        public void setTree(CustomTree tree) {
            // A null tree leaves the previous one in place.
            if (tree != null) {
                this.tree = tree;
            }
        }

        public void saveExpansionState() {
            if (tree == null) {
                logger.info("Can not retrieve the navigator tree state.");
                return;
            }
            StringBuilder states = new StringBuilder();
            for (int row = 0; row < tree.getRowCount(); ++row) {
                if (tree.isExpanded(row)) {
                    states.append(row).append(",");
                }
            }
            state = states.toString();
        }

        public void restoreExpansionState() {
            // split drops trailing empty entries, so "0,3,7," yields 0, 3, 7, while an empty state
            // yields one empty entry.
            String[] rows = state.split(",");
            for (String r : rows) {
                // No expanded rows leaves an empty entry
                if (r.isEmpty()) {
                    continue;
                }
                int row = Integer.parseInt(r);
                // Rows expand in ascending order; a row's index only depends on rows above it,
                // which are already restored, so each saved index points at the same node again as
                // long as the tree's nodes are unchanged.
                if (SwingUtilities.isEventDispatchThread()) {
                    tree.expandRow(row);
                } else {
                    SwingUtilities.invokeLater(() -> {
                        tree.expandRow(row);
                    });
                }
            }

            // Off the event thread the selection is queued after the expansions, so it applies
            // once they have run.
            if (SwingUtilities.isEventDispatchThread()) {
                repaintSelectedPath();
            } else {
                SwingUtilities.invokeLater(() -> {
                    repaintSelectedPath();
                });
            }
        }

        @Override
        public void executeAfterOpen(TTBaseEditor editor) {
            restoreExpansionState();
        }

        private void repaintSelectedPath() {
            // The stored row is only applied if it still exists in the current row count.
            if (selectedRow >= 0 && selectedRow < tree.getRowCount()) {
                tree.setSelectionRow(selectedRow);
            }
        }
    }
}

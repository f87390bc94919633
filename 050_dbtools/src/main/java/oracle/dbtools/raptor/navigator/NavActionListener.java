/*
 * Keeps the navigator tree in step with object actions by refreshing the affected tree nodes on
 * the Swing event thread. reload refreshes the object's own node, while reloadParent and
 * removedFromParent refresh its nearest RefreshableFolder ancestor. removedFromParent also first
 * moves the selection away from the deleted node and, for a cascade-constraints drop, refreshes
 * the Indexes and Triggers folders that follow. refresh saves the selection and expansion state
 * before refreshing, and expandNextLevel then restores expansion one level per background task,
 * with each task starting the next when it finishes and the last one restoring the selection.
 */
package oracle.dbtools.raptor.navigator;

import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.navigator.impl.RefreshableFolder;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.navigator.NavigatorManager;
import oracle.ideimpl.explorer.ExplorerNode;

/**
 * This class is the listener for changes in local navigator actions.
 */
public class NavActionListener implements IObjectActionListener {
    /**
     * Supplies the navigator window whose tree is refreshed. When it is null, getTree returns null
     * and every callback does nothing.
     */
    private NavigatorManager _navigator;

    public NavActionListener(NavigatorManager geManager) {
        _navigator = geManager;
    }

    @Override
    public void reload(final String fqcn, final ObjectAction action, final Map<String, Object> actionArgs,
                       final List<String> options, final DBObject dbObject) {
        // invokeUI runs the work at once on the event thread, or queues it there from any other
        // thread, so tree access always happens on the event thread.
        invokeUI(new Runnable() {
            @Override
            public void run() {
                TreeExplorer tree = getTree();
                if (tree != null) {
                    // The node is found by a breadth-first search from the root for the object's
                    // element. When the object is not shown in the tree the node is null, and
                    // refresh then does nothing.
                    TNode tnode = getTnode(dbObject, tree);
                    refresh(tree, tnode, fqcn);
                }
            }
        });
    }

    @Override
    public void reloadParent(final String fqcn, final ObjectAction action, final Map<String, Object> actionArgs,
                             final List<String> options, final DBObject dbObject) {
        invokeUI(new Runnable() {
            @Override
            public void run() {
                TreeExplorer tree = getTree();
                if (tree != null) {
                    TNode tnode = getTnode(dbObject, tree);
                    TNode parent = getParentTNode(tnode);
                    refresh(tree, parent, fqcn);
                }
            }
        });
    }

    /**
     * Plain notifications need no tree change and are ignored.
     */
    @Override
    public void notify(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options,
                       DBObject dbObject) {
    }

    @Override
    public void removedFromParent(final String fqcn, final ObjectAction action, final Map<String, Object> actionArgs,
                                  final List<String> options, final DBObject dbObject) {
        invokeUI(new Runnable() {
            @Override
            public void run() {
                TreeExplorer tree = getTree();
                if (tree != null) {
                    // The selection is moved before the refresh, while the deleted node is still
                    // in the model, so the sibling indices are counted against the children as
                    // they currently are.
                    makeSelectionAfterDelete(tree);                    
                    TNode tnode = getTnode(dbObject, tree);
                    TNode parent = getParentTNode(tnode);
                    refresh(tree, parent, fqcn);
                    refreshParentSiblings(tree, parent, fqcn, options);
                }
            }
        });
    }

    /**
     * Acts only when exactly one node is selected. It selects the next sibling when there is one,
     * otherwise the previous sibling, and for an only child it selects the parent. With children
     * [A,B,C]: B selected gives index 1, which is less than 2, so C is chosen; C selected gives
     * index 2, which equals size-1, so B is chosen.
     */
    private void makeSelectionAfterDelete(TreeExplorer tree) {
        if (tree != null) {
            JTree jtree = tree.getJTree();
            DefaultTreeModel model = tree.getTreeModel();
            TreePath selectPath = null;
            Object[] path = null;
            Object[] newPath = null;
            Object parentObject = null;
            Object selectedNode = null;
            Object nodeAfterRemoval = null;

            int size = -1;
            int selectedIndex = -1;
            int indexToBeSelected = -1;

            if (jtree.getSelectionCount() == 1) {
                path = jtree.getSelectionPath().getPath();
                if (path != null && path.length > 1) {
                    parentObject = path[path.length - 2];
                    selectedNode = path[path.length - 1];
                } else if (path != null && path.length == 1) {
                    parentObject = null;
                    selectedNode = path[0];
                }

                selectedIndex = model.getIndexOfChild(parentObject, selectedNode);
                size = model.getChildCount(parentObject);

                if (selectedIndex < (size - 1)) {
                    indexToBeSelected = selectedIndex;
                    newPath = new Object[path.length];
                    nodeAfterRemoval = model.getChild(parentObject, selectedIndex + 1);
                } else if (selectedIndex == (size - 1)) {
                    if (selectedIndex > 0) {
                        indexToBeSelected = selectedIndex - 1;
                        newPath = new Object[path.length];
                        nodeAfterRemoval = model.getChild(parentObject, selectedIndex - 1);
                    } else {
                        // An only child leaves indexToBeSelected at -1, and the shorter array
                        // holds just the parent's path.
                        newPath = new Object[path.length - 1];
                    }
                }

                // Copies every ancestor of the selected node. In the only-child case this fills
                // the whole shorter array.
                for (int i = 0; i < path.length - 1; i++) {
                    newPath[i] = path[i];
                }

                if (indexToBeSelected >= 0) {
                    newPath[path.length - 1] = nodeAfterRemoval;
                }
                selectPath = new TreePath(newPath);
            }
            if (selectPath != null) {
                jtree.setSelectionPath(selectPath);
            }
        }
    }

    private TreeExplorer getTree() {
        TreeExplorer tree = null;
        if (_navigator != null) {
            tree = _navigator.getNavigatorWindow().getTreeExplorer();
        }
        return tree;
    }

    /**
     * Siblings are refreshed only when some option equals "cascade constraints", ignoring case.
     * The loop then walks every following sibling of the parent, not just the next one, and
     * refreshes each whose label is "Indexes" or "Triggers", ignoring case.
     */
    private void refreshParentSiblings(TreeExplorer tree, TNode parent, String dbName, List<String> options) {
        TNode tnode = parent;
        boolean refreshSiblings = false;
        if (options != null) {
            for (String option : options) {
                if (option != null) {
                    if (option.equalsIgnoreCase("cascade constraints")) {
                        refreshSiblings = true;
                        break;
                    }
                }
            }
        }
        if (refreshSiblings && tnode != null) {
            DefaultMutableTreeNode sibling = null;
            while ((sibling = ((ExplorerNode) tnode).getNextSibling()) != null) {
                String name = sibling.toString();
                // tnode is advanced so the next getNextSibling call continues along the sibling
                // chain instead of returning the same node again.
                tnode = (TNode) sibling;
                if (name.equalsIgnoreCase("Indexes") || name.equalsIgnoreCase("Triggers")) {
                    refresh(tree, (TNode) sibling, dbName);
                }
            }

        }
    }

    public static TNode getTnode(DBObject dbObj, TreeExplorer tree) {
        TNode tnode = null;
        if (tree != null) {
            // dbObj is dereferenced whenever the tree is non-null, so callers must pass a non-null
            // object.
            tnode = tree.searchTNodeBreadthFirst(dbObj.getElement(), tree.getRoot());
        }
        return tnode;
    }

    public static TNode getParentTNode(TNode tnode) {
        TNode parent = null;
        if (tnode != null) {
            // Walks up to the nearest RefreshableFolder, because that is the level the tree can
            // refresh.
            parent = tnode.getAncestorTNode(RefreshableFolder.class, true);
        }
        return parent;
    }

    public static void refresh(TreeExplorer tree, TNode parent, String conn) {
        if (parent != null) {
            // Both states are captured before tree.refresh, since the refresh discards them.
            // Restoration starts at level 1.
            List<?> selectionState = ExplorerContext.storeSelectionState(tree);
            List<?> nextLevel = ExplorerContext.storeExpansionState(parent, tree);
            tree.refresh(parent);
            expandNextLevel(1, parent, tree, nextLevel, selectionState, conn);

        }

    }

    // expand state is reset after refresh
    // so traverse level by level, expand nodes after refresh is done
    private static void expandNextLevel(int i, final TNode tnode, final TreeExplorer tree, final List<?> nextLevel,
                                        final List<?> selectionState, final String conn) {
        // The recursion stops once i is greater than the number of saved levels. With two saved
        // levels, level 1 restores expansion, level 2 restores the selection, and level 3 returns
        // at once.
        if (i > nextLevel.size()) {
            return;
        }
        final int level = i;
        invokeUI(new Runnable() {
            @Override
            public void run() {
                // The step is wrapped as a DatabaseQueryTask on the given connection with an empty
                // query, so it is queued through the task manager and reported in the IDE status
                // bar.
                DatabaseQueryTask task = new DatabaseQueryTask<Void>("NavActionListener.expandNextLevel-" + level, IRaptorTaskRunMode.IDE_STATUSBAR, false, true, true) {

                    @Override
                    protected Void doWork() throws TaskException {
                        try {
                            // invokeAndWait blocks the task until the tree work on the event
                            // thread has finished, so taskFinished, and with it the next level,
                            // fires only after this level is done. Any failure is rethrown as a
                            // TaskException.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    // look up the node so that it is refreshed
                                    // and ready to get the expanded state
                                    tree.searchTNode(null, tnode);
                                    if (level < nextLevel.size()) {
                                        ExplorerContext.restoreExpansionState(tnode, tree, nextLevel);
                                    } else {
                                        ExplorerContext.restoreSelectionState(tree, selectionState);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            throw new TaskException(e);
                        }
                        return null;
                    }

                    @Override
                    public String getConnectionName() {
                        return conn;
                    }

                    @Override
                    public String getQuery() {
                        return "";
                    }
                };
                // go on with the next level once this one is done
                task.getDescriptor().addListener(new RaptorTaskAdapter() {
                    @Override
                    public void taskFinished(RaptorTaskEvent event) {
                        // Each level schedules the next only from its own finish event, so the
                        // levels run one after another and never at the same time.
                        expandNextLevel(level + 1, tnode, tree, nextLevel, selectionState, conn);
                    }

                });
                RaptorTaskManager.getInstance().addTask(task);
            }
        });
    }

    /**
     * On the event thread the runner runs synchronously before this returns. From any other thread
     * it is queued with invokeLater, and this returns before the runner has run.
     */
    public static void invokeUI(Runnable runner) {
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

}

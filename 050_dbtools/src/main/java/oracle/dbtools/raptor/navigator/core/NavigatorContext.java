package oracle.dbtools.raptor.navigator.core;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;

/**
 * The navigator rows an action's context is about.
 */
public final class NavigatorContext {
    private NavigatorContext() {
    }

    /** The rows selected in the context's navigator window; none without a navigator. */
    public static NavigatorTreeNode[] getNavigatorNodesFromContext(Context context) {
        Object view = context == null ? null : context.getView();
        if (!(view instanceof NavigatorWindow) || ((NavigatorWindow) view).getTree() == null) {
            return new NavigatorTreeNode[0];
        }
        TreePath[] paths = ((NavigatorWindow) view).getTree().getTree().getSelectionPaths();
        java.util.List<NavigatorTreeNode> nodes = new java.util.ArrayList<NavigatorTreeNode>();
        for (int i = 0; paths != null && i < paths.length; i++) {
            if (paths[i].getLastPathComponent() instanceof NavigatorTreeNode) {
                nodes.add((NavigatorTreeNode) paths[i].getLastPathComponent());
            }
        }
        return nodes.toArray(new NavigatorTreeNode[0]);
    }

    /** The row of the context in its navigator window: the one selected, of several the lead (the last clicked); or null (no navigator, none selected). */
    public static NavigatorTreeNode getSingleNavigatorTreeNodeFromContext(Context context) {
        Object view = context == null ? null : context.getView();
        if (!(view instanceof NavigatorWindow) || ((NavigatorWindow) view).getTree() == null) {
            return null;
        }
        javax.swing.JTree tree = ((NavigatorWindow) view).getTree().getTree();
        TreePath[] paths = tree.getSelectionPaths();
        TreePath path = paths == null || paths.length == 0 ? null : paths.length > 1 && tree.isPathSelected(tree.getLeadSelectionPath()) ? tree.getLeadSelectionPath() : paths[0];
        if (path == null || !(path.getLastPathComponent() instanceof NavigatorTreeNode)) {
            return null;
        }
        return (NavigatorTreeNode) path.getLastPathComponent();
    }

    /** The first row selected in the context's navigator window, or null. */
    public static NavigatorTreeNode getFirstNavigatorTreeNodeFromContext(Context context) {
        NavigatorTreeNode[] nodes = getNavigatorNodesFromContext(context);
        return nodes.length == 0 ? null : nodes[0];
    }

    /** The tree of the context's navigator window, or null. */
    public static oracle.dbtools.raptor.navigator.model.NavigatorTree getNavigatorTreeFromContext(Context context) {
        Object view = context == null ? null : context.getView();
        return view instanceof NavigatorWindow ? ((NavigatorWindow) view).getTree() : null;
    }

    /** The rows selected in the tree. */
    public static List<NavigatorTreeNode> storeSelectionState(NavigatorTree tree) {
        List<NavigatorTreeNode> rows = new ArrayList<NavigatorTreeNode>();
        TreePath[] paths = tree.getTree().getSelectionPaths();
        for (int i = 0; paths != null && i < paths.length; i++) {
            if (paths[i].getLastPathComponent() instanceof NavigatorTreeNode) {
                rows.add((NavigatorTreeNode) paths[i].getLastPathComponent());
            }
        }
        return rows;
    }

    /** Selects again the rows that now show the elements of the rows given. */
    public static void restoreSelectionState(NavigatorTree tree, List<NavigatorTreeNode> rows) {
        List<TreePath> paths = new ArrayList<TreePath>();
        for (NavigatorTreeNode row : rows) {
            NavigatorTreeNode now = tree.findTreeNode(row.getElement(), tree.getRoot());
            if (now != null) {
                paths.add(new TreePath(now.getPath()));
            }
        }
        tree.getTree().setSelectionPaths(paths.toArray(new TreePath[0]));
    }

    /** The elements of the rows open at or under the row (none for no row). */
    public static List<oracle.ide.model.Element> storeExpansionState(NavigatorTree tree, NavigatorTreeNode node) {
        List<oracle.ide.model.Element> open = new ArrayList<oracle.ide.model.Element>();
        if (node != null && tree.getTree().isExpanded(new TreePath(node.getPath()))) {
            open.add(node.getElement());
            for (int i = 0; i < node.getChildCount(); i++) {
                open.addAll(storeExpansionState(tree, (NavigatorTreeNode) node.getChildAt(i)));
            }
        }
        return open;
    }

    /** Opens again the rows at or under the row that show the elements given. */
    public static void restoreExpansionState(NavigatorTree tree, NavigatorTreeNode node, List<?> elements) {
        for (Object e : elements) {
            NavigatorTreeNode row = tree.findTreeNode((oracle.ide.model.Element) e, node);
            if (row != null) {
                tree.expand(row, false);
            }
        }
    }
}

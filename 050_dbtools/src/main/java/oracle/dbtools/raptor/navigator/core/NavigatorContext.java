package oracle.dbtools.raptor.navigator.core;

import javax.swing.tree.TreePath;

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

    /** The one row selected in the context's navigator window, or null (no navigator, none or several selected). */
    public static NavigatorTreeNode getSingleNavigatorTreeNodeFromContext(Context context) {
        Object view = context == null ? null : context.getView();
        if (!(view instanceof NavigatorWindow) || ((NavigatorWindow) view).getTree() == null) {
            return null;
        }
        TreePath[] paths = ((NavigatorWindow) view).getTree().getTree().getSelectionPaths();
        if (paths == null || paths.length != 1 || !(paths[0].getLastPathComponent() instanceof NavigatorTreeNode)) {
            return null;
        }
        return (NavigatorTreeNode) paths[0].getLastPathComponent();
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
}

/* Stand-in for the IDE platform's ExplorerContext: the tree nodes a context was made from. */
package oracle.ide.explorer;

import oracle.ide.Context;

public final class ExplorerContext {
  public static final String TNODES = "explorer.tnodes";

  private ExplorerContext() {
  }

  public static TNode[] getTNodes(Context context) {
    return (TNode[]) context.getProperty(TNODES, new TNode[0]);
  }

  public static TNode getFirstTNode(Context context) {
    TNode[] n = getTNodes(context);
    return n.length > 0 ? n[0] : null;
  }

  public static TNode getSingleTNode(Context context) {
    TNode[] n = getTNodes(context);
    return n.length == 1 ? n[0] : null;
  }

  /** Expands the nodes saved as expanded; nothing is saved here, so the root's children show. */
  public static void restoreExpansionState(TNode root, TreeExplorer explorer, Object state) {
    explorer.expand(root);
  }
}

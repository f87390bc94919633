/* Stand-in for the IDE platform's TransferableTreeNode: a navigator tree node being dragged. */
package oracle.ide.util.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreeNode;

public class TransferableTreeNode implements Transferable {
    public static final DataFlavor TREE_NODE_FLAVOR = new DataFlavor(TreeNode.class, "Tree node");
    private final TreeNode node;

    public TransferableTreeNode(TreeNode node) {
        this.node = node;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { TREE_NODE_FLAVOR };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return TREE_NODE_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return node;
    }
}

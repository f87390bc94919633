package oracle.dbtools.raptor.controls;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ideimpl.explorer.dnd.MultiTransferable;

/**
 * Drag and drop of navigator nodes: the nodes a drop carries.
 */
public class RaptorDnD {
    /**
     * The tree nodes the transferables carry: a single node's, and each of a multiple
     * selection's.
     */
    public static List<Object> getTransferableNodes(Transferable[] transferables) throws Exception {
        List<Object> nodes = new ArrayList<>();
        for (Transferable t : transferables) {
            if (t != null && t.isDataFlavorSupported(oracle.ide.util.dnd.TransferablesList.TRANSFERABLE_LIST_FLAVOR)) { // several rows: each one's
                nodes.addAll(getTransferableNodes(((List<?>) t.getTransferData(oracle.ide.util.dnd.TransferablesList.TRANSFERABLE_LIST_FLAVOR)).toArray(new Transferable[0])));
            } else if (t instanceof MultiTransferable) {
                for (Transferable part : ((MultiTransferable) t).getTransferables()) {
                    if (part.isDataFlavorSupported(TransferableTreeNode.TREE_NODE_FLAVOR)) {
                        nodes.add(part.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR));
                    }
                }
            } else if (t != null && t.isDataFlavorSupported(TransferableTreeNode.TREE_NODE_FLAVOR)) {
                nodes.add(t.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR));
            }
        }
        return nodes;
    }
}

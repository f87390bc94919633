/*
 * Builds a drag transfer for a navigator row only when the row's element is a DatabaseConnection;
 * other rows give null. Both flavors read the same captured row: the element under the class's own
 * flavor, the row itself under the tree-node flavor.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.util.dnd.DragHelper;
import oracle.ide.util.dnd.TransferableTreeNode;

/**
 * Drags a connection of the Databases navigator: the drag carries the connection (and its row).
 */
public class ConnectionDragHelper implements DragHelper
{
	/**
	 * A JVM-local object-reference flavor hands over the object itself, so it serves only drops
	 * within the same JVM.
	 */
	public static final DataFlavor CONN_NODE_FLAVOR =
		new DataFlavor("application/x-java-jvm-local-objectref; class=" + ConnectionDragHelper.class.getName(),
				"Connection Node");

	public Transferable createTransferable(Object node)
	{
		final NavigatorTreeNode row = (NavigatorTreeNode) node;
		if (!(row.getElement() instanceof DatabaseConnection))
			return null;
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { CONN_NODE_FLAVOR, TransferableTreeNode.TREE_NODE_FLAVOR };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return CONN_NODE_FLAVOR.equals(flavor) || TransferableTreeNode.TREE_NODE_FLAVOR.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
			{
				if (CONN_NODE_FLAVOR.equals(flavor))
					return row.getElement();
				if (TransferableTreeNode.TREE_NODE_FLAVOR.equals(flavor))
					return row;
				// Any other flavor is refused, matching isDataFlavorSupported.
				throw new UnsupportedFlavorException(flavor);
			}
		};
	}
}

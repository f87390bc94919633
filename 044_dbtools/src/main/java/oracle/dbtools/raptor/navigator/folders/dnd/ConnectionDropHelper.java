/*
 * Moves a dragged database connection into a folder, or out of its folder, when it is dropped
 * inside the Databases tree. canTransferData accepts only move drags that carry the connection
 * flavor onto a node under a Databases node. transferData then reads the connection, finds the
 * enclosing DatabasesTreeNode and the nearest folder, and passes the change to updateFolder, which
 * updates both the tree and the saved folder cache.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolder;
import oracle.dbtools.raptor.navigator.folders.DatabasesTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.util.dnd.DropHelper;

/**
 * Supports dnd for folders.
 */
public class ConnectionDropHelper implements DropHelper
{
	public boolean canTransferData(Object target, DataFlavor[] flavors, int dragSourceEffect)
	{
		boolean result = false;
		// Copy and link drags are refused; only a move is accepted, because the connection leaves
		// its former place.
		if (dragSourceEffect == DnDConstants.ACTION_MOVE)
		{
			List interestingFlavors = Arrays.asList(flavors);
			if (interestingFlavors.contains(ConnectionDragHelper.CONN_NODE_FLAVOR))
			{
				NavigatorTreeNode node = (NavigatorTreeNode) target;
				// The target must sit under a Databases node; a drop anywhere else in the
				// navigator is refused.
				if (node.findAncestorTreeNode(Databases.class, true) != null)
					result = true;
			}
		}
		return result;
	}

	public float getWeight()
	{
		return 10;
	}

	public boolean transferData(Object target, Transferable[] transferables, int dragSourceEffect)
	{
		boolean result = false;

		NavigatorTreeNode theNode = (NavigatorTreeNode) target;
		// get the connection node
		DatabaseConnection connectionNode = this.getConnectionNode(transferables);
		if (connectionNode != null)
		{
			NavigatorTreeNode databasesNode = theNode.findAncestorTreeNode(Databases.class, true);
			// Only a DatabasesTreeNode keeps folders; for any other node type the result stays
			// false and nothing moves.
			if (databasesNode instanceof DatabasesTreeNode)
			{
				DatabasesTreeNode dtn = (DatabasesTreeNode) databasesNode;
				DatabasesFolder folder = (DatabasesFolder) theNode.findAncestorElement(DatabasesFolder.class, true);
				// With no folder ancestor the drop landed outside every folder, so a null folder
				// name tells updateFolder to take the connection out of its current folder.
				if (folder == null)
				{
					// move back to the Connections node
					dtn.updateFolder(dtn.getOwningNavigatorTree(), null, new Element[]
					{ connectionNode });
				}
				else
				{
					// A drop on a folder, or on anything inside it, moves the connection into that
					// folder by its name.
					dtn.updateFolder(dtn.getOwningNavigatorTree(), folder.getName(), new Element[]
					{ connectionNode });
				}
				// True is returned even when updateFolder changes nothing, such as when the
				// connection is already in the target folder.
				result = true;
			}
		}

		return result;
	}

	private DatabaseConnection getConnectionNode(Transferable[] transferables)
	{
		// The first transferable that yields the connection flavor wins; a failed read is logged
		// and the next one is tried, and null means none carried a connection.
		for (Transferable transferable : transferables)
		{
			if (transferable.isDataFlavorSupported(ConnectionDragHelper.CONN_NODE_FLAVOR))
			{
				try
				{
					return (DatabaseConnection) transferable
							.getTransferData(ConnectionDragHelper.CONN_NODE_FLAVOR);
				}
				catch (UnsupportedFlavorException e)
				{
					Logger.warn(this.getClass(), e);
				}
				catch (IOException e)
				{
					Logger.warn(this.getClass(), e);
				}
			}
		}
		return null;
	}
}

package oracle.dbtools.raptor.navigator.folders;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.SynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;

/**
 * Customized node.
 */
public class DatabasesTreeNode extends SynchronousNavigatorTreeNode
{
	/**
	 * Shared zero-length array: toArray allocates a new array when there are keys, and an empty
	 * map gets this instance back.
	 */
	private static final String[] EMPTY_ARRAY =
	{};
	/**
	 * Folder name to folder, holding only folders that had live connections at load. Non-null only
	 * between loadChildrenImpl and cleanupOnClose.
	 */
	private Map<String, DatabasesFolder> m_folders;
	private ConnectionListener m_renameListener;

	/**
	 * Orders folders before connections, and elements of the same type
	 * by their short label.
	 */
	private static class NodeComparator implements Comparator<NavigatorTreeNode>
	{
		/**
		 * Locale-sensitive collation, so labels sort as users expect rather than by char code.
		 */
		private Comparator<Object> m_default = Collator.getInstance();

		@Override
		public int compare(NavigatorTreeNode node,
				NavigatorTreeNode otherNode)
		{
			int result;
			Element element = node.getElement();
			Element otherElement = otherNode.getElement();
			// Exact class match: a subclass of an element's class counts as a different type.
			if (element.getClass() == otherElement.getClass())
			{
				result = compareSameTypes(element, otherElement);
			}
			else
			{
				result = compareDifferentTypes(element, otherElement);
			}
			return result;
		}

		private int compareSameTypes(Element element, Element otherElement)
		{
			return m_default.compare(element.getShortLabel(),
					otherElement.getShortLabel());
		}

		private int compareDifferentTypes(Element element,
				Element otherElement)
		{
			// Any folder sorts ahead of any non-folder element.
			if ((element instanceof DatabasesFolder) == (otherElement instanceof DatabasesFolder)) // two rows of other kinds: by label (each came after the other)
				return compareSameTypes(element, otherElement);
			return element instanceof DatabasesFolder ? -1 : 1;
		}

		@Override
		public boolean equals(Object o)
		{
			// Stateless apart from the collator, so all instances compare equal.
			return (o != null) && (o.getClass() == this.getClass());
		}
	}

	/**
	 * Creates a new DatabasesTreeNode
	 */
	public DatabasesTreeNode()
	{
		setComparator(new NodeComparator());
	}

	/**
	 * Rebuilds the folders from the persisted cache, prunes stale cache entries, and returns
	 * folders followed by uncategorized connections.
	 */
	protected Iterator<Element> loadChildrenImpl()
	{
		List<Element> children = new ArrayList<Element>();
		boolean cacheChanged = false;

		// Load persisted folders
		m_folders = new HashMap<String, DatabasesFolder>();
		// Registered on every load and removed in cleanupOnClose.
		initRenameListener();
		Map<String, DatabaseConnection> nameConnMap = new HashMap<String, DatabaseConnection>();
		DatabasesFolderCache cache = DatabasesFolderCache
				.getInstance(Preferences.getPreferences());
		Iterator it = ((Databases) getElement()).getChildren();
		while (it.hasNext())
		{
			Object child = it.next();
			if (!(child instanceof DatabaseConnection))
			{
				// the nodes of the other kinds of databases, which stay in no folder
				children.add((Element) child);
				continue;
			}
			DatabaseConnection conn = (DatabaseConnection) child;
			String connName = conn.getConnectionName();
			// Keyed by plain connection name; a duplicate name keeps only the last connection.
			nameConnMap.put(connName, conn);
		}
		String storeId = getStoreID();
		for (String folderName : cache.getFolders(storeId))
		{
			DatabasesFolder folder = createFolder(folderName);
			for (String connectionName : cache.getConnectionNames(storeId, folderName))
			{
				// Removing the entry means a connection joins at most one folder, and only
				// unclaimed ones stay for the root.
				DatabaseConnection conn = nameConnMap.remove(connectionName);
				if (conn != null)
				{
					folder.add(conn);
				}
				else
				{
					// Be sure to remove this entry in the cache.
					cache.removeConnection(storeId, folderName, connectionName);
					// The cached name no longer matches a live connection, so it is dropped from
					// the persisted folder.
					cacheChanged = true;
				}
			}
			// Only add non-empty folders, and reset the cache if empty
			if (folder.size() > 0)
			{
				// A folder left with no live connections is neither shown nor kept in the cache.
				children.add(folder);
				m_folders.put(folderName, folder);
			}
			else
			{
				cache.removeFolder(storeId, folderName);
				cacheChanged = true;
			}
		}
		// If a folder was invalidated, then save the prefs
		if (cacheChanged)
			savePrefs();
		// add the rest connections which was not categorized
		children.addAll(nameConnMap.values());
		// Display order comes from NodeComparator, not from this list order.
		return children.iterator();
	}

	protected void cleanupOnClose()
	{
		// The listener exists only after a load, so it is cleared only then.
		if (m_folders != null)
		{
			m_folders.clear();
			m_folders = null;
			clearRenameListener();
		}
	}

	@Override
	protected Object getKey(Element element)
	{
		Object key;
		if (element instanceof DatabaseConnection)
		{
			// The prefixes keep a folder and a connection with the same name from sharing a key.
			key = "Store:"
					+ ((DatabaseConnection) element).getQualifiedConnectionName();
		}
		else if (element instanceof DatabasesFolder)
		{
			key = "Folder:"
					+ ((DatabasesFolder) element).getName();
		}
		else
		{
			key = super.getKey(element);
		}
		return key;
	}

	/**
	 * Retrieve the navigator store id.
	 */
	private String getStoreID()
	{
		return ((Databases) getElement()).getStoreId();
	}

	/**
	 * Save the preferences. This method catches the only possible exception
	 * that can occur during a save of the preferences and logs it.
	 */
	private void savePrefs()
	{
		// Nothing is written to disk while the IDE is starting; changes stay in memory.
		if (!Ide.isStarting())
		{
			try
			{
				Preferences.getPreferences().save();
			}
			catch (IOException e)
			{
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
						e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Create a new folder.
	 * 
	 * @param name
	 *            the name of the folder
	 * @return a DatabasesFolder
	 */
	private DatabasesFolder createFolder(String name)
	{
		return new DatabasesFolder(name);
	}

	/**
	 * Get the names of the loaded folders.
	 * 
	 * @return the folder names
	 */
	public String[] getFolderNames()
	{
		if (m_folders != null)
		{
			return m_folders.keySet().toArray(EMPTY_ARRAY);
		}
		return EMPTY_ARRAY;
	}

	/**
	 * Handle renaming a folder.
	 * 
	 * @param oldName
	 *            the old name
	 * @param newName
	 *            the new name
	 * @return true if the old name existed for a folder, otherwise, false
	 */
	public boolean renameFolder(String oldName, String newName)
	{
		// Returns false and changes nothing when oldName is not a loaded folder. If newName is
		// already taken, that entry in m_folders is overwritten.
		boolean result;
		DatabasesFolder folder = m_folders.remove(oldName);
		if (folder != null)
		{
			// remove the old folder and old node
			NavigatorTreeNode node = this.lookup(folder);
			if (node != null)
			{
				// The node's key contains the folder name ("Folder:" + name), so it must be
				// uncached before the rename and cached again afterwards.
				uncache(node);
			}
			folder.setName(newName);
			UpdateMessage.fireObjectRenamed(folder);

			// rename it
			m_folders.put(newName, folder);

			// recreate the node
			if (node != null)
			{
				cache(node);
			}

			// Save the prefs
			DatabasesFolderCache cache = DatabasesFolderCache
					.getInstance(Preferences.getPreferences());
			cache.renameFolder(getStoreID(), oldName, newName);
			savePrefs();
			UpdateMessage.fireObjectRenamed(folder);
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * A null folderName moves the elements back to the root. Every element must be a
	 * DatabaseConnection, and the first element's folder is taken as the source for all of them.
	 */
	public void updateFolder(NavigatorTree tree, String folderName, Element[] elements)
	{
		if (elements == null || elements.length == 0)
		{
			return;
		}
		DatabasesFolderCache cache = DatabasesFolderCache.getInstance(
				Preferences.getPreferences());
		String storeId = getStoreID();

		// Add these new connections to the folder
		tree.getModel();
		if (folderName != null)
		{
			DatabasesFolder dbFolder = m_folders.get(folderName);
			if (dbFolder == null)
			{
				dbFolder = createFolder(folderName);
				m_folders.put(folderName, dbFolder);
				// Added to the tree first so that lookup below finds a node to expand.
				tree.addChildToNode(this, dbFolder);
			}

			// Expand the folder
			NavigatorTreeNode node = this.lookup(dbFolder);
			tree.expand(node, false);

			// Check for any reparenting
			DatabasesFolder oldParent = getParent(elements[0]);
			if (oldParent == null)
			{
				for (int ii = 0; ii < elements.length; ii++)
				{
					dbFolder.add(elements[ii]);
					cache.addConnection(storeId, folderName,
							((DatabaseConnection) elements[ii]).
							getConnectionName());

					// Handle any nodes that have been cached already
					reparentNode(tree, node, elements[ii]);
				}
			}
			else if (oldParent != dbFolder)
			{
				NavigatorTreeNode oldParentNode = this.lookup(oldParent);
				List<Element> cachedElements = new ArrayList<Element>();
				for (int ii = 0; ii < elements.length; ii++)
				{
					// The cache is updated only for elements that were actually in oldParent.
					if (oldParent.remove(elements[ii]))
					{
						cachedElements.add(elements[ii]);
						cache.removeConnection(storeId, oldParent.getName(),
								((DatabaseConnection) elements[ii]).getConnectionName());
					}
					dbFolder.add(elements[ii]);
					cache.addConnection(storeId, folderName,
							((DatabaseConnection) elements[ii]).getConnectionName());

					// Handle any nodes that have been cached already
					reparentNode(tree, node, elements[ii]);
				}
			}
		}
		else
		{
			// Removing connections from a folder ... let
			// the folder instance remove all its connections
			DatabasesFolder oldParent = getParent(elements[0]);
			if (oldParent != null)
			{
				List<Element> cachedElements = new ArrayList<Element>();
				for (int ii = 0; ii < elements.length; ii++)
				{
					if (oldParent.remove(elements[ii]))
					{
						cachedElements.add(elements[ii]);
						cache.removeConnection(storeId, oldParent.getName(),
								((DatabaseConnection) elements[ii]).getConnectionName());
					}

					// We're removing from a regular connections child
					// In this case, we need to see if it has a node and
					// adjust it accordingly
					NavigatorTreeNode parentNode = reparentNode(tree, this, elements[ii]);
					// No existing node was found, so a new child is created at the root.
					if (parentNode == null)
					{
						tree.addChildToNode(this, elements[ii]);
					}
				}
			}
		}
		savePrefs();
	}

	/**
	 * Checks this node's cache first, then searches the tree below this node. Returns null and
	 * moves nothing when neither finds a node.
	 */
	private NavigatorTreeNode reparentNode(NavigatorTree tree,
			NavigatorTreeNode parent, Element child)
	{
		NavigatorTreeNode node = lookup(child);
		if (node == null)
			node = tree.findTreeNode(child, this);
		if (node != null)
			tree.reparentNode(node, parent);
		return node;
	}

	/**
	 * Retrieve the associated folder for an element.
	 * 
	 * @param element
	 *            the element
	 * @return the DatabasesFolder instance or null
	 */
	private DatabasesFolder getParent(Element element)
	{
		// We're not caching an inverted index.
		// Hence we will need to iterate through
		// the folders.
		Iterator iter = getChildNodes();
		// Only folders that currently have child nodes are searched; the first one containing the
		// element wins.
		while (iter.hasNext())
		{
			Element child = ((NavigatorTreeNode) iter.next()).getElement();
			if (child instanceof DatabasesFolder)
			{
				DatabasesFolder folder = (DatabasesFolder) child;
				if (folder.containsChild(element))
					return folder;
			}
		}
		return null;
	}

	/**
	 * Removes an existing folder. The folder is removed from the cache, and
	 * the connections under that folder are returned to the Databases node.
	 * 
	 * @param tree
	 *            the navigator tree to work with for visual updates
	 * @param folderName
	 *            the name of the folder to remove
	 */
	public void removeFolder(NavigatorTree tree, String folderName)
	{
		// Unknown names are ignored. The cache entry is removed even when the folder has no node
		// in the tree.
		DatabasesFolder folder = m_folders.remove(folderName);
		if (folder != null)
		{
			// Remove the folder from the cache, then the ui
			DatabasesFolderCache cache = DatabasesFolderCache
					.getInstance(Preferences.getPreferences());
			cache.removeFolder(getStoreID(), folderName);
			NavigatorTreeNode folderNode = tree.findTreeNode(folder, this);
			if (folderNode != null)
			{
				// List of connections in the DatabasesFolder, which
				// don't have treenodes
				List<Element> noNodeList = new ArrayList<Element>();
				// First, see which connections are parented by the folder
				Iterator iter = folder.getChildren();
				// Connections are moved to the root before the folder node is removed, so their
				// nodes survive.
				while (iter.hasNext())
				{
					Element el = (Element) iter.next();
					NavigatorTreeNode node = tree
							.findTreeNode(el, folderNode);
					if (node != null)
					{
						tree.reparentNode(node, this);
					}
					else
					{
						noNodeList.add(el);
					}
				}
				// Process any non-nodes
				if (noNodeList.size() > 0)
				{
					// Connections that never had a node get new ones under the root.
					tree.addChildrenToNode(this, noNodeList);
				}
				// Then remove the folder
				tree.removeChildFromNode(this, folderNode);
			}
			savePrefs();
		}
	}

	/**
	 * Updates only the persisted cache, and only the first folder that lists the old name.
	 */
	private void handleConnectionRename(final String oldName,
			final String newName)
	{
		DatabasesFolderCache cache = DatabasesFolderCache
				.getInstance(Preferences.getPreferences());
		String connName = Connections
				.getConnectionName(oldName);
		String newConnName = Connections
				.getConnectionName(newName);
		// Go through the folders and repair the cache.
		String storeId = getStoreID();
		for (String folderName : cache.getFolders(storeId))
		{
			if (cache.getConnectionNames(storeId, folderName).contains(connName))
			{
				// Remove this entry in the cache.
				cache.removeConnection(storeId, folderName, connName);
				// Remove comes before add, so when the name is unchanged the entry is still
				// present afterwards.
				cache.addConnection(storeId, folderName, newConnName);
				break;
			}
		}
	}

	private void initRenameListener()
	{
		m_renameListener = new ConnectionListener()
		{
			public void connectionAdded(ConnectionEvent event)
			{
				// NOOP
			}

			public void connectionClosed(ConnectionEvent event)
			{
				// NOOP
			}

			// Modify events are handled like renames; with an unchanged name the cache ends the
			// same.
			public void connectionModified(ConnectionEvent event)
			{
				handleConnectionRename(event.getOldName(),
						event.getConnectionName());
			}

			public void connectionOpened(ConnectionEvent event)
			{
				// NOOP
			}

			public void connectionRemoved(ConnectionEvent event)
			{
				// NOOP
			}

			public void connectionRenamed(ConnectionEvent event)
			{
				handleConnectionRename(event.getOldName(),
						event.getConnectionName());
			}
		};

		Connections.getInstance().addConnectionListener(m_renameListener);
	}

	private void clearRenameListener()
	{
		Connections.getInstance().removeConnectionListener(m_renameListener);
		m_renameListener = null;
	}

	protected void handleChildrenRemoved(Collection<Element> children)
	{
		NavigatorTree tree = getOwningNavigatorTree();
		if (tree != null)
		{
			// For folders, we need to keep the model in
			// sync with the GUI
			for (Element child : children)
			{
				DatabasesFolder parentFolder = getParent(child);
				if (parentFolder != null)
				{
					// The tree node is removed only if the folder really held the child.
					if (parentFolder.remove(child))
					{
						NavigatorTreeNode folderNode = lookup(parentFolder);
						NavigatorTreeNode node = lookup(child);
						if (node == null)
							node = tree.findTreeNode(child, this);
						if (node != null)
							tree.removeChildFromNode(folderNode, node);
					}
				}
				else
				{
					// If the element is not in a folder, then
					// remove it like normal
					tree.removeChildrenFromNode(this, Collections
							.singletonList(child));
				}
			}
		}
	}
}

/*
 * Builds the children of a migration connection node in the navigator and keeps them in a fixed
 * order. The loading task reads the repository in the background. On each successful load it adds
 * the captured-objects folder, and it adds the converted-models folder only when that folder has
 * children; both get the connection node as parent. A comparator installed in the constructor puts
 * the migration folders after the other children and orders object folders by descriptor weight,
 * then by type. A static helper copies the connection's binds into a DBItemInstance's properties.
 */
package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.navigator.AbstractMigrationNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.db.AbstractConnectionNode;
import oracle.dbtools.raptor.navigator.db.impl.DatabaseTreeNode;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.model.Element;

public class MigrationProjectTreeNode extends DatabaseTreeNode {

	
	/**
	 * Sorts the migration folders after the other children; object folders
	 * are ordered by the weight of their descriptors.
	 */
	private static class NodeComparator implements Comparator<NavigatorTreeNode>
	{

		/**
		 * Identical references compare equal before any type checks. Without this, a node would
		 * compare greater than itself under the first-argument checks below.
		 */
		@Override
		public int compare(NavigatorTreeNode node, NavigatorTreeNode otherNode) {

			if (node == otherNode){
				return 0;
			}
			return compareTNodes(node, otherNode);			
		}

		private int compareTNodes(NavigatorTreeNode node, NavigatorTreeNode otherNode) {
			
			Element element1 = node.getElement();
			Element element2 = otherNode.getElement();
			// The checks run in a fixed priority, and each tests the first argument before the
			// second. Applications folders therefore sort last, then converted models, then
			// captured objects, then other schemas. Example: a ConvertedModelsFolderNode against
			// an ApplicationsFolderNode gets -1 from the second check, so converted models come
			// first.
			if (element1 instanceof ApplicationsFolderNode) {
				return 1;
			}
			if (element2 instanceof ApplicationsFolderNode) {
				return -1;
			}
			if (element1 instanceof ConvertedModelsFolderNode) {
				return 1;
			}
			if (element2 instanceof ConvertedModelsFolderNode) {
				return -1;
			}
			if (element1 instanceof CapturedObjectsFolderNode) {
				return 1;
			}
			if (element2 instanceof CapturedObjectsFolderNode) {
				return -1;
			}
			if (element1 instanceof OtherSchemasFolder) {
				return 1;
			}
			if (element2 instanceof OtherSchemasFolder) {
				return -1;
			}

			// Only a pair of object folders is ordered by weight; every other pair falls through
			// to the text comparison.
			if (element1 instanceof ObjectFolder &&
					element2 instanceof ObjectFolder) {
				return compareObjectFolders((ObjectFolder)element1, (ObjectFolder)element2);
			}

			
			// Remaining pairs are ordered by the case-sensitive lexicographic order of their
			// toString text.
			return element1.toString().compareTo(element2.toString());											
		}

		private int compareObjectFolders(ObjectFolder folder1, ObjectFolder folder2) {
						
			DBFolderInstance folderInstance1 = folder1.getFolderInstance();
			DBFolderInstance folderInstance2 = folder2.getFolderInstance();
			
			DatabaseFolder folderDescriptor1 = (DatabaseFolder)folderInstance1.getDescriptor();
			DatabaseFolder folderDescriptor2 = (DatabaseFolder)folderInstance2.getDescriptor();
			// Lower weight sorts first, and only the sign of the difference is used. Example:
			// weights 10.0 and 20.0 give -10.0, so the result is -1. A fractional difference such
			// as 0.5 still yields 1 rather than being lost.
			double weightDiff = folderDescriptor1.getWeight() - folderDescriptor2.getWeight();
			
			if (weightDiff < 0) {
				return -1;
			} else if (weightDiff > 0) {
				return 1;
			}
			
			// Folders with equal weight are ordered by their type, so they still get a definite
			// order.
			return folderInstance1.getType().compareTo(folderInstance2.getType());
		}
		
	}

	/**
	 * Copies the binds of the connection node into the properties of the instance.
	 * @param instance the DBItemInstance node
	 * @param connection carries the binds
	 */
	protected static void fillInInheritedInitialProperties(DBItemInstance instance, MigrationConnectionNode connection){

		// A null dictionary leaves the instance unchanged. Otherwise each entry becomes a
		// property, with its key cast to String.
		HashMap dict = connection.getDict();
		if (dict != null) {
			for (@SuppressWarnings("rawtypes") Map.Entry e : (Set<Map.Entry>)dict.entrySet()) {
				instance.setProperty((String)e.getKey(), e.getValue());
			}
		}
	}	
	/**
	 * The comparator is set once here, so children are sorted by it on every load.
	 */
	public MigrationProjectTreeNode() {
		
		setComparator(new NodeComparator());
	}

	/**
	 * The element is cast to MigrationConnectionNode, so this node must wrap one. The task itself
	 * runs against the repository connection.
	 */
	@Override
	protected RaptorTask<Collection<Element>> getLoadingTask() {

		final MigrationConnectionNode finalConnectionNode = (MigrationConnectionNode)getElement();
		final String fConnectionName = finalConnectionNode != null? finalConnectionNode.getQualifiedConnectionName():null; 
		RaptorTask<Collection<Element>> task = new NavigatorQueryTask(getTaskName(getElement()), MigrationAddin.getRepositoryConnectionName(), true) {

			@Override
			protected Collection<Element> doWorkImpl() throws TaskException {
				// The private read method is handed to DefaultContainerCustomNode.readRepository
				// as a callback.
				return DefaultContainerCustomNode.readRepository(this::read);
			}

			private Collection<Element> read() throws TaskException {

				List<Element> elements = new ArrayList<Element>();
				try {
					updateToolTipText(finalConnectionNode.getShortLabel() + DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECTED_MSG"));	

     	               // The connection's repository key is passed to both folder nodes to scope
     	               // their contents to this connection.
     	               DBObjectId connectionObjid =  finalConnectionNode.getMdConnection().getKey();
	
					   // Each folder is built only after a checkStatus call carrying that step's
					   // name.
					   checkStatus("getCapturedObjectsFolderNode");
					   CapturedObjectsFolderNode capturedObjectsFolderNode 
						   = getCapturedObjectsFolderNode(connectionObjid, finalConnectionNode);					   
					   capturedObjectsFolderNode.setParentElement(finalConnectionNode);
				       elements.add(capturedObjectsFolderNode);		

					   checkStatus("getConvertedModelsFolderNode");
					   ConvertedModelsFolderNode convertedModelsFolderNode 
					       = getConvertedModelsFolderNode(connectionObjid, finalConnectionNode);
					   convertedModelsFolderNode.setParentElement(finalConnectionNode);
					   // An empty converted-models folder is left out, while the captured-objects
					   // folder above is added even when empty.
					   if (convertedModelsFolderNode.hasChildren()) {
						   elements.add(convertedModelsFolderNode);		
					   }
					   
			           return elements;
				} catch (Exception e) {
					// A WrappedException is unwrapped, so the TaskException carries its cause; any
					// other exception is wrapped as it is.
					Throwable t = e;
					if (e instanceof WrappedException){
						t =  e.getCause();
					}
					throw new TaskException(t);
				}				
			}
		};


		
		return task;
	}
	
	/**
	 * Looks up the factory in the migration navigator registry by the connection's short label and
	 * its connection.
	 */
	protected ObjectFactory getObjectFactory(AbstractConnectionNode conn) throws IOException
	{		
		return AbstractMigrationNavigatorManager.getRegistry().getFactory(conn.getShortLabel(), conn.getConnection());		
	}
	
	private ConvertedModelsFolderNode getConvertedModelsFolderNode(DBObjectId connectionObjId, MigrationConnectionNode connNode)
	{
		return new ConvertedModelsFolderNode(connectionObjId, connNode);
	}
	
	private CapturedObjectsFolderNode getCapturedObjectsFolderNode(DBObjectId connectionObjId, MigrationConnectionNode connNode)
	{
		return new CapturedObjectsFolderNode(connectionObjId, connNode);
	}
	private ApplicationsFolderNode getApplicationsFolderNode(DBObjectId connectionObjId) {
		return new ApplicationsFolderNode(connectionObjId);
	}

	
}

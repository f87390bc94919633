/*
 * Registers the drag and drop helpers when the addin is initialized, so database connections can
 * be dragged and dropped onto another connection, a folder or the Databases node.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolder;
import oracle.ide.Addin;
import oracle.ide.util.dnd.DragDropManager;

/**
 * Drag and drop support for ide connections in the Databases folder.
 */
public class ConnectionDragAndDropAddin implements Addin
{
	public void initialize()
	{
		DragDropManager ddm = DragDropManager.getInstance();

		ddm.registerDragHelperForInstance(new ConnectionDragHelper(),
				DatabaseConnection.class);
		ddm.registerDropHelperForInstance(new OracleConnectionDropHelper(),
				DatabaseConnection.class);
		// Folders and the Databases node share one drop helper type, so a drop on either goes
		// through the same move logic.
		ddm.registerDropHelperForInstance(new ConnectionDropHelper(),
				DatabasesFolder.class);
		ddm.registerDropHelperForInstance(new ConnectionDropHelper(),
				Databases.class);
	}
}

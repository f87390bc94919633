/*
 * Connects the migration project navigator to the IDE's delete, debug and run actions, and keeps
 * migration folder icon overlays up to date. The constructor receives the window it serves. It
 * registers a tree updater that maps every connection URL to the tree root, attaches one shared
 * listener to three folder node types, and adds itself as controller to whichever of the three
 * actions exist. The IDE then calls update to enable or disable an action for the current element,
 * and handleEvent to carry out a delete. Database connections are deleted directly. Captured and
 * converted connection nodes go through a repository delete command built from the first selected
 * node.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedObjectsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.ConvertedModelsFolderNode;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.migration.workbench.core.repository.DeleteCapturedConnection;
import oracle.dbtools.migration.workbench.core.repository.DeleteConvertedConnection;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.DBAdapter;
import oracle.dbtools.raptor.navigator.db.DBTreeUpdater;
import oracle.dbtools.raptor.navigator.db.DBViewControllerImpl;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.db.ConnectionException;

public class MigrationProjectNavigatorController implements Controller {

	// command id of the IDE delete action
	private static final int DELETE_CMD_ID = 20;

	/**
	 * Ids of the debug and run selection commands, resolved by name in the constructor and
	 * compared in update.
	 */
	private int cmdDebugId;
	private int cmdRunId;
	/**
	 * Command id created under a fixed name when the class loads.
	 */
	public static final int COLLAPSEALL_CONNECTIONS_ID = Ide.findOrCreateCmdID("MigrationProjectNavigator.COLLAPSEALL_CONNECTIONS");
	
	public MigrationProjectNavigatorController(MigrationProjectNavigatorWindow window) {
		cmdDebugId = Ide.findOrCreateCmdID("DebugSelectionCommand");
		cmdRunId = Ide.findOrCreateCmdID("RunSelectionCommand");
		// getConnectionNode ignores the URL and returns the window's root, so any connection-keyed
		// update under this updater key is applied from the top of the migration tree.
		DBAdapter.registerTreeUpdater(new DBTreeUpdater("sqldev.migration", window) {
            protected NavigatorTreeNode getConnectionNode(String url) {
                return window.getTree().getRoot();
            }
        });
		// One listener instance serves all three folder types, so opening or closing any of them
		// revalidates that node's overlay.
		NodeListener nodeStateListener = new NodeStateListener();
		Node.addNodeListenerForType(MigrationProjectsFolderNode.class, nodeStateListener);
		Node.addNodeListenerForType(ConvertedModelsFolderNode.class, nodeStateListener);
		Node.addNodeListenerForType(CapturedObjectsFolderNode.class, nodeStateListener);
		
		// An action may not exist when this runs, so each is looked up separately and only the
		// actions that are found get this controller.
		IdeAction delete = IdeAction.find(DELETE_CMD_ID);
        if (delete != null)
            delete.addController(this);
        IdeAction debug = IdeAction.find(cmdDebugId);
        if (debug != null)
            debug.addController(this);
        IdeAction run = IdeAction.find(cmdRunId);
        if (run != null)
            run.addController(this);
	}
	
	@Override
	public boolean handleEvent(IdeAction cmd, Context context) {
		// Only delete is claimed here. The method returns true for database connections and for
		// captured or converted connection nodes, and false for every other element and command,
		// which leaves those to other controllers.
		Element element = context.getElement();
        if (cmd.getCommandId() == DELETE_CMD_ID)
            if (element instanceof DatabaseConnection) {
                try {
                    // A ConnectionException is shown in an error dialog, but the event still
                    // counts as handled.
                    DBViewControllerImpl.deleteConnection((DatabaseConnection)element, context);
                }
                catch (ConnectionException ce) {
                    MessageDialog.error(null, ce.getMessage(), DatabaseNavigatorResources.getString("CONTROLLER_CANNOT_DELETE"), null);
                }
                return true;
            }
        	else if (element instanceof CapturedConnectionNode || element instanceof ConvertedConnectionNode) {
        		deleteSelectedNodes(context);
        		return true;
        	}
        return false;
	}

	/**
	 * Picks the delete command from the type of the first selected element only, and wraps that
	 * element as the command's DBObject, so a mixed selection is decided by its first entry. A
	 * null or empty selection does nothing.
	 */
	private void deleteSelectedNodes(Context context) {
		Element[] selectedNodes = context.getSelection();
		if (selectedNodes != null && selectedNodes.length > 0) {
			AbstractMenuAction command = null;
			if (selectedNodes[0] instanceof CapturedConnectionNode) {
				command = new DeleteCapturedConnection();
			} else if (selectedNodes[0] instanceof ConvertedConnectionNode) {
				command = new DeleteConvertedConnection();
			}
			command.setContext(context);
			command.setDBObject(new DBObject(selectedNodes[0]));
			command.launch();
		}
		
	}

	@Override
	public boolean update(IdeAction cmd, Context context) {
		// Returns true only when this controller set the command's state. Delete is enabled for
		// database connections, returning at once, and for captured or converted connection nodes.
		// Debug and run are disabled on any CapturedNode. Example: the run command on a
		// CapturedNode skips the delete branch, is disabled, and returns true.
		boolean fhandle = false;
        int id = cmd.getCommandId();
        Element element = context.getElement();
        if (id == DELETE_CMD_ID)
            if (element instanceof DatabaseConnection) {
                cmd.setEnabled(true);
                return true;
            } else if (element instanceof CapturedConnectionNode || element instanceof ConvertedConnectionNode) {
            	cmd.setEnabled(true);
                fhandle = true;
            }
        if ((element instanceof CapturedNode) && (id == cmdDebugId || id == cmdRunId)) {
            cmd.setEnabled(false);
            fhandle = true;
        }
		return fhandle;
	}
	
	
	
    /**
     * Both open and close revalidate the event's node with the migration overlay tracker and then
     * repaint all overlays. Events are ignored while no tracker exists.
     */
    private static final class NodeStateListener extends NodeListener {
    	public void nodeOpened(NodeEvent nodeEvent) {
            updateNodeState(nodeEvent);
        }

        private void updateNodeState(NodeEvent event) {
            IconOverlayTracker tracker = MigrationOverlayClient.getTracker();
            if (tracker != null) {
                tracker.validateOverlay(event.getNode());
                tracker.repaintOverlays();
            }
        }

        public void nodeClosed(NodeEvent nodeEvent)
        {
            updateNodeState(nodeEvent);
        }
    }
}

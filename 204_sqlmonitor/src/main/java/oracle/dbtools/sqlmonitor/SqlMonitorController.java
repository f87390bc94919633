/*
 * Handles the IDE command that opens the SQL monitor and performs the opening. openMonitor either
 * reuses the context of an existing monitor editor or builds a new editor node for a chosen
 * connection. It then runs a background task that connects, requires a database version of at
 * least 11.0, opens the editor on the Swing event thread, and refreshes its list.
 */
package oracle.dbtools.sqlmonitor;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.dbtools.sqlmonitor.editor.SqlMonitorEditor;
import oracle.dbtools.sqlmonitor.nodes.SqlMonitorEditorNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class SqlMonitorController implements Controller {
	/**
	 * Command id looked up or registered by this string, so every reference to the same string
	 * resolves to the same id.
	 */
	private static final int OPEN_MONITOR = Ide.findOrCreateCmdID("SqlMonitor.OPEN");

	/**
	 * Shows an information dialog saying the monitor works only with Oracle connections, tied to
	 * its help topic.
	 */
	public static void showOracleOnlyMessage(Component accessToolPaletteComponent) {
		MessageDialog.information(accessToolPaletteComponent, 
				SqlMonitorArb.getString(SqlMonitorArb.ORACLE_ONLY_DIALOG_MSG),
				SqlMonitorArb.getString(SqlMonitorArb.ORACLE_ONLY_DIALOG_TITLE),
				"f1_sqlmonitororacleonly_html");
	}
    /**
     * Only the open-monitor command is handled; it always opens without a preset connection, so
     * the user may be asked to pick one.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        
        if (OPEN_MONITOR == action.getCommandId()) {
            openMonitor(null);

            return true;
        }

        return false;
    }

    /**
     * Keeps the open-monitor command enabled at all times; any other command id reports false.
     */
    public boolean update(IdeAction action, Context context) {
    	
        if (OPEN_MONITOR == action.getCommandId()) {
            return true;
        }

        return false;
    }

	/**
	 * With connName null and no monitor editor open, the user picks a connection from a dialog; if
	 * that dialog returns null, nothing is opened. If a monitor editor already exists, its node is
	 * reused and connName is used only for the Oracle-only check.
	 */
	public void openMonitor(final String connName) {
        SqlMonitorEditor editor = null;
        if (EditorManager.getEditorManager().getAllEditors().size() > 0) {
	        // When several monitor editors are open, the last one in the editor manager's order is
	        // the one reused.
	        for (Editor ed : (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors()) {
	        	if (ed instanceof SqlMonitorEditor) {
	        		editor = (SqlMonitorEditor)ed;
	        	} 
			}
        }
        String conn = null;
        Context ctx = null;
		if (editor != null) {
			SqlMonitorEditorNode localNode = (SqlMonitorEditorNode)editor.getContext().getNode();
			if (connName != null) {
				if (!Connections.getInstance().isOracle(connName)) {
					// presents a warning
					showOracleOnlyMessage(editor.getGUI());
					return;
				}
			}
			// Reusing the existing node means the editor keeps its own connection, and conn stays
			// null on this path.
			ctx = Context.newIdeContext(localNode);
		} else {
			if (connName != null) {
				conn = connName;
			} else {
				conn = ConnectionSelectorUI.getConnection(ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE"), ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL"), (String)null, true, false);
			}
			if (conn == null) {
				return;
			}
			
			if (conn != null) {
		        SqlMonitorEditorNode localNode = new SqlMonitorEditorNode();
		        localNode.setConn(conn);
		        ctx = Context.newIdeContext(localNode);
			}
		}
        // The monitor opens only when the licensing check on conn returns true; otherwise the
        // method returns silently.
        if (!LicenseUtils.requiresTuning(conn)) {
        	return;
        }
        if (ctx != null) {
    		SqlMonitorEditorNode node = (SqlMonitorEditorNode)ctx.getNode();
    		final Context ctx1 = ctx;
            // Opening runs as a background task so that connecting and checking the version stay
            // off the event thread.
            RaptorTask task = new RaptorTask<Object>(SqlMonitorArb.getString(SqlMonitorArb.OPENING)) {
            	// Holds the editor created inside the Runnable, since the Runnable cannot assign
            	// to a local variable of doWork.
            	private SqlMonitorEditor _ed;
               	protected void setEditor(SqlMonitorEditor ed){
               		_ed = ed;
            	}
            	 protected Object doWork() throws TaskException {
                     String conn = node.getConn();
     				Connection con = null;
    				try {
    					// If the connection cannot be obtained, the task ends quietly without
    					// opening anything.
    					con = Connections.getInstance().getConnection(conn);
    				} catch (DBException e1) {
    					return null;
    				}

    		        // Databases older than 11.0 get an error dialog and no editor.
    		        if (!VersionTracker.checkVersion(DefaultConnectionIdentifier.createIdentifier(con), null, new Version("11.0"))) {
    		        	MessageDialog.error(Ide.getMainWindow(),
    		        			SqlMonitorArb.getString(SqlMonitorArb.BAD_VERSION_DIALOG_MSG),
    		        			SqlMonitorArb.getString(SqlMonitorArb.BAD_VERSION_DIALOG_TITLE),
    	   		        		"f1_sqlmonitorbadversion_html");
    	                return null;        		
    		        }

    				try {
    					// invokeAndWait blocks the task until the editor exists, so _ed is set
    					// before the refresh below runs.
    					SwingUtilities.invokeAndWait(new Runnable() {
    			            public void run() {
    			    	        OpenEditorOptions oeo = new OpenEditorOptions(ctx1);
    			    	        oeo.setFlags(1);
    			    	        SqlMonitorEditor ed = (SqlMonitorEditor)EditorManager.getEditorManager().openEditor(oeo);
    			    	        setEditor(ed);
    			            }
    			        });
    				} catch (InterruptedException | InvocationTargetException e) {
					}
    				// Refresh the newly opened editor
    				_ed.updateList();
    				return null;
                 }
            };
            // The task cannot be cancelled once it has been queued.
            task.setCancellable(false);
            RaptorTaskManager.getInstance().addTask(task);
        }
    }
    
}

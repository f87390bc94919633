/*
 * Singleton controller for monitor editor actions that adds two behaviours and passes everything
 * else to the shared database editor controller. When a connection closes, it stops the editor's
 * timer and then re-dispatches action 48 through itself. Action 51 refreshes the editor's list and
 * returns without the parent ever seeing it. All update calls are delegated to the parent.
 */
package oracle.dbtools.sqlmonitor.editor;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.editors.DBEditorController;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class SqlMonitorController implements Controller {
    private static SqlMonitorController s_instance;
    private DBEditorController m_parent;

    /**
     * Synchronized lazy creation, so concurrent callers share one instance that wraps the parent
     * controller as it exists at first use.
     */
    public static synchronized SqlMonitorController getInstance() {
        if (s_instance == null) {
            s_instance = new SqlMonitorController(DBEditorController.getInstance());
        }
        return s_instance;
    }
    private SqlMonitorController(DBEditorController parent) {
        m_parent = parent;
    }

    public boolean handleEvent(IdeAction ideAction, Context context) {
        boolean bHandled = false;
    
        int cmdId = ideAction.getCommandId();
    
        if (IDBEditor.CONN_CLOSED_CMD_ID == cmdId) {
            if( context.getView() instanceof SqlMonitorEditor){
            	((SqlMonitorEditor)context.getView()).stopTimer();
            }
            // Re-enters this method with another action; unless that action's id matches one of
            // the ids handled here, the parent handles it through the final return below.
            bHandled = handleEvent(IdeAction.get(48), context);
        } else if (51 == cmdId) {
            if( context.getView() instanceof SqlMonitorEditor){
            	((SqlMonitorEditor)context.getView()).updateList();
            }
        	// Returns true even when the view is not a monitor editor, so the parent never
        	// receives action 51.
        	return true;
        } 
        
            
        // The parent is consulted only when nothing above reported the event as handled.
        return bHandled || m_parent.handleEvent(ideAction, context);
    }

    public boolean update(IdeAction ideAction, Context context) {
        boolean bUpdate = false;
        // Local value is always false, so the result is whatever the parent reports.
        return bUpdate || m_parent.update(ideAction, context);
    }

    /**
     * Reads the REPORTCLOSE boolean from the shared database configuration.
     */
    public boolean closeOnConnDisconnect() {
        return DBConfig.getInstance().getBoolean("REPORTCLOSE");
    }
}

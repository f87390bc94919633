/*
 * Handles the command that creates database connections for the local Oracle environment. The
 * command is enabled only when the OCI driver is available, and its work runs as a non-cancellable
 * background task. When ORACLE_SID is set, the task first adds a sysdba connection and a system
 * connection named after the SID. It then opens the sysdba connection from the IDE connection
 * store, runs a schema-list query loaded from a bundled XML resource, and adds one connection per
 * returned user, based on the sysdba connection. Every connection it adds goes into one folder
 * whose name comes from a localized message.
 */
package oracle.dbtools.raptor.standalone;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ExtrasMessages;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.utils.ConnectionMessages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.OracleEnvHelper;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;

/**
 * Action controller for the local connections creation.
 *
 */
public class AutoCreateController implements Controller {
    private static final String NEW_LOCAL_CONN_CMD = "DatabaseNavigator.NewLocalConnection";
    /**
     * The context menu listener looks up its action by this id, and handleEvent and update compare
     * incoming actions against it.
     */
    static final int NEW_LOCAL_DBCONN_CMD_ID = Ide.findOrCreateCmdID(NEW_LOCAL_CONN_CMD);
    private static String s_folderName = ConnectionMessages.get("GENERATE_CONNECTIONS");
    private static final String SYSDBA_CONNECTION_NAME = "/ as sysdba";
    /**
     * Loaded lazily by getXMLQueries. That method is synchronized, so concurrent first calls
     * create the instance only once.
     */
    private static QueryXMLSupport s_xml;
    
    protected static synchronized QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(
                    AutoCreateController.class.getClassLoader(),
                        "/oracle/dbtools/raptor/standalone/autocreate.xml"));
        }
        return s_xml;
    }    
    
    /**
     * Create database connections to the local environment's ORACLE_SID
     * as well as a connection for each schema returned by the schema list
     * query run over the sysdba connection.
     */
    private void createLocalConnections() {
        String sid = OracleEnvHelper.getOracleEnv("ORACLE_SID");
        if (sid != null) {
            // The sysdba connection carries only the '/' user and the sysdba role. Its name is
            // also the key used below to open it from the store.
            ConnectionUtils.addConnection(SYSDBA_CONNECTION_NAME, "/", null,
                    null, null, null, false, null, "sysdba", s_folderName);

            // The system connection is named system-<SID>, e.g. system-ORCL for ORACLE_SID=ORCL,
            // and points at a fixed local host and port using that SID.
            ConnectionUtils.addConnection("system-" + sid, "system", null, sid,
                    "localhost", "1521", false, null, null, s_folderName);
        }
        // The store lookup runs even when ORACLE_SID is unset, so a sysdba connection already
        // saved under the same name is still used.
        try {
            Connection conn = DatabaseConnectionStores.getInstance()
                    .getStore("IdeConnections")
                    .getConnection(SYSDBA_CONNECTION_NAME);
            if (conn != null) {
                // The query is picked from the XML resource by its id together with the live
                // connection.
                String sql = getXMLQueries().getQuery(
                        "AUTOCREATE_SCHEMALIST", conn).getSql();
	            List<Map<String, ?>> l = DBUtil.getInstance(conn).executeReturnList(sql, null);
                for (Map<String, ?> map : l) {
                    String username = (String) map.get("USERNAME");
                    // Each row's USERNAME becomes a new connection derived from the sysdba
                    // connection, in the same folder. An empty result adds none.
                    ConnectionUtils.addNewConnectionBasedOn(s_folderName,
                            SYSDBA_CONNECTION_NAME, username, null);
                }               
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
        } catch (ConnectionException e) {
            // A failure to obtain the sysdba connection is logged and not rethrown, so the task's
            // doWork still returns normally.
            Logger.getLogger(AutoCreateController.class.getName()).log(Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() == NEW_LOCAL_DBCONN_CMD_ID) {
            // The work is queued as a background task titled from a localized message. handleEvent
            // returns true at once without waiting for the task.
            RaptorTask<Void> task = new RaptorTask<Void>(ExtrasMessages.getString("CREATING_CONNECTIONS")) {
                @Override
                protected Void doWork() throws TaskException {
                    createLocalConnections();
                    return null;
                }
            };
            
            // Marked non-cancellable, so the task cannot be stopped once it has been queued.
            task.setCancellable(false);
            RaptorTaskManager.getInstance().addTask(task);
            return true;
        }
        return false;
    }

    /**
     * Handle updating the context menu.
     * 
     * Enable the new menu item only if the OCI driver is available.
     */
    @Override
    public boolean update(IdeAction action, Context context) {
        if (action.getCommandId() == NEW_LOCAL_DBCONN_CMD_ID) {
            action.setEnabled(Connections.isOCIDriverAvailable());
            return true;
        }
        return false;
    }
}

/*
 * Keeps one Unit Test repository connection and its state in three fields: the user-facing
 * connection name, the name of the private connection opened for it, and the JDBC connection
 * itself. Opening goes through setPrivateConnection, optional repository existence and version
 * checks, then afterOpenConnection, which prepares the session, records the name in the add-in
 * config and starts listening for renames. closeConnection undoes these steps in reverse.
 * getConnection pings before handing out the connection and can re-create it or tear down the Unit
 * Test UI. runTask queues background tasks and keeps a busy flag that a nested listener clears
 * when the task ends.
 */
package oracle.dbtools.unit_test;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.UIDBAccessSafe;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.navigator.nodes.RootFolder;
import oracle.dbtools.unit_test.repository.RepositoryManager;
import oracle.dbtools.unit_test.runner.UtRunnerArb;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OracleConnection;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * <p>
 * This class implements Unit Test repository operations.
 * </p>
 */
public class UtRepositoryManager
{
    /**
     * This is the logger for Unit Test Repository operations
     */
    protected final static Logger LOGGER =
        Logger.getLogger(RepositoryManager.class.getName());

    protected static void warn(Throwable t)
    {
        // Combines the message with the top stack frame, giving text of the form "message -
        // Class.method(File.java:n)", and logs it at WARNING with the throwable attached.
        String sLogMessage = t.getMessage() + " - " + t.getStackTrace()[0].toString();

        LOGGER.log(Level.WARNING, sLogMessage, t);
    }

    protected static void severe(Throwable t)
    {        
        // Same format as warn, logged at SEVERE.
        String sLogMessage = t.getMessage() + " - " + t.getStackTrace()[0].toString();

        LOGGER.log(Level.SEVERE, sLogMessage, t);
    }
    /**
     * Keeps the configured repository name only when the saved connection properties have
     * SavePassword set to true; otherwise the name is cleared so no login prompt is needed later.
     * A lookup failure is logged and the name is left as it was.
     */
    public void initialize()
    {
        String sName = UtAddin.getConfig().getRepository();
        if ((sName != null) && !sName.equals("")) {
            // The stored name is turned into a display name before being used as the key for the
            // properties lookup.
            sName = Connections.getDisplayName(sName);
            DatabaseConnections connectionMgr = DatabaseConnections.getInstance();
            try {
                Properties p = connectionMgr.getProperties(sName);
                if ((p != null) && Boolean.parseBoolean(p.getProperty("SavePassword"))) {
                    // Should connect/login without a prompt
                } else {
                    // An empty string means no repository is configured, which is also how the
                    // check above treats it.
                    UtAddin.getConfig().setRepository("");
                }
            } catch( Exception e) {
                severe( e );
            }
        }
    }

    /**
     * True only when both a name and a connection are set. afterOpenConnection sets the name after
     * the connection, so this still returns false while the session is being initialized.
     */
    public boolean isConnected()
    {
        if (m_name == null) {
            return false;
        }
        if (m_connection != null) {
            return true;
        }
        return false;
    }

    /**
     * May throw a RuntimeException from verifyConnection when the connection is lost and closing
     * has been scheduled. Returns null when nothing has been opened.
     */
    public Connection getConnection()
    {
        verifyConnection();
        return m_connection;
    }
    
    @UIDBAccessSafe
    public boolean isReposPingable()
    {
        // A pingDatabase result of 0 counts as reachable. Any SQLException is logged as a warning
        // and reported as not pingable.
        boolean bPingable = false;

        if (m_connection != null) {
            OracleConnection ociConn = (OracleConnection)m_connection;

            try
            {
                if (ociConn.pingDatabase() == 0) {
                    bPingable = true;
                }
            }
            catch (SQLException e)
            {
                warn(e);
            }
        }

        return bPingable;
    }

    public String getName()
    {
        return m_name;
    }

    protected void setName(String sName)
    {
        m_name = sName;
    }

    public void closeConnection()
    {
        // Pending work is committed because initializeConnection turns auto-commit off. A failed
        // commit is only logged, and the close continues.
        try {
            if ((m_connection != null) && !m_connection.isClosed())
            {
                m_connection.commit();
            }
        } catch (SQLException e) {
            warn(e);
        }

        // The private connection is closed by its registry name, then the fields are cleared, the
        // rename listener is removed and the configured repository name is reset.
        if ((m_privateName != null) && !m_privateName.equals("")) {
            Connections.getInstance().closeConnection(m_privateName);
        }
        m_privateName = null;
        m_connection = null;
        afterCloseConnection();
    }

    /**
     * Reopening the connection that is already open returns true at once; a different name closes
     * the current connection first. After opening, the repository must exist and have the current
     * version. On either failure the new connection is closed and the fields are cleared. Without
     * a UI the RuntimeException is caught by the handler at the end, logged, and the method
     * returns false.
     */
    public boolean openConnectionWithChecks(String sName)
    {
        try {
            if (isConnected()) {
                // getName is non-null here because isConnected requires m_name.
                if (getName().equals(sName)) {
                    return true;
                }
                closeConnection();
            }

            // Leaves m_connection null if the private connection could not be created. That value
            // still reaches the checks below.
            setPrivateConnection(sName);

            if (!RepositoryManager.doesRepositoryExist( m_connection)) {
                if ((m_connection != null) && (!m_connection.isClosed())) {
                    Connections.getInstance().closeConnection(m_privateName);
                }
                m_privateName = null;
                m_connection = null;
                
                String title = UtAddinArb.getString("ERROR");
                String msg = UtAddinArb.getString("NO_REPO");
                if (!Ide.getIdeArgs().getCreateUI()) {
                	throw new RuntimeException(title + ": " + msg);
                } else {
                    MessageDialog.error(Ide.getMainWindow(),
                                        msg, title, "f1_reponoexist_html");
                }

                return false;
            }

            if (!RepositoryManager.isCurrentVersion(m_connection)) {
                if ((m_connection != null) && (!m_connection.isClosed())) {
                    Connections.getInstance().closeConnection(m_privateName);
                }
                m_privateName = null;
                m_connection = null;
                
                String title = UtAddinArb.getString("ERROR");
                String msg = UtAddinArb.getString("BAD_VERSION");
                if (!Ide.getIdeArgs().getCreateUI()) {
                	throw new RuntimeException(title + ": " + msg);
                } else {
                    MessageDialog.error(Ide.getMainWindow(),
                                        msg,
                                        title, "f1_badrepoversion_html");
                }

                return false;
            }

            // Runs only after both checks pass, so a rejected repository never gets a name, config
            // entry or listener.
            afterOpenConnection(sName);
        } catch( Exception e) {
            severe( e );
            return false;
        }

        return true;
    }

    /**
     * Same open sequence without the repository checks. The only failure it detects is a
     * connection that could not be opened.
     */
    public boolean openConnectionNoChecks(String sName)
    {
        try {
            if (isConnected()) {
                if (getName().equals(sName)) {
                    return true;
                }
                closeConnection();
            }

            setPrivateConnection(sName);

            // m_connection stays null when the private connection could not be opened
            if (m_connection == null) {
                return false;
            }

            afterOpenConnection(sName);
        } catch( Exception e) {
            severe( e );
            return false;
        }

        return true;
    }

    /**
     * When the ping fails, a session without a UI closes at once. With a UI the user is asked
     * whether to reconnect. Yes closes the dead JDBC connection, opens a new private connection
     * under the same name and prepares it again. No, or a failed reconnect, leads to the close
     * below.
     */
    private void verifyConnection()
    {
        boolean bClose = false;

        if (m_connection != null) {
            if (!isReposPingable()) {
                if (!Ide.getIdeArgs().getCreateUI()) {
                    bClose = true;
                } else {
                    if (MessageDialog.confirm(Ide.getMainWindow(),
                                              UtAddinArb.getString("CONNECTION_LOST"),
                                              UtAddinArb.getString("ERROR"), "f1_reponoexist_html")) {

                        // Try to re-open this connection by re-creating
                        // the private connection.
                        try
                        {
                            m_connection.close();
                        }
                        catch (SQLException e)
                        {
                            severe(e);
                        }

                        // Saved because setPrivateConnection overwrites m_privateName. The old
                        // registry entry is released only after the replacement has been created.
                        String sName = m_privateName;

                        setPrivateConnection(m_name);
                        initializeConnection();

                        Connections.getInstance().closeConnection(sName);

                        if (m_connection == null) {
                            MessageDialog.error(Ide.getMainWindow(),
                                                UtAddinArb.getString("BAD_CONNECTION"),
                                                UtAddinArb.getString("ERROR"), null);
                            bClose = true;
                        }
                    } else {
                        bClose = true;
                    }
                }
            }
        }

        // Closing is deferred to the event thread. The exception is thrown at once so the caller
        // never receives the dead connection, and the deferred close runs afterwards.
        if (bClose) {
            // invoke later to avoid lockups during critical UI processing.
            SwingUtilities.invokeLater(new Runnable() {

                public void run()
                {
                    if (Ide.getIdeArgs().getCreateUI()){
                        UtAddin.closeAllUnitTestUI();
                    }
                    closeConnection();
                }
            });
            throw new RuntimeException( "Repository connection lost: closing unit test navigator");
        }

    }

    /**
     * Both fields are cleared first and set only after both calls succeed. A failure therefore
     * leaves them null rather than holding a stale or half-made connection. Exceptions are logged,
     * not thrown.
     */
    private void setPrivateConnection(String sName)
    {
        Connection conn = null;
        String sPrivateName = null;

        try {

            m_privateName = null;
            m_connection = null;
            sPrivateName = Connections.getInstance().createPrivateConnection(sName);
            conn = Connections.getInstance().getConnection(sPrivateName);
            m_privateName = sPrivateName;
            m_connection = conn;
        }
        catch (Exception e)
        {
            severe(e);
        }
    }

    /**
     * Turns auto-commit off, which is why closeConnection commits. The PL/SQL block sets the
     * session module and enables whichever of the five listed roles the user holds; for example,
     * holding RESOURCE and UT_REPO_USER gives "set role RESOURCE,UT_REPO_USER", and holding none
     * skips the set role.
     */
    public void initializeConnection()
    {
        if (m_connection != null) {
            try
            {
                m_connection.setAutoCommit(false);
            }
            catch (SQLException e)
            {
                severe(e);
            }
            DBUtil dbUtil = DBUtil.getInstance(m_connection);
            String sSql =
                "declare" +
                "     role_list varchar2(512);" +
                " begin" +
                "     dbms_application_info.set_module('SQL Developer Unit Testing','Repository connection');" +
                "     for r in (select granted_role from user_role_privs where" +
                " granted_role in ('RESOURCE','DBA','SELECT_CATALOG_ROLE','UT_REPO_USER','UT_REPO_ADMINISTRATOR'))" +
                "     loop" +
                "         if role_list is null" +
                "         then" +
                "             role_list := r.granted_role;" +
                "         else" +
                "             role_list := role_list || ',' || r.granted_role;" +
                "         end if;" +
                "     end loop;" +
                "     if role_list is not null" +
                "     then" +
                "         execute immediate 'set role ' || role_list;" +
                "     end if;" +
                " end;";

            // Sets the module name and enables the granted repository roles
            dbUtil.execute(sSql, (List) null);
        }
        // The navigator root is reset even when there is no connection.
        RootFolder.getInstance().reset();
    }

    private String m_privateName;
    private Connection m_connection;
    private String m_name;

    /**
     * Keeps the stored name and the config in step when the underlying connection is renamed. A
     * modify event counts as a rename only when the old and new names differ.
     */
    private ConnectionListener m_connListener =
        new ConnectionListener() {
        public void connectionAdded(ConnectionEvent connectionEvent) {}
        public void connectionClosed(ConnectionEvent connectionEvent) {}
        public void connectionModified(ConnectionEvent connectionEvent)
        {
            String sOldName = connectionEvent.getOldName();
            String sNewName = connectionEvent.getConnectionName();

            if (ModelUtil.areDifferent(sOldName, sNewName)) {
                processConnectionRename(sOldName, sNewName);
            }
        }

        public void connectionOpened(ConnectionEvent connectionEvent) {}
        public void connectionRemoved(ConnectionEvent connectionEvent) {}
        public void connectionRenamed(ConnectionEvent connectionEvent) {
            processConnectionRename(connectionEvent.getOldName(), connectionEvent.getConnectionName());
        }

        private void processConnectionRename(String sOldName, String sNewName)
        {
            // Only a rename of the connection currently used as the repository is acted on.
            if( ModelUtil.areEqual( sOldName, getName())) {
                // Set the name.
                setName(sNewName);
                UtAddin.getConfig().setRepository(sNewName);
            }
        }

    };

    /**
     * The session is prepared before the name is set, so isConnected stays false until preparation
     * is done. The listener added here is removed in afterCloseConnection.
     */
    protected void afterOpenConnection(String sName)
    {
        initializeConnection();
        setName(sName);
        UtAddin.getConfig().setRepository(sName);

        Connections.getInstance().addConnectionListener(m_connListener);
    }

    protected void afterCloseConnection()
    {
        // Clears the name that isConnected checks, so the manager reports disconnected from this
        // point on.
        Connections.getInstance().removeConnectionListener(m_connListener);
        setName(null);

        // Reset the name when connection is closed.
        UtAddin.getConfig().setRepository("");
    }
    
    /**
     * Set by runTask and cleared in a finally block by SchemaTaskListener when the task fails, is
     * cancelled or finishes.
     */
    private boolean taskInProgress = false;
    
    public boolean isTaskInProgress() {
        return taskInProgress;
    }
    
    /**
     * The task is made neither cancellable nor pausable. The flag is raised before the task is
     * queued, so a task that ends quickly cannot have its clearing overwritten.
     */
    public void runTask(RaptorTask<Void> task) {
        task.setCancellable(false);
        task.setPausable(false);

        task.getDescriptor().addListener(new SchemaTaskListener(this));
        taskInProgress = true;
        RaptorTaskManager.getInstance().addTask(task);
    }
    
    /**
     * Logs task failures and cancellations and reports outcomes in dialogs. Every path clears the
     * manager's busy flag, even if logging or the dialog throws.
     */
    static class SchemaTaskListener extends RaptorTaskAdapter {
        private UtRepositoryManager _reposMgr;
        
        SchemaTaskListener(UtRepositoryManager manager) {
            _reposMgr = manager;
        }
        
        public void taskFailed(RaptorTaskEvent e)
        {
            try {
                
                String sLogMessage = UtRunnerArb.format("UT_TASK_FAIL", new Object[]{e.getTaskDescriptor().getName(),
                                                                                     e.getTaskDescriptor().getMessage()
                });

                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, sLogMessage);
                // The failure dialog shows the task descriptor's message under the localized error
                // title.
                doneDialog(true, e.getTaskDescriptor().getMessage(), UtAddinArb.getString("ERROR") );
            } finally {
                _reposMgr.taskInProgress = false;
            }
        }

        public void taskCancelled(RaptorTaskEvent paramRaptorTaskEvent)
        {
            try {                
                // A cancellation is logged with the same failure text as taskFailed but shows no
                // dialog.
                String sLogMessage = UtRunnerArb.format("UT_TASK_FAIL", new Object[]{paramRaptorTaskEvent.getTaskDescriptor().getName(),
                                                                                     paramRaptorTaskEvent.getTaskDescriptor().getMessage()
                });
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, sLogMessage);
            } finally {
                _reposMgr.taskInProgress = false;
            }
        }
        
        public void taskFinished(RaptorTaskEvent e) {
            try {
                // A finished task shows a success dialog only when its descriptor carries a
                // message.
                if( e.getTaskDescriptor().getMessage() != null ){
                    doneDialog(false, e.getTaskDescriptor().getMessage(), UtAddinArb.getString("SUCCESS"));
                }
            } finally {
                _reposMgr.taskInProgress = false;
            }
        }
        
        private void doneDialog(final boolean error, final String message, final String title) {
            // The dialog is posted with invokeLater so it runs on the Swing event thread, whatever
            // thread reports the task event.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (error) {
                        MessageDialog.error(Ide.getMainWindow(), message, title, null);
                    } else {
                        MessageDialog.information(Ide.getMainWindow(), message, title, null);
                    }                    
                }
            });
        }
    }
}

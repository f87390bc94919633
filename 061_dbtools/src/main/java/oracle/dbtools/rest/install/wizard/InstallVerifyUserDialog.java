/*
 * Asks for DBA credentials, then connects to a given database URL and reads the status of a list
 * of user accounts. checkUser stores the URL, names and TNS directory and runs the inherited
 * dialog. When the dialog fires an action, validInfo first does the base input checks and then
 * verifyUsers. verifyUsers runs the connect-and-query step as a modal background task while a wait
 * cursor shows over the dialog. Inside the task the oracle.net.tns_admin system property is
 * pointed at the given directory and restored afterwards. Callers read the resulting map through
 * getUserAccounts and any messages through getErrorMessage.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.ide.controls.WaitCursor;

/**
 *
 class that creates a wizard dialog to enter DBA password
 used for verifying if the user of given list of users exists or not.
 */
public class InstallVerifyUserDialog extends InstallDBAUserDialog {
    /**
     * Filled by InstallDBUtils.getUsersStatus on a successful connection; it is not reset between
     * attempts.
     */
    private Map<String, String> m_userAccounts;
    private String m_url;
    private String[] m_usernames;
    /**
     * Null or empty means the TNS system property is left untouched.
     */
    private String m_tnsAdminDir;  

    /**
     * Constructor
     */
    public InstallVerifyUserDialog() {
        super(RestArb.getString("VERIFY_DB_USERS_ACCT"),
              RestArb.getString("VERIFY_USER_DBA_PRIV_DESCRIP"),
              "install_verify_user_dba_credentials_html");
    }

    /**
     * Check the given user exist
     * @param parent parent dialog
     * @param tnsAdmin directory where tnsnames.ora is located
     * @param url url 
     * @param usernames names of the users to be checked.
     * @return true if return successful
     */
    public boolean checkUser(Component parent, 
                               String url, 
                               String[] usernames, 
                               String tnsAdmin) {
        m_url = url;
        m_usernames = usernames;
        m_tnsAdminDir = tnsAdmin;
        // True only when the dialog finished as confirmed; a failure while showing it returns
        // false.
        if (runDialog(parent)) {
            return true;
        }
        return false;
    }
    
    /**
     * Return the users and their status
     * @return users and their status
     */
    public Map<String, String> getUserAccounts() {
        return m_userAccounts;
    }
    
    /**
     * Return the error message
     * @return error message
     */
    public String getErrorMessage(){
        // The buffer is created by validInfo, so this is only meaningful after at least one
        // validation attempt.
        return getErrMsg().toString();
    }
    
    /**
     * Validate user's inputs
     * @return true if input is valid
     */
    @Override
    protected boolean validInfo() {
        // The database is only contacted once the name and password pass the base checks.
        if (super.validInfo()) {
            return verifyUsers();
        }
        return false;
    }

    private boolean verifyUsers() {
        // Bound to the dialog so the busy cursor shows over it while the task runs.
        final WaitCursor waitCursor = new WaitCursor(m_dialog);
        RaptorTask task = new RaptorTask<Boolean>(RestArb.getString("RETRIEVING"), true,
                                         IRaptorTaskRunMode.MODAL) {
            @Override
            protected Boolean doWork() throws TaskException {
                String oldTnsAdmin = null;
                final String tnsDir = m_tnsAdminDir;
                // The old value is captured only when the property will be touched, so the finally
                // block restores it only in that case.
                if (!InstallUtils.nullOrEmpty(tnsDir)) {
                    // update tnsAdmin so it can find tnsnames.ora
                    oldTnsAdmin =
                            System.getProperty("oracle.net.tns_admin");
                    // Comparison ignores case: an existing "/a/b" with a tnsDir of "/A/B" counts
                    // as the same, and the property is left alone.
                    if (InstallUtils.nullOrEmpty(oldTnsAdmin) ||
                        !tnsDir.equalsIgnoreCase(oldTnsAdmin)) { 
                        System.setProperty("oracle.net.tns_admin", 
                                           tnsDir);
                    }
                }
                
                boolean res = false;
                Connection conn = null;
                String name =
                    InstallDBUtils.getDBAUsername(getUsername());
                try {
                    // The password characters become a String because DriverManager takes the
                    // password that way.
                    conn = DriverManager.getConnection(m_url, name, new String(getPassword()));
                    m_userAccounts = InstallDBUtils.getUsersStatus(conn, m_usernames);
                    res = true;
                } catch (SQLException sqle) {
                    if (getErrMsg().length() > 0) {
                        getErrMsg().append("\n");
                    }
                    getErrMsg().append(RestArb.format("ERR_CONN_FAILED", name, 
                                                      m_url, sqle.getLocalizedMessage()));
                    // ORA-01017 (invalid username/password) fails the check,
                    // any other connection error is OK to continue
                    String INVALID_USER = "1017";
                    // An error code of 1017 returns false and keeps the dialog open. Any other SQL
                    // error code returns true so the dialog closes, while the message stays in the
                    // buffer for getErrorMessage.
                    if (sqle.getErrorCode() == Integer.parseInt(INVALID_USER)) {
                        res = false;
                    } else {
                        res = true;
                    }
                } catch (Exception e) {
                    // Non-SQL failures leave res false, so the dialog stays open.
                    if (getErrMsg().length() > 0) {
                        getErrMsg().append("\n");
                    }
                    getErrMsg().append(RestArb.format("ERR_CONN_FAILED", name, 
                                                      m_url, e.getLocalizedMessage()));
                } finally {
                    try {
                        if (conn != null && !conn.isClosed()) {
                            conn.close();
                        }
                    } catch (SQLException ignore) {
                    }
                    // reset TNS
                    if (!InstallUtils.nullOrEmpty(tnsDir)) {
                        // If no value existed before, the property is cleared. If a different one
                        // existed, it is put back. If it matched, nothing was changed and nothing
                        // is restored.
                        if (InstallUtils.nullOrEmpty(oldTnsAdmin)) {
                            System.clearProperty("oracle.net.tns_admin");
                        } else if (!tnsDir.equalsIgnoreCase(oldTnsAdmin)) {
                            System.setProperty("oracle.net.tns_admin", 
                                               oldTnsAdmin);
                        }
                    }
                }
                return res;
            }
        };
        // Whether the task is cancelled, fails or finishes, the wait cursor is hidden.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
                public void taskCancelled(RaptorTaskEvent e) {
                    cleanup();
                }

                public void taskFailed(RaptorTaskEvent e) {
                    cleanup();
                }

                public void taskFinished(RaptorTaskEvent e) {
                    cleanup();
                }
                
                private void cleanup() {
                    // The cursor is hidden on the Swing event thread because these callbacks come
                    // from the task framework.
                    SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                waitCursor.hide();
                            }
                        });
                }
            });
        // The cursor is shown before the task is queued so it covers the whole run.
        waitCursor.show();
        RaptorTaskManager.getInstance().addTask(task);
        Boolean res = Boolean.FALSE;
        try {
            // If getting the result throws, res stays FALSE; the exception text is recorded only
            // when no connection message was already added.
            res = (Boolean)task.getResult();
        } catch (Exception e) {
            if (getErrMsg().length() == 0) {
                getErrMsg().append(e.getLocalizedMessage());
            }
        }
        return res;
    }

}

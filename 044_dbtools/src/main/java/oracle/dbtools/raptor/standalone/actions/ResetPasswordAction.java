/*
 * Changes a database user's password for the selected connection, then saves the new password into
 * that connection's stored settings. isEnabled picks a reset mode and leaves it in the context,
 * and launch reads it back, so isEnabled must run first. launch asks for the old and new passwords
 * through ResetPasswordPanel. It then either runs an ALTER USER statement on the open connection,
 * or opens a fresh connection through the OCI or thin driver that carries the new password. A
 * saved connection is updated only when the change worked and the username was not edited.
 */
package oracle.dbtools.raptor.standalone.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.sqldialog.ActionSql;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.standalone.ExtrasArb;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.standalone.connection.RaptorConnectionCreator;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 *   Purpose:
 *   To provide user a way to reset his password from expired/locked password
 */
public class ResetPasswordAction extends AbstractMenuAction {
    /**
     * Context property key that isEnabled uses to hand the chosen ResetMode to launch.
     */
    private static final String RESET_MODE = "ResetMode";
    /**
     * setPassword fills the #USERNAME#, #NEWPWD# and #OLDPWD# markers through
     * ActionSql.manualSubstitute. Both passwords sit inside double quotes, so neither may contain
     * a double quote.
     */
    private static final String PWD_DDL = "alter user #USERNAME# identified by \"#NEWPWD#\" replace \"#OLDPWD#\"";
    private static final String USERNAME = "USERNAME";
    private static final String NEW_PWD = "NEWPWD";
    private static final String OLD_PWD = "OLDPWD";

    private enum ResetMode { OCI, THIN, ALTER }
    private static final Logger LOGGER = 
            Logger.getLogger(ResetPasswordAction.class.getName());
    /**
     * Null until isOCIAvailable first asks the driver check; after that it holds the cached
     * answer.
     */
    private static Boolean s_ociAvailable;

    private static boolean isOCIAvailable() {
        if (s_ociAvailable == null) {
            s_ociAvailable = Connections.isOCIDriverAvailable();
        }
        return s_ociAvailable;
    }

    /**
     * Enabled only for a single selected DatabaseConnection for which some reset mode applies. The
     * chosen mode is stored in the context for launch.
     */
    public boolean isEnabled(Context context) {
        boolean retValue = false;

        Element[] selectedElements = context.getSelection();
        if (selectedElements != null && selectedElements.length == 1) {
            if (selectedElements[0] instanceof DatabaseConnection) {
                ResetMode mode = null;
                // Priority order: an open connection always uses ALTER, then thin reset if the
                // driver supports it, then OCI. If none applies, the action stays disabled.
                if (((DatabaseConnection)selectedElements[0]).isConnectionOpen()) {
                    mode = ResetMode.ALTER;
                }
                else if (ConnectionUtils.isThinResetAvailable()) {
                    mode = ResetMode.THIN;
                }
                else if (isOCIAvailable()) {
                    mode = ResetMode.OCI;
                }

                if (mode != null) {
                    retValue = true;
                    context.setProperty(RESET_MODE, mode);
                }
            }
        }

        return retValue;
    }

    /**
     * Shows the password dialog, applies the change in the mode isEnabled chose, and saves the new
     * password when the conditions below hold.
     */
    public void launch() {
        boolean success = false;
        DBObject dbObject = getDBObject();
        String name = dbObject.getConnectionName();
        dbObject.getElement();
        ResetMode mode = (ResetMode)getContext().getProperty(RESET_MODE);
        // No mode in the context means isEnabled never enabled this action, so nothing is
        // attempted.
        if (mode == null) {
            return;
        }

        Properties connectInfo = Connections.getInstance().getConnectionInfo(name);
        // Read before the prompt, because ResetPasswordPanel.commit overwrites "user" with
        // whatever the dialog's field holds.
        String saveFirstUsername = connectInfo.getProperty("user");
        boolean promptSuccess = ResetPasswordPanel.promptForNewPassword(connectInfo);
        if (promptSuccess) {
            // Get a copy - we may need to remove props before checking / saving
            Properties info = new Properties();
            info.putAll(connectInfo);
            if (mode == ResetMode.ALTER) {
                success = setPassword(dbObject.getConnection(), info);
            }
            else {
                Connection conn = null;
                RaptorConnectionCreator connCreator = new RaptorConnectionCreator();
                // ResetPasswordPanel.commit stored the confirmed new password under this key.
                String newPassword = info.getProperty("OCINewPassword");
                try {
                    if (mode == ResetMode.OCI) {
                        // For OCI the connection is made through a custom URL built from the
                        // connection info.
                        String url = ConnectionUtils.getOCIUrl(info);
                        info.setProperty("customUrl", url);
                    }
                    else if (mode == ResetMode.THIN) {
                        // Pass the new password through the thin driver property instead
                        info.remove("OCINewPassword");
                        info.setProperty("oracle.jdbc.newPassword", newPassword);
                    }
                    // Opening this connection with the new-password property is what performs the
                    // change in the OCI and thin modes. Any SQLException is reported and leaves
                    // success false.
                    conn = connCreator.getConnection(info);
                    success = true;
                } catch (SQLException e) {
                    ExceptionHandler.handleException(e, name);
                } finally {
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (Exception e) {}
                    }
                }
                // Checks the change by logging on with the new password as the normal password,
                // with both new-password properties removed. A failure shows an error and cancels
                // the save.
                if (success) {
                    // Try logging on with the new password
                    Properties properties = new Properties();
                    properties.putAll(info);
                    properties.setProperty("password", newPassword);
                    properties.remove("OCINewPassword");
                    properties.remove("oracle.jdbc.newPassword");
                    try {
                        conn = connCreator.getConnection(properties);
                        if (conn != null) {
                            conn.close();
                        }
                    } catch (SQLException e) {
                        MessageDialog.error(Ide.getMainWindow(),
                                            ExtrasArb.getString("RESET_ERROR"),
                                            ExtrasArb.getString("RESET_ERROR_TITLE"), null);
                        success = false;
                    }
                }
            }

            // Saves only if the change worked, the username was not edited in the dialog, and
            // "SavePassword" is absent or "true". A missing value defaults to "true", while any
            // value other than a case-insensitive "true" blocks the save.
            if (success && ModelUtil.areEqual(saveFirstUsername, connectInfo.getProperty("user"))
                    && Boolean.valueOf(connectInfo.getProperty("SavePassword", Boolean.TRUE.toString()))) {
                // Copy password to normal slot
                connectInfo.setProperty("password", connectInfo.getProperty("OCINewPassword"));
                connectInfo.remove("OCINewPassword");
                // Save
                String storeName = Connections.getStoreName(name);
                String connName = Connections.getConnectionName(name);
                try {
                    DatabaseConnections connections =
                        DatabaseConnectionStores.getInstance().getStore(storeName);
                    // The connection name is passed as both the old and the new name, so the entry
                    // keeps its name and only its properties change.
                    connections.updateConnection(connName, connName, connectInfo, true);
                } catch (ConnectionException e) {
                    LOGGER.log(Level.SEVERE, e.getLocalizedMessage());
                }
            }
        }
    }

    public void setArgs(String args) {
        // no args expected
    }

    /**
     * Runs the ALTER USER template on the already open connection, using the user, the old
     * password ("password") and the new password ("OCINewPassword"). It returns false if the
     * checks fail or the statement throws, and the error goes to ExceptionHandler.
     */
    private boolean setPassword(Connection conn, Properties info) {
        boolean success = true;
        PreparedStatement stmt = null;

        String user = info.getProperty("user");
        String oldPwd = info.getProperty("password");
        String newPwd = info.getProperty("OCINewPassword");
        try {
            // Every substituted value must fit its place in the DDL text. If not, the method
            // throws so it can report through the same catch as a database error.
            if (!isUserIdentifier(user) || !isQuotablePassword(oldPwd) || !isQuotablePassword(newPwd)) {
                throw new SQLException(ExtrasArb.getString("RESET_ERROR"));
            }
            Map<String, String> repMap = new HashMap<String, String>();
            repMap.put(USERNAME, user);
            repMap.put(OLD_PWD, oldPwd);
            repMap.put(NEW_PWD, newPwd);
            String sql = ActionSql.manualSubstitute(PWD_DDL, repMap);
            stmt = conn.prepareStatement(sql);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            success = false;
        } finally {
            try {
                stmt.close();
            } catch (Exception e) { }
        }

        return success;
    }

    /**
     * Accepts either a fully double-quoted name with no inner quote, or a letter followed by
     * letters, digits, "_", "$" or "#". For example, "\"SCOTT\"" (length 7) has its first quote
     * after index 0 at 6, so it passes. "\"A\"B\"" has one at 2, not 4, so it fails. "1X" fails
     * the pattern.
     */
    private static boolean isUserIdentifier(String name) {
        if (name == null) {
            return false;
        }
        if (name.length() > 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.indexOf('"', 1) == name.length() - 1;
        }
        return name.matches("[\\p{L}][\\p{L}\\p{N}_$#]*");
    }

    /**
     * A null password, or one that holds a double quote and so would end the quoted literal early,
     * is rejected.
     */
    private static boolean isQuotablePassword(String password) {
        return password != null && password.indexOf('"') < 0;
    }
}

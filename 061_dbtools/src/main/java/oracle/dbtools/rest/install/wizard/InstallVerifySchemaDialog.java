package oracle.dbtools.rest.install.wizard;

import java.awt.Component;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.InstallUtils;

/**
 * Class that creates a wizard dialog to enter DBA password
 * used for verifying if ORDS can be installed or if ORDS schema exists.
 */
public class InstallVerifySchemaDialog extends InstallDBAUserDialog {
    private static final String NEWLINE = "\n";
    private static final String YES = "YES";
    private Map<String, String> m_usersMap;
    private String m_schemaVersion;
    private String m_url;
    private boolean m_isRoot;
    private Version m_dbVersion;

    /**
     * Constructor
     */
    public InstallVerifySchemaDialog() {
        super(RestArb.getString("VERIFY_ORDS_SCHEMA"),
              RestArb.getString("VERIFY_SCHEMA_DBA_PRIV_DESCRIP"),
              "install_verify_schema_dba_credentials_html");
    }
    
    /**
     * Constructor
     * @param title title
     * @param descrip description
     * @param helpTopicId help topic
     */
    public InstallVerifySchemaDialog(String title, 
                                     String descrip, 
                                     String helpTopicId) {
        super(title, descrip, helpTopicId);
    }

    /**
     * Check to see if ORDS is already installed.
     * @param parent parent dialog
     * @param props properties contains connection properties of this connection
     * @return true if schema exists
     */
    public boolean checkSchema(Component parent, Properties props) {
        // The connection properties and URL must be set before runDialog, because validation
        // during the dialog connects with them.
        m_connProps = props;
        m_url = InstallDBUtils.getUrl(m_connProps);
        if (runDialog(parent)) {
            return true;
        }
        return false;
    }
    
    /**
     * Return schema version
     * @return schema version
     */
    public String getSchemaVersion() {
        return m_schemaVersion;
    }

    /**
     * Return db version
     * @return db version
     */
    public Version getDBVersion() {
        return m_dbVersion;
    }
    
    /**
     * Check to see if ORDS_PUBLIC_USER common or local user
     * @return true if ORDS_PUBLIC_USER is a common user
     */
    public boolean existCommonPublicUser() {
        return isCommonUser("ORDS_PUBLIC_USER");
    }
    
    /**
     * Check to see if ORDS_METADATA  common or local user
     * @return true if ORDS_Metadata is a common user
     */
    public boolean existCommonMetadataUser() {
        return isCommonUser("ORDS_METADATA");
    }
    
    /**
     * Check if the db is Multitenant and is cdb root
     * @return true if db is multitenant and is cdb root
     */
    public boolean isCDBRoot() {
        return m_isRoot;
    }

    /**
     * Validate user's inputs
     * @return true if input is valid
     */
    @Override
    protected boolean validInfo() {
        // The database is only contacted once the local username and password checks pass, which
        // avoids connecting with blank credentials.
        if (super.validInfo()) {
            // verify if the schema already exists
            return verifySchemaVersion();
        }
        return false;
    }

    /**
     * True only when the map from the last verification holds the user with the value YES; any
     * other value, a missing key, or no verification yet counts as not common.
     */
    private boolean isCommonUser(String user) {
        if (m_usersMap != null &&
            m_usersMap.containsKey(user)) {
            if (YES.equals(m_usersMap.get(user))) {
                return true;
            }
        }
        return false;
    }

    private boolean verifySchemaVersion() {
        // Cleared on each attempt so that a failed retry does not leave the results of an earlier
        // connection behind.
        m_usersMap = null; // reset
        m_isRoot = false;  //reset
        String oldTnsAdmin = null;
        String tnsDir = null;
        // temporarily set TNS_ADMIN
        String connType = m_connProps.getProperty("db.connectionType");
        // For TNS connections the driver finds tnsnames.ora through this system property; it is
        // changed only for the duration of the connection and restored in the finally block.
        if ("tns".equals(connType)) {
            oldTnsAdmin =
                    System.getProperty("oracle.net.tns_admin");
            tnsDir =
                    m_connProps.getProperty("db.tnsDirectory");
            if (InstallUtils.nullOrEmpty(oldTnsAdmin) ||
                !tnsDir.equalsIgnoreCase(oldTnsAdmin)) {
                // update tnsAdmin so it can find tnsnames.ora
                System.setProperty("oracle.net.tns_admin", tnsDir);
            }
        }
        boolean res = false;
        Connection conn = null;
        String name =
            InstallDBUtils.getDBAUsername(getUsername());
        try {
            // The password is turned into a String here because the driver call needs one, so it
            // stays in memory until garbage collected.
            conn = DriverManager.getConnection(m_url, name, new String(getPassword()));
            m_dbVersion = RaptorVersionTracker.getDbVersion(conn);
            if (m_dbVersion == null) {
                getErrMsg().append(NEWLINE).append(RestArb.getString("ERROR_NO_VERSION"));
            } else {
                // Only the first version component matters: below 11 is rejected, 11 is checked
                // without multitenant, and 12 or later asks about the CDB root and common users.
                int major = m_dbVersion.toIntArray()[0];
                if (major < 11) {
                    getErrMsg().append(NEWLINE).append(RestArb.format("ERROR_UNSUPPORTED_DB", m_dbVersion.toString()));
                } else {
                    String[] users = new String[] {"ORDS_METADATA", "ORDS_PUBLIC_USER"};
                    // check if there's existing accounts
                    if (major == 11) {
                        m_usersMap = InstallDBUtils.getUsersStatus(conn, users);
                        res = canInstallOrUpgrade(m_usersMap, false);
                    } else {
                        m_isRoot = InstallDBUtils.isCDBRoot(conn);
                        // In the CDB root, only a connection as SYS with SYSDBA is accepted; any
                        // other user is refused before the users are queried.
                        if (m_isRoot && !InstallDBUtils.isSysAsSysDba(name)) {
                            //sysdba is always required
                            getErrMsg().append(NEWLINE).append(RestArb.getString("WIZ_VERIFY_SCHEMA_SYS_REQ"));
                        } else {
                            m_usersMap = InstallDBUtils.getUsersCommonIndicator(conn, users);
                            res = canInstallOrUpgrade(m_usersMap, m_isRoot);
                        }
                    }
                    // Both accounts present means ORDS is already installed, so the schema version
                    // is read; an empty version is reported as an error, but res stays true.
                    if (res == true &&
                        m_usersMap.containsKey("ORDS_PUBLIC_USER") &&
                        m_usersMap.containsKey("ORDS_METADATA")) {
                        // ORDS must already exists
                        m_schemaVersion = InstallDBUtils.getORDSVersion(conn);
                        if (InstallUtils.nullOrEmpty(m_schemaVersion)) {
                            getErrMsg().append(NEWLINE).append(RestArb.getString("ERROR_MISSING_SCHEMA_VERSION"));
                        }
                    }
                }
            }
        } catch (SQLException sqle) {
            if (getErrMsg().length() > 0) {
                getErrMsg().append(NEWLINE);
            }
            getErrMsg().append(RestArb.format("ERR_CONN_FAILED", name, 
                                              m_url, sqle.getLocalizedMessage()));
        } catch (Exception e) {
            if (getErrMsg().length() > 0) {
                getErrMsg().append(NEWLINE);
            }
            getErrMsg().append(RestArb.format("ERR_CONN_FAILED", name, 
                                              m_url, e.getLocalizedMessage()));
        } finally {
            // Always runs, so the connection is closed and the previous TNS setting restored even
            // when the check fails or throws.
            try {
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException e) {
            }
            // reset TNS_ADMIN
            if ("tns".equals(connType)) {
                // A property that was absent before is removed again rather than left pointing at
                // the connection's directory.
                if (InstallUtils.nullOrEmpty(oldTnsAdmin)) {
                    System.clearProperty("oracle.net.tns_admin");
                } else if (!tnsDir.equalsIgnoreCase(oldTnsAdmin)) {
                    System.setProperty("oracle.net.tns_admin", oldTnsAdmin);
                }
            }
        }
        return res;
    }

    /**
     * Accepts either both ORDS accounts or neither; ORDS_PUBLIC_USER alone is accepted only in the
     * CDB root, and ORDS_METADATA alone is always rejected. A null map is rejected without a
     * message.
     */
    private boolean canInstallOrUpgrade(Map<String, String> usersMap, 
                                                 boolean m_isRoot) {
        if (usersMap != null) {
            if (!usersMap.containsKey("ORDS_PUBLIC_USER") &&
                !usersMap.containsKey("ORDS_METADATA")) {
                return true;
            }
            if (usersMap.containsKey("ORDS_PUBLIC_USER") &&
                usersMap.containsKey("ORDS_METADATA")) {
                return true;
            }
            if (usersMap.containsKey("ORDS_PUBLIC_USER") &&
                !usersMap.containsKey("ORDS_METADATA")) {
                if (m_isRoot) {
                    return true;
                }
                getErrMsg().append(NEWLINE).append(RestArb.getString("ERROR_MISSING_ORDS_SCHEMA"));
            } else if (!usersMap.containsKey("ORDS_PUBLIC_USER") &&
                 usersMap.containsKey("ORDS_METADATA")) {
               getErrMsg().append(NEWLINE).append(RestArb.getString("ERROR_MISSING_ORDS_PUB_USER"));
            }
        }
        return false; // Incorrect schema
    }
}

package oracle.dbtools.raptor.newscriptrunner;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * The parts of a CONNECT argument: user, password, database (an alias, host:port/service or a
 * JDBC URL), role, and where the '@' and '/' stood in the text.
 */
public class ConnectionDetails {
    private final String m_fullString;
    private final boolean m_promptPassword;
    private String m_connectName;
    private TextSecret m_connectPassword;
    private String m_connectDB;
    private final String m_role;
    private final boolean m_as;
    private final int m_at;
    private final int m_slash;
    private final String m_callUsage;

    public ConnectionDetails(boolean promptPassword, String user, String password, String db, String role,
            boolean as, int at, int slash, String callUsage) {
        // an empty password is none, as the console's prompts hand it back, so that it is asked for
        this(null, promptPassword, user, password == null ? null : password.isEmpty() ? TextSecret.none()
                : Secrets.instance().of(password.toCharArray(), false), db, role, as, at, slash, callUsage);
    }

    public ConnectionDetails(String fullString, boolean promptPassword, String user, TextSecret password,
            String db, String role, boolean as, int at, int slash, String callUsage) {
        m_fullString = fullString;
        m_promptPassword = promptPassword;
        m_connectName = user;
        m_connectPassword = password;
        m_connectDB = db;
        m_role = role;
        m_as = as;
        m_at = at;
        m_slash = slash;
        m_callUsage = callUsage;
    }

    /** Takes over the user name, password and database of the other details. */
    public void cloneFrom(ConnectionDetails other) {
        m_connectName = other.m_connectName;
        m_connectPassword = other.m_connectPassword;
        m_connectDB = other.m_connectDB;
    }

    public String getFullString() {
        return m_fullString;
    }

    public boolean getPromptPassword() {
        return m_promptPassword;
    }

    public String getConnectName() {
        return m_connectName;
    }

    public void setConnectName(String name) {
        m_connectName = name;
    }

    public TextSecret getConnectPassword() {
        return m_connectPassword;
    }

    public void setConnectPassword(TextSecret password) {
        m_connectPassword = password;
    }

    public String getConnectDB() {
        return m_connectDB;
    }

    public void setConnectDB(String db) {
        m_connectDB = db;
    }

    public String getRole() {
        return m_role;
    }

    public boolean getAs() {
        return m_as;
    }

    public int getAt() {
        return m_at;
    }

    public int getSlash() {
        return m_slash;
    }

    /** Whether the CONNECT asked for its usage (the usage is set) rather than for a connection. */
    public boolean getCallUsage() {
        return m_callUsage != null;
    }
}

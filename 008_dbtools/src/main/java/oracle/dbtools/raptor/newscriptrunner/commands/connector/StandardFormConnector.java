package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Connects with the standard connect string: the user and password given (asked for when
 * missing), the role as the logon privilege, through a data source on the URL the subclass makes
 * of the database.
 */
public abstract class StandardFormConnector extends AbstractConnector {

    /** The outcome of one attempt: the connection (null when it failed) and what it connected to. */
    public static class ConnectionRec {
        private final AbstractConnector connector;
        private final Connection connection;
        private final String successfulAttempt;

        public ConnectionRec(AbstractConnector connector, Connection connection, String successfulAttempt) {
            this.connector = connector;
            this.connection = connection;
            this.successfulAttempt = successfulAttempt;
        }

        public AbstractConnector getConnector() {
            return connector;
        }

        public Connection getConnection() {
            return connection;
        }

        public String getSuccessfulAttempt() {
            return successfulAttempt;
        }
    }

    protected StandardFormConnector(ConnectorArgs args) {
        super(args);
    }

    @Override
    public Connection connect() {
        String user = (String) properties.getValueOf(UserProperty.USER);
        TextSecret password = (TextSecret) properties.getValueOf(PasswordProperty.PASSWORD);
        String role = (String) properties.getValueOf(RoleProperty.ROLE);
        ConnectionDetails cd = new ConnectionDetails(connectionSpec, false, user, password, connectionSpec, role, false, -1, -1, (String) null);
        completeConnectionDetails(null, cd);
        Properties props = new Properties();
        if (cd.getConnectName() != null && !cd.getConnectName().isEmpty()) {
            props.setProperty("user", cd.getConnectName());
        }
        if (cd.getConnectPassword() != null && cd.getConnectPassword().isPresent()) {
            props.setProperty("password", cd.getConnectPassword().map(String::new));
        }
        if (role != null && !role.trim().isEmpty()) {
            props.setProperty("internal_logon", role.trim().toLowerCase());
        }
        Object edition = properties.getValueOf(EditionProperty.EDITION);
        if (edition != null) {
            props.setProperty("oracle.jdbc.editionName", edition.toString());
        }
        List<String> urlMessage = new ArrayList<>();
        ConnectionRec rec = createOracleStandardFormConnection(urlMessage, cd.getConnectDB(), props);
        if (rec.getConnection() == null) {
            ctx.write(ScriptRunnerDbArb.format("CONNECTION_FAILED", String.join("\n", urlMessage)) + "\n");
        }
        return rec.getConnection();
    }

    /** Tries the database (as the connect string names it) with the properties; the outcome. */
    protected abstract ConnectionRec createOracleStandardFormConnection(List<String> urlMessage, String connectDB, Properties props);

    /**
     * Completes the user and password: a user without a password is asked for it. Whether the
     * details are complete.
     */
    protected boolean completeConnectionDetails(Connection conn, ConnectionDetails cd) {
        boolean noPassword = cd.getConnectPassword() == null || !cd.getConnectPassword().isPresent();
        if (noPassword && cd.getConnectName() != null && !cd.getConnectName().isEmpty() && ctx.getConnectFieldsProvider() != null) {
            ConnectionDetails asked = ctx.getConnectFieldsProvider().get3Fields(ctx, cd, false);
            if (asked != null) {
                cd.cloneFrom(asked);
                return true;
            }
            return false;
        }
        return true;
    }

    /** Sets the data source's URL and connection properties. */
    protected void configureDataSource(OracleDataSource datasource, String url, Properties filteredProps) throws SQLException {
        datasource.setURL(url);
        datasource.setConnectionProperties(filteredProps);
    }

    /**
     * Opens a connection on the URL through a data source configured by
     * {@link #configureDataSource}; the user and password are those the properties hold.
     */
    protected Connection logConnectionURL(List<String> urlMessage, String userKey, String url, Properties props, boolean log) throws SQLException {
        Properties filtered = new Properties();
        filtered.putAll(props);
        String user = (String) filtered.remove(userKey);
        String password = (String) filtered.remove("password");
        OracleDataSource ds = new oracle.jdbc.datasource.impl.OracleDataSource();
        configureDataSource(ds, url, filtered);
        return user == null ? ds.getConnection() : ds.getConnection(user, password);
    }
}

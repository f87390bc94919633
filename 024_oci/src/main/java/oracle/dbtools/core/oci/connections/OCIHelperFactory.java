package oracle.dbtools.core.oci.connections;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;

/**
 * Helpers of the connections that stand in the cloud's database tools service (type OCI_DBTOOLS,
 * made by {@link OCIStoredConnectionSupport}): they show the stored properties (name, profile,
 * region, the connection's id). The connect string and credentials are the service's, which this
 * build does not ask (no database tools client), so such a connection has no URL here.
 */
public final class OCIHelperFactory implements ConnectionHelperFactory {

    @Override
    public String getConnectionType() {
        return "OCI_DBTOOLS";
    }

    @Override
    public ConnectionHelper createConnectionHelper(ConnectionHelperContext context) {
        return createOciConnectionHelper(context);
    }

    public static ConnectionHelper createOciConnectionHelper(ConnectionHelperContext context) {
        ConfigurationProperties props = context.getDefinition().getDbtoolsProperties();
        return new ConnectionHelper() {
            @Override
            public Collection<DisplayEntry> getDisplayProperties() {
                List<DisplayEntry> entries = new ArrayList<>();
                for (String key : new String[] { "name", "type", "ociAuthenticationMethod", "ociProfile", "ociRegion", "databaseToolsConnectionId" }) {
                    String value = props.getProperty(key);
                    if (value != null) {
                        entries.add(ConnectionHelper.displayEntry(key, value, false));
                    }
                }
                return entries;
            }

            @Override
            public String getURL() {
                return null;
            }

            @Override
            public void testConnection(String user) throws SQLException {
                throw new SQLException("No database tools service to resolve " + props.getProperty("databaseToolsConnectionId"));
            }

            @Override
            public void completeConnectionDetails(ConnectionDetails cd) {
            }

            @Override
            public String getConnectionSpec() {
                return props.getProperty("databaseToolsConnectionId");
            }

            @Override
            public String getUsername() {
                return null;
            }

            @Override
            public TextSecret getPassword() {
                return TextSecret.none();
            }
        };
    }
}

/*
 * Wraps a saved connection definition with a flag that chooses how list-connections shows it: the
 * bare name, or the name followed by the definition type, user and connect string. Outside this
 * package, create is the way in, since the ConnectionDetails constructor is package-private.
 */
package oracle.dbtools.extension.mcp.utils;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.PropertyNames;

/**
 * Describes a saved connection for list-connections: its name alone, or with its details
 * (definition type, user and connect string).
 */
public class ConnectionDetailsFactory {

    public static ConnectionDetails create(ConnectionDefinition def, boolean showDetails) {
        return new ConnectionDetails(def, showDetails);
    }

    public static class ConnectionDetails {
        private final ConnectionDefinition def;
        private final boolean showDetails;

        ConnectionDetails(ConnectionDefinition def, boolean showDetails) {
            this.def = def;
            this.showDetails = showDetails;
        }

        public String getConnectionName() {
            return def.getConnectionName();
        }

        /** The name, and with details "name (type, user, connect string)". */
        public String getConnectionDisplay() {
            if (!showDetails) {
                return getConnectionName();
            }
            // With no dbtools properties, user and spec both fall back to empty, giving "name
            // (TYPE, , )".
            ConfigurationProperties props = def.getDbtoolsProperties();
            String user = props == null ? null : props.getProperty(PropertyNames.USER_NAME_KEY);
            // The URL property is passed as the fallback value, so it shows only when the connect
            // string key is absent.
            String spec = props == null ? null : props.getProperty(PropertyNames.CONNECTION_STRING_KEY,
                    props.getProperty(PropertyNames.URL_KEY));
            // Null parts print as empty text, so both commas always stay. For example, user scott
            // with no spec gives "dev (TYPE, scott, )".
            return getConnectionName() + " (" + def.getConnectionType() + ", " + (user == null ? "" : user) + ", "
                    + (spec == null ? "" : spec) + ")";
        }
    }
}

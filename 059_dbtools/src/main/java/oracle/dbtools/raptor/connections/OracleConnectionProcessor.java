package oracle.dbtools.raptor.connections;

import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.raptor.utils.TCPTNSEntry;

/**
 * What a kind of Oracle connection (its {@link OracleConnectionType}) adds when one of its
 * connections is opened: the check of the connection's properties, the JDBC properties it sets,
 * the URL it connects to, and which of its properties are stored encrypted. This plain processor
 * is that of the kinds that add nothing of their own.
 */
public class OracleConnectionProcessor {
    /** Refuses properties the kind cannot connect with; the plain kinds take any. */
    public void validateProperties(Properties props) throws SQLException {
    }

    /** The JDBC properties the kind adds for the connection; the plain kinds add none. */
    public Properties finalizeProperties(Properties props) {
        return new Properties();
    }

    /**
     * The JDBC URL a connection of the kind connects to: a net service that the kind resolves (its
     * connection's custom URL names one of its services) is that service's descriptor, as the kind
     * adjusts it; any other URL stays.
     */
    public String getConnectionURL(String url, Properties props) {
        TCPTNSEntry entry = url == null ? null : resolveTNSEntry(url, props);
        return entry == null ? url : "jdbc:oracle:thin:@" + adjustDescriptor(entry.getDescriptor(), props); //$NON-NLS-1$
    }

    /** The kind's entry of the net service; the plain kinds know none. */
    protected TCPTNSEntry resolveTNSEntry(String netServiceName, Properties connectionProps) {
        return null;
    }

    /** The service's descriptor as the kind connects to it; the plain kinds keep it. */
    protected String adjustDescriptor(String descriptor, Properties props) {
        return descriptor;
    }

    /** Whether the property is one of the kind's secrets. */
    public boolean shouldEncrypt(String key) {
        return false;
    }
}

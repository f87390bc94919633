package oracle.dbtools.raptor.connections;

/**
 * The HTTP options of an Oracle connection that reaches its database over HTTPS: how it finds its
 * proxy (the connection's <code>sqldev.http.proxymode</code>, with <code>sqldev.http.proxy.host</code>
 * and <code>sqldev.http.proxy.port</code> for a proxy of its own).
 */
public class OracleHttpOptions implements OracleOptionsPanel {

    /** How the connection finds its HTTPS proxy. */
    public enum ProxyMode {
        /** No proxy. */
        NONE,
        /** The proxy the IDE's proxy selector names for the database's address. */
        IDE,
        /** The host and port the connection names. */
        CUSTOM
    }
}

package oracle.dbtools.connections.db.ora;

/**
 * What a cloud-wallet connection's stored definition says about how it reaches the service.
 */
public final class CloudSupport {

    /**
     * How a cloud connection finds its HTTPS proxy (the definition's "sqldev.http.proxymode"):
     * CUSTOM, the host and port the definition names.
     */
    public enum ProxyMode {
        CUSTOM
    }

    private CloudSupport() {
    }
}

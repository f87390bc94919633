// Stand-in for the key-value store client library (the maker's library, not served): the name of a store and
// the hosts that serve it, and its security properties.
package oracle.kv;

import java.util.Properties;

public class KVStoreConfig {
    private final String storeName;
    private final String[] helperHosts;
    private Properties securityProperties;

    public KVStoreConfig(String storeName, String... helperHosts) {
        if (storeName == null || storeName.isEmpty()) {
            throw new IllegalArgumentException("A store name is needed");
        }
        if (helperHosts == null || helperHosts.length == 0) {
            throw new IllegalArgumentException("A helper host is needed");
        }
        this.storeName = storeName;
        this.helperHosts = helperHosts.clone();
    }

    public String getStoreName() {
        return storeName;
    }

    public void setSecurityProperties(Properties securityProperties) {
        this.securityProperties = securityProperties;
    }

    public Properties getSecurityProperties() {
        return securityProperties;
    }

}

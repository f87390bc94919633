// Stand-in for the wallet library's security provider (the maker's library, not served): it is
// registered by name and serves the auto-login wallet's key store type "SSO" (SSOKeyStore, over the
// stand-in's own cwallet.sso); the wallet stand-in does the rest of its work itself.
package oracle.security.pki;

import java.security.Provider;

public class OraclePKIProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public OraclePKIProvider() {
        super("OraclePKI", "1.0", "wallet provider stand-in");
        put("KeyStore.SSO", SSOKeyStore.class.getName());
    }
}

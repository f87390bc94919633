// Stand-in for the cloud SDK (the maker's library, not served): an authentication provider that signs
// requests with an API key of a user of a tenancy.
package com.oracle.bmc.auth;

import java.io.InputStream;

public interface AuthenticationDetailsProvider extends BasicAuthenticationDetailsProvider {
    String getTenantId();

    String getUserId();

    String getFingerprint();

    /** The PEM text of the private key, or null when there is none. */
    InputStream getPrivateKey();
}

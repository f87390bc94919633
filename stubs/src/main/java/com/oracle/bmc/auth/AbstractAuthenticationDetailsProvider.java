// Stand-in for the cloud SDK (the maker's library, not served): what an authentication provider gives.
package com.oracle.bmc.auth;

public interface AbstractAuthenticationDetailsProvider {
    /** The key id the requests are signed with, or null. */
    String getKeyId();
}

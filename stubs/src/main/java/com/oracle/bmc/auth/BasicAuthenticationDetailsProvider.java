// Stand-in for the cloud SDK (the maker's library, not served): an authentication provider that signs
// requests with a key (the configuration file's profile is one).
package com.oracle.bmc.auth;

public interface BasicAuthenticationDetailsProvider extends AbstractAuthenticationDetailsProvider {
}

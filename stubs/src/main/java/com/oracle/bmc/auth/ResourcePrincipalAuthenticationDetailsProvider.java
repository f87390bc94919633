// Stand-in for the cloud SDK (the maker's library, not served): authentication as the resource the
// program runs on, through the token endpoint given.
package com.oracle.bmc.auth;

public class ResourcePrincipalAuthenticationDetailsProvider implements AbstractAuthenticationDetailsProvider {
    private final String endpoint;

    private ResourcePrincipalAuthenticationDetailsProvider(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String getKeyId() {
        return "resource-principal:" + endpoint;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ResourcePrincipalAuthenticationDetailsProvider build_1_1(String rptEndpoint, String rpstEndpoint) {
            return new ResourcePrincipalAuthenticationDetailsProvider(rptEndpoint);
        }
    }
}

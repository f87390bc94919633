package oracle.dbtools.core.oci;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;

/**
 * What the OCI clients authenticate with: the cloud SDK's provider, the tenancy it works in and
 * its properties by name ("ProfileName" the name of the profile it was read from).
 */
public interface AuthenticationProvider {

    AbstractAuthenticationDetailsProvider getAuthenticationProvider();

    String getTenantId();

    String getAuthenticationProperty(String name);

    /** How the requests are signed: "PROFILE" for a profile of the configuration file. */
    default String getAuthenticationType() {
        return "PROFILE";
    }
}

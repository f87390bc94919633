/*
 * Describes how the tool authenticates to OCI: either resource principal, which takes no config
 * file or profile, or API key, which carries both. The setters keep this split: they throw
 * IllegalArgumentException when a config file or profile is given for resource principal. For API
 * key they fill "~/.oci/config" and "DEFAULT" when the value is null. getTenancyId reads the
 * tenancy from instance metadata or from the config file, depending on the method.
 */
package oracle.dbtools.extension.rcv.models;

import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;

import java.io.IOException;
import java.nio.file.Paths;

import oracle.dbtools.extension.rcv.oci.InstanceMetadata;
import oracle.dbtools.extension.rcv.oci.InstanceMetadataClient;

public class OCIAuthentication {

    public enum Method {
        RESOURCE_PRINCIPAL,
        API_KEY
    }

    private Method method;
    private String configFile;
    private String profileName;

    private static final String DEFAULT_PROFILE = "DEFAULT";

    private String tenancyId;

    public OCIAuthentication() {
        this(Method.API_KEY);
    }

    public OCIAuthentication(Method method) {
        this.method = method;
        // The defaults are stored as literal strings here, without the absolute-path conversion
        // that setConfigFile applies.
        if (method.equals(Method.API_KEY)) {
            this.profileName = DEFAULT_PROFILE;
            this.configFile = "~/.oci/config";
        }
    }

    public OCIAuthentication(Method method, String configFile) {
        if (method.equals(Method.RESOURCE_PRINCIPAL) && configFile != null) {
            throw new IllegalArgumentException("configFile cannot be used with RESOURCE_PRINCIPAL");
        }

        // setMethod must run first because setConfigFile and setProfileName both read the method
        // field.
        setMethod(method);
        setConfigFile(configFile);
    }

    public OCIAuthentication(Method method, String configFile, String profileName) {
        if (method.equals(Method.RESOURCE_PRINCIPAL) && (configFile != null || profileName != null)) {
            throw new IllegalArgumentException("configFile and profileName cannot be used with RESOURCE_PRINCIPAL");
        }

        setMethod(method);
        setConfigFile(configFile);
        setProfileName(profileName);
    }

    public Method getMethod() {
        return this.method;
    }

    public String getConfigFile() {
        return this.configFile;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public void setMethod(Method method) {
        this.method = method;
        // Switching to resource principal clears both fields; switching to API key keeps any
        // existing values and fills only the ones that are null.
        if (method.equals(Method.RESOURCE_PRINCIPAL)) {
            this.configFile = null;
            this.profileName = null;
        } else {
            if (this.configFile == null) {
                this.configFile = "~/.oci/config";
            }
            if (this.profileName == null) {
                this.profileName = DEFAULT_PROFILE;
            }
        }
    }

    public void setProfileName(String profileName) {
        if (method.equals(Method.RESOURCE_PRINCIPAL) && profileName != null) {
            throw new IllegalArgumentException("profileName cannot be used with RESOURCE_PRINCIPAL");
        } else if (method.equals(Method.API_KEY) && profileName == null) {
            this.profileName = DEFAULT_PROFILE;
        } else {
            this.profileName = profileName;
        }
    }

    /**
     * For API key, a non-null path is resolved against the current working directory, so
     * "cfg/config" becomes an absolute path under it. For resource principal, a null argument
     * leaves the field untouched.
     */
    public void setConfigFile(String configFile) {
        if (method.equals(Method.RESOURCE_PRINCIPAL) && configFile != null) {
            throw new IllegalArgumentException("configFile cannot be used with RESOURCE_PRINCIPAL");
        } else if (method.equals(Method.API_KEY)) {
            if (configFile == null) {
                this.configFile = "~/.oci/config";
            } else {
                this.configFile = String.valueOf(Paths.get(configFile).toAbsolutePath());
            }
        }
    }

    public String getTenancyId() {
        if (tenancyId == null) {
            // For resource principal, the tenant id comes from the instance metadata service and
            // is returned without being stored, so each call queries the service again; only the
            // API key branch caches its value.
            if (!method.equals(Method.API_KEY)) {
                try {
                    InstanceMetadata instanceMetadata = new InstanceMetadata(
                            InstanceMetadataClient.getInstanceMetadataResponse()
                    );
                    return instanceMetadata.getTenantId();
                } catch (IOException | InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                try {
                    AuthenticationDetailsProvider provider;
                    // Reads the tenancy from the given profile in the config file through the OCI
                    // SDK; any failure is rethrown as a RuntimeException.
                    provider = new ConfigFileAuthenticationDetailsProvider(getConfigFile(), getProfileName());
                    tenancyId =  provider.getTenantId();
                } catch (Exception e) {
                    throw new RuntimeException("Failed to get tenancy ID", e);
                }
            }
        }
        return tenancyId;
    }
}

package oracle.dbtools.core.oci;

import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.SessionTokenAuthenticationDetailsProvider;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Represents the information from the OCI configuration file used
 * to identify the location of the application keys
 */
public final class OCIProfile implements AuthenticationProvider {
    private final String profileName;
    private final ConfigFileReader.ConfigFile configFile;
    private final AuthenticationDetailsProvider provider;

    /**
     * Builder for creating {@link OCIProfile}s
     *
     * @see #builder()
     */
    public static final class Builder {
        private String profileName;
        private Path configFile;

        private Builder() { }

        /**
         * The name of the profile
         */
        public Builder profileName(String profileName) {
            this.profileName = profileName;
            return this;
        }

        /**
         * The OCI configuration file
         */
        public Builder configFile(Path configFile) {
            this.configFile = configFile;
            return this;
        }

        public OCIProfile build() throws IOException {
            return new OCIProfile(this);
        }
    }

    /**
     * Creates a new builder
     *
     * @return a new builder to create new {@link OCIProfile}s
     */
    public static Builder builder() {
        return new Builder();
    }

    private OCIProfile(Builder builder) throws IOException {
        this.profileName = builder.profileName;

        // A builder without a config file throws NullPointerException here, outside the try, so it
        // is not turned into an IOException.
        String configFilePath = builder.configFile.toAbsolutePath().toString();
        try {
            this.configFile = ConfigFileReader.parse(configFilePath, this.profileName);

            // without a key file, authenticate with a session token
            String key_file = configFile.get("key_file");

            // An empty or missing key_file selects session-token authentication; otherwise the API
            // key from the config file is used.
            this.provider = OCIUtils.isEmpty(key_file)
                    ? (AuthenticationDetailsProvider) new SessionTokenAuthenticationDetailsProvider(configFile)
                    : (AuthenticationDetailsProvider) new ConfigFileAuthenticationDetailsProvider(configFile);
        } catch (NullPointerException | IllegalStateException e) {
            throw new IOException(Messages.format("OCI_INVALID_PROFILE", configFilePath, e.getLocalizedMessage()));
        }
    }

    /**
     * @return the profile name
     */
    public String getProfileName() {
        return this.profileName;
    }

    /**
     * @return the value for the given key
     */
    public String getProfileValue(String key) {
        return this.configFile.get(key);
    }

    /**
     * @return the tenancy of the profile
     */
    @Override
    public String getTenantId() {
        return getProfileValue("tenancy");
    }

    /**
     * @return "ProfileName" the profile's name, any other name the profile's value of that key
     */
    @Override
    public String getAuthenticationProperty(String name) {
        return "ProfileName".equals(name) ? profileName : getProfileValue(name);
    }

    /**
     * @return the authentication provider to use for all OCI request
     */
    @Override
    public AuthenticationDetailsProvider getAuthenticationProvider() {
        return provider;
    }
}

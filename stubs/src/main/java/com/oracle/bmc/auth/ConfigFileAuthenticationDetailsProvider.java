// Stand-in for the cloud SDK (the maker's library, not served): authentication read from a profile of
// the configuration file (tenancy, user, fingerprint, key_file, region).
package com.oracle.bmc.auth;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.Region;

public class ConfigFileAuthenticationDetailsProvider implements AuthenticationDetailsProvider {
    private final ConfigFileReader.ConfigFile configFile;

    public ConfigFileAuthenticationDetailsProvider(String configFile, String profile) throws IOException {
        this(ConfigFileReader.parse(configFile, profile));
    }

    public ConfigFileAuthenticationDetailsProvider(ConfigFileReader.ConfigFile configFile) {
        this.configFile = configFile;
    }

    @Override
    public String getKeyId() {
        return configFile.get("tenancy") + "/" + configFile.get("user") + "/" + configFile.get("fingerprint");
    }

    @Override
    public String getTenantId() {
        return configFile.get("tenancy");
    }

    @Override
    public String getUserId() {
        return configFile.get("user");
    }

    @Override
    public String getFingerprint() {
        return configFile.get("fingerprint");
    }

    /** The key file named by key_file ("~" for the home folder), or null when it cannot be read. */
    @Override
    public InputStream getPrivateKey() {
        String keyFile = configFile.get("key_file");
        if (keyFile == null || keyFile.isEmpty()) {
            return null;
        }
        String path = keyFile.startsWith("~") ? System.getProperty("user.home") + keyFile.substring(1) : keyFile;
        try {
            return Files.newInputStream(Paths.get(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static Region getRegionFromConfigFile(ConfigFileReader.ConfigFile configFile) {
        String region = configFile.get("region");
        return region == null ? null : Region.fromRegionId(region);
    }
}

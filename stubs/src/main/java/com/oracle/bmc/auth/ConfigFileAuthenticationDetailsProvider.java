// Stand-in for the cloud SDK (the maker's library, not served): authentication read from a profile of
// the configuration file (tenancy, user, fingerprint, region).
package com.oracle.bmc.auth;

import java.io.IOException;

import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.Region;

public class ConfigFileAuthenticationDetailsProvider implements BasicAuthenticationDetailsProvider {
    private final ConfigFileReader.ConfigFile configFile;

    public ConfigFileAuthenticationDetailsProvider(String configFile, String profile) throws IOException {
        this.configFile = ConfigFileReader.parse(configFile, profile);
    }

    @Override
    public String getKeyId() {
        return configFile.get("tenancy") + "/" + configFile.get("user") + "/" + configFile.get("fingerprint");
    }

    public static Region getRegionFromConfigFile(ConfigFileReader.ConfigFile configFile) {
        String region = configFile.get("region");
        return region == null ? null : Region.fromRegionId(region);
    }
}

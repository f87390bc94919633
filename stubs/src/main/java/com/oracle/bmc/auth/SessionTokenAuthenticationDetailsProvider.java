// Stand-in for the cloud SDK (the maker's library, not served): authentication by the session token of
// a profile (security_token_file); its requests carry the token as key id.
package com.oracle.bmc.auth;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.oracle.bmc.ConfigFileReader;

public class SessionTokenAuthenticationDetailsProvider implements AuthenticationDetailsProvider {
    private final ConfigFileReader.ConfigFile configFile;

    public SessionTokenAuthenticationDetailsProvider(ConfigFileReader.ConfigFile configFile) {
        this.configFile = configFile;
    }

    /** "ST$" and the token, read from the token file; null when the file cannot be read. */
    @Override
    public String getKeyId() {
        String tokenFile = configFile.get("security_token_file");
        if (tokenFile == null) {
            return null;
        }
        String path = tokenFile.startsWith("~") ? System.getProperty("user.home") + tokenFile.substring(1) : tokenFile;
        try {
            return "ST$" + Files.readString(Paths.get(path)).trim();
        } catch (IOException e) {
            return null;
        }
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

    @Override
    public InputStream getPrivateKey() {
        return null;
    }
}

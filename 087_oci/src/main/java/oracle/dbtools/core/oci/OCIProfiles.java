package oracle.dbtools.core.oci;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The profiles of an OCI configuration file ("[NAME]" sections of key=value lines): the file given
 * to the builder, else the one the OCI_SQLCL_CONFIG_FILE setting names (OCI PROFILE name file sets
 * it), else ~/.oci/config. A file that is not there has no profiles.
 */
public final class OCIProfiles {
    public static final String CONFIG_FILE_PROPERTY = "OCI_SQLCL_CONFIG_FILE";

    private final Path configFile;
    private final List<String> profiles;

    private OCIProfiles(Path configFile) throws IOException {
        this.configFile = configFile;
        List<String> names = new ArrayList<>();
        if (Files.isRegularFile(configFile)) {
            for (String line : Files.readAllLines(configFile)) {
                String l = line.trim();
                if (l.startsWith("[") && l.endsWith("]") && !names.contains(l.substring(1, l.length() - 1).trim())) {
                    names.add(l.substring(1, l.length() - 1).trim());
                }
            }
        }
        this.profiles = Collections.unmodifiableList(names);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String configPath;

        private Builder() {
        }

        public Builder configPath(String configPath) {
            this.configPath = configPath;
            return this;
        }

        public OCIProfiles build() throws IOException {
            String path = configPath != null ? configPath : System.getProperty(CONFIG_FILE_PROPERTY);
            if (path == null) {
                return new OCIProfiles(Paths.get(System.getProperty("user.home"), ".oci", "config"));
            }
            return new OCIProfiles(Paths.get(path.startsWith("~") ? System.getProperty("user.home") + path.substring(1) : path));
        }
    }

    public Path getConfigFile() {
        return configFile;
    }

    /** The names of the profiles, in the order of the file. */
    public List<String> listProfiles() {
        return profiles;
    }

    /**
     * The profile of that name, or null when the file has none; IllegalArgumentException when the
     * profile cannot be read.
     */
    public OCIProfile getProfile(String name) {
        if (name == null || !profiles.contains(name)) {
            return null;
        }
        try {
            return OCIProfile.builder().profileName(name).configFile(configFile).build();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getLocalizedMessage(), e);
        }
    }
}

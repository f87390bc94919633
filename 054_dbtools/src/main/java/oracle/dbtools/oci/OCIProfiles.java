/*
 * Reads the OCI config file into a flat Properties object whose keys carry their profile name, and
 * records the profile names in file order. getProfiles, getProperties and getOciClient each reload
 * the file first, so later edits to it are seen on the next call. getProfiles clears the name list
 * before loading, but a direct call to load adds to the existing list.
 */
package oracle.dbtools.oci;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;

public class OCIProfiles {
    private ArrayList<String> _sections = new ArrayList<String>();
    private Properties profiles = null;
    
    public ArrayList<String> getProfiles() throws IOException {
        // always reloads the config file
        _sections.clear();
        load();
        
        return _sections;
    }
    
    public OCIRESTClient getOciClient(String section) throws IOException {
        getProfiles();
        
        // A missing profile or key yields null here, and Builder.build then throws a
        // RuntimeException if tenancy or user is null.
        OCIRESTClient client = new OCIRESTClient.Builder().authUserId(profiles.getProperty(section + "/user"))
                .keyFingerprint(profiles.getProperty(section +"/fingerprint"))
                .tenancyId(profiles.getProperty(section +"/tenancy"))
                .privateKeyPath(profiles.getProperty(section +"/key_file")).build();
        
        return client;
    }
    
    /**
     * The profiles' values, read again, keyed "<profile>/<key>".
     */
    public Properties getProperties() throws IOException {
        getProfiles();
        return profiles;
    }

    public void load() throws IOException {
        // the file OCI PROFILE name file chose, else the default one
        String configFile = System.getProperty("OCI_SQLCL_CONFIG_FILE");
        Path path = configFile != null ? FileSystems.getDefault().getPath(configFile)
                : FileSystems.getDefault().getPath(System.getProperty("user.home"), ".oci", "config");
        
        try (FileReader reader = new FileReader(path.toFile())) {
        
            // keys are stored as "<section>/<key>"; "[name]" lines start a new section
            profiles = new Properties() {
                
                // Keys that come before any header go under ROOT, for example "ROOT/user".
                private String section = "ROOT";
                
                public Object put(Object key, Object value) {
                    // Properties.load splits a line at its first whitespace, so "[my profile]"
                    // arrives as key "[my" and value "profile]". Joining them with a space and
                    // trimming restores the header, and "[DEFAULT]" with an empty value trims back
                    // to "[DEFAULT]".
                    String header = (((String) key) + (" " + value)).trim();
                    if (header.startsWith("[") && header.endsWith("]")) {
                        _sections.add(header.substring(1, header.length() - 1));
                        
                        // Header lines are not stored as properties. A repeated profile name is
                        // listed twice and its keys merge, with later values replacing earlier
                        // ones.
                        return section = header.substring(1, header.length() - 1);
                    } return super.put(section + "/" + key, value);
                }
            };
            
            profiles.load(reader);
        }
    }
}

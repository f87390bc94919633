/*
 * Reads a legacy apex.properties file from a configuration folder and copies five known settings
 * into a sorted Properties under new standalone and jetty keys. The legacy file is deleted once
 * all keys have been copied. migrate() opens the file, calls the private helper once per key,
 * deletes the file and returns the result. If the file does not exist, an empty set is returned.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.Properties;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.SortedProperties;

public class ApexProperties {
    private static final String APEX_IMAGES_DONT_PROMPT_PROP = "apex.images.do.not.prompt";

    private static final String APEX_IMAGES_PROP = "apex.images";

    private static final String APEX_PROPERTIES = "apex.properties";

    private static final String CONTEXT_PATH = "context.path";

    private static final String HTTP_PORT_PROP = "http.port";

    private static final String STATIC_CONTEXT_PATH = "static.context.path";

    private final Path conf;

    public ApexProperties(Path conf) {
        // Holds the full path of apex.properties, not the folder that was passed in.
        this.conf = conf.resolve(APEX_PROPERTIES);
    }

    Properties migrate() throws IOException {
        Properties props = new SortedProperties();
        Properties old = new Properties();
        if (Files.exists(conf)) {
            Reader reader = Files.reader(conf);
            try {
                old.load(reader);
                migrate(props, old, APEX_IMAGES_DONT_PROMPT_PROP, "standalone.static.do.not.prompt");
                migrate(props, old, APEX_IMAGES_PROP, "standalone.static.path");
                migrate(props, old, CONTEXT_PATH, "standalone.context.path");
                migrate(props, old, STATIC_CONTEXT_PATH, "standalone.static.context.path");
                migrate(props, old, HTTP_PORT_PROP, "jetty.port");
                // Deletion runs only after load and every copy succeed; an IOException from load
                // skips it and leaves the file in place.
                Files.delete(conf);
            } finally {
                Closeables.close(reader);
            }
        }
        return props;
    }

    /**
     * Writes the value of name under the fourth argument's key, so the names run from old to new.
     * A missing key is skipped, so the result has only keys that were present.
     */
    private void migrate(Properties props, Properties old, String name, String oldName) {
        String value = old.getProperty(name);
        if (value != null) {
            props.put(oldName, value);
        }
    }
}

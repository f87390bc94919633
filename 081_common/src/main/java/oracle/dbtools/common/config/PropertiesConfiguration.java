package oracle.dbtools.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.SortedProperties;

/**
 * A simple, read only configuration backed by a set of properties, either given
 * directly or loaded from an input stream. It is not persistent.
 */
public class PropertiesConfiguration extends ConfigurationBase {

    public PropertiesConfiguration(InputStream content) throws IOException {
        // The stream is read fully into sorted properties before this object exists; the caller
        // still owns and must close it.
        this(properties(content));
    }
    
    public PropertiesConfiguration(Properties properties) {
        // The properties are wrapped, not copied, so later changes to the same Properties object
        // show through this configuration.
        values = asArray(properties);
    }

    /* ---------------------------------------------------------------------
     * Protected methods for extenders
     * ---------------------------------------------------------------------
     */

    /**
     * @return the property values store for this configuration.
     */
    @Override
    protected AssociativeArray<String, String> values() {
        return values;
    }

    /* ---------------------------------------------------------------------
     * Private methods - helpers for the public ones. 
     * ---------------------------------------------------------------------
     */

    private static AssociativeArray<String, String> asArray(Properties props) {
        return new FromProperties(props);
    }
    
    private static Properties properties(InputStream content) throws IOException {
        // Sorted properties keep the key order stable, so iteration and any saved output come out
        // in name order.
        Properties props = new SortedProperties();
        ConfigFiles.load(props, content);
        return props;
    }

    /** Expose Properties as an array. */
    public static final class FromProperties extends AssociativeArrays.Base<String, String> {
        private final Properties props;
        public FromProperties(Properties props) {
            this.props = props;
        }
        @Override public String get(Object key) {
            // A null key throws here, since toString is called on it before the lookup.
            return props.getProperty(key.toString());
        }
        @Override public Iterator<String> iterator() {
            // Keys are turned into strings because Properties may hold non-string keys in its key
            // set.
            return Iterators.transform(props.keySet().iterator(), Iterators.AS_STRING);
        }
    }

    /* ---------------------------------------------------------------------
     * Private fields that follow. 
     * ---------------------------------------------------------------------
     */

    /** The properties accessible as an array. */
    private final AssociativeArray<String, String> values;
}

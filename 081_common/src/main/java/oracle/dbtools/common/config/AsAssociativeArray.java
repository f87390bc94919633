package oracle.dbtools.common.config;

import java.util.Iterator;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Sees a configuration's settings as an associative array of names and values.
 */
public final class AsAssociativeArray {

    private AsAssociativeArray() {
    }

    /**
     * @return the settings of the configuration (a view, not a copy)
     */
    public static AssociativeArray<String, String> asAssociativeArray(final Configuration conf) {
        return new AssociativeArrays.Base<String, String>() {
            @Override
            public String get(final Object name) {
                return name == null ? null : conf.get(name.toString());
            }

            @Override
            public Iterator<String> iterator() {
                return conf.propertyNames().iterator();
            }
        };
    }
}

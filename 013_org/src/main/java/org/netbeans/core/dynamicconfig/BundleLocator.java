/*
 * Lets a pluggable locator report bundle jars through a Response, which writes them into a shared
 * Properties map. It stores the location under a key derived from the symbolic name and the
 * original name under "cnb.", and sets "enabled." to true only for enabled bundles.
 */
package org.netbeans.core.dynamicconfig;

import java.util.Properties;

public interface BundleLocator {
    public void search(Response response);
    public final class Response {
        final Properties props;

        Response(Properties props) {
            this.props = props;
        }

        public void autoload(String symbolicName, String location) {
            put(symbolicName, location, false);
        }

        public void enabled(String symbolicName, String location) {
            put(symbolicName, location, true);
        }

        private void put(String symbolicName, String location, boolean enabled) {
            // For example, org.foo-bar becomes org-foo_bar.
            String fileName = symbolicName.replace('-', '_').replace('.', '-');
            props.put(fileName, location);
            props.put("cnb." + fileName, symbolicName); // NOI18N
            if (enabled) {
                props.put("enabled." + fileName, "true"); // NOI18N
            }
        }
    } 
}

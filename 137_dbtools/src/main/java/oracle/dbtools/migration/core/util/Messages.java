/*
 * Looks up localized text by key in this package's own resource bundle, which is loaded once on
 * class initialization.
 */
package oracle.dbtools.migration.core.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.core.util.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // An absent key returns "!key!" rather than throwing MissingResourceException.
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localized text by key in one resource bundle, which is loaded once when the class is
 * first initialized.
 */
package oracle.dbtools.migration.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.core.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives "!key!" instead of an exception, so absent entries stay visible.
            return '!' + key + '!';
        }
    }
}

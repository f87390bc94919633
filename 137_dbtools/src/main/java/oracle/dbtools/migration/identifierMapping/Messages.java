/*
 * Looks up this package's localized messages by key in one resource bundle, which is loaded once
 * when the class is initialized.
 */
package oracle.dbtools.migration.identifierMapping;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static access to the messages bundle of this package.
 */
public class Messages {
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.identifierMapping.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks instead of an exception, e.g.
            // "x" gives "!x!".
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localized strings in the convert messages bundle, loaded once when the class
 * initializes. A missing key does not throw: it returns the key wrapped in exclamation marks, so
 * "ConvertFailed" becomes "!ConvertFailed!".
 */
package oracle.dbtools.migration.convert;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.convert.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(final String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (final MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

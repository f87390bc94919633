package oracle.dbtools.migration.workbench.core.repository;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gets messages from messages.properties.
 */
public class Messages {
    /** The Constant BUNDLE_NAME. */
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.repository.messages"; //$NON-NLS-1$

    /** The Constant RESOURCE_BUNDLE. */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Instantiates a new messages.
     */
    private Messages() {}

    /**
     * Gets the string.
     *
     * @param key the key
     *
     * @return the string
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key never throws; it returns the key wrapped in exclamation marks, so an
            // absent message shows up visibly in the UI instead of failing.
            return '!' + key + '!';
        }
    }
}

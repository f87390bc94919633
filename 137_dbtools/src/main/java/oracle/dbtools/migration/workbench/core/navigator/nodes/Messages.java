package oracle.dbtools.migration.workbench.core.navigator.nodes;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "oracle.dbtools.migration.workbench.core.navigator.nodes.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Get a message from the property file
     * @param key message key
     * @return text from the property file
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back as !key!, so an absent translation shows up in the UI
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}

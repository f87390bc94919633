package oracle.dbtools.raptor.console.impl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The help texts of the console's widgets and key sequences. A text not in the bundle comes back
 * as "!key!", which tells the callers to derive the text from the key.
 */
final class KeyMapHelp {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.console.impl.KeyMapHelp"; //$NON-NLS-1$

    private KeyMapHelp() {
    }

    static String getString(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

/*
 * Looks up localized message strings by key in the resource bundle named after this class's full
 * name.
 */
package oracle.dbtools.raptor.scriptrunner.commands.ocidbmetrics;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of {@link OCIUtil}'s calls to the cloud's identity service.
 */
public final class OCIUtilMessages {
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(OCIUtilMessages.class.getName());

    private OCIUtilMessages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. !x!, instead of an
            // exception.
            return '!' + key + '!';
        }
    }

    public static String get(String key) {
        return getString(key);
    }
}

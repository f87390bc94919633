/*
 * Localized messages of the file transformers, looked up on each call in the bundle named after
 * this class, for the given locale.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.file;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the file transformers (Messages.properties beside this class).
 */
final class Messages {

    enum Key {
        CREATE_DIRECTORY_FAILED,
        CREATE_FILE_FAILED,
        FILE_ALREADY_EXISTS,
        NOT_A_DIRECTORY,
        NOT_A_FILE
    }

    private Messages() {
    }

    static String getString(Key key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName(), locale);
        // The constant's name is the property key, and a key missing from the bundle throws
        // MissingResourceException.
        return bundle.getString(key.toString());
    }
}

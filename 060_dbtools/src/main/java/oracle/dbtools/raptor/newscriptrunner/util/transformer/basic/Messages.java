/*
 * Fetches the message text for a key from the resource bundle named after this class, in the
 * locale asked for.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the basic transformers (Messages.properties beside this class).
 */
final class Messages {

    enum Key {
        NOT_AN_ENUM_ITEM,
        NOT_A_VALUE_OF_TYPE,
        OUT_OF_RANGE
    }

    private Messages() {
    }

    static String getString(Key key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName(), locale);
        // The enum constant's name is the key looked up in the bundle.
        return bundle.getString(key.toString());
    }
}

package oracle.dbtools.raptor.newscriptrunner.util.transformer.number;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the number transformers (Messages.properties beside this class).
 */
final class Messages {

    enum Key {
        FORMAT_ERROR
    }

    private Messages() {
    }

    static String getString(Key key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName(), locale);
        return bundle.getString(key.toString());
    }
}

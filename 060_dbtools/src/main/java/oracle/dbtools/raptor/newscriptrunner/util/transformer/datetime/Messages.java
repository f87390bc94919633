package oracle.dbtools.raptor.newscriptrunner.util.transformer.datetime;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the datetime transformers (Messages.properties beside this class).
 */
final class Messages {

    enum Key {
        DATE_FORMAT_ERROR
    }

    private Messages() {
    }

    static String getString(Key key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName(), locale);
        return bundle.getString(key.toString());
    }
}

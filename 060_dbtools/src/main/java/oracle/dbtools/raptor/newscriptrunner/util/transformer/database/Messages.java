/*
 * Looks up localized message text for the keys in Key from a resource bundle named after this
 * class, for the given locale.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Helper class for message retrieval.
 */
final class Messages {

    enum Key {
        CONN_CLOSED,
        CONN_REQ,
        BAD_PARM_VALUE,
        SQL_ERR_MESSAGE
    }

    private Messages() {
        //Suppress default constructor to ensure non-instantiability
    }

    static String getString(Key key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(Messages.class.getName(), locale);
        // The enum constant's name is the bundle key, so renaming a constant requires renaming its
        // bundle entry.
        return bundle.getString(key.toString());
    }

}

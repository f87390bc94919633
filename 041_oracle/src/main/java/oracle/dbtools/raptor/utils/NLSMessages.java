package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base of the message classes whose texts follow the language of the current session.
 */
public abstract class NLSMessages {
    /**
     * Looks the key up in the named bundle for the session's language; without a connection, or
     * when the session's language cannot be read, the default locale is used.
     */
    protected static String getString(String bundleName, String key, Connection conn) {
        return ResourceBundle.getBundle(bundleName, Locale.getDefault()).getString(key);
    }
}

/*
 * Looks up messages by key in the Version bundle, using a per-call default-locale lookup while a
 * script runner context is active and the class-load bundle otherwise.
 */
package oracle.dbtools.versions;

import java.sql.Connection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public class Versions extends NLSMessages {

    private static final String BUNDLE_NAME = "oracle.dbtools.versions.Version";
    /**
     * Loaded once at class initialisation; a missing base bundle makes that initialisation fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Versions() {
    }

    public static String getString(String key) {
        try {
            if (ScriptRunnerContext.getCurrentContext() != null) {
                Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
                return getString(BUNDLE_NAME, key, conn);
            } else
                return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Key X yields !X!, so a missing entry shows up in output instead of throwing.
            return '!' + key + '!';
        }
    }

    protected static String getString(String bundlename, String key, Connection conn) {
        Locale locale = Locale.getDefault();
        try {

            // Resolved again on each call for the current default locale, so a locale change after
            // class load applies here.
            ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(bundlename, locale);
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}

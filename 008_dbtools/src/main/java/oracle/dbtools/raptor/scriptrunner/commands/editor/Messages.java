/*
 * Looks up localized message text for the editor commands from the resource bundle named by
 * BUNDLE_NAME, returning "!key!" when a key is missing.
 */
package oracle.dbtools.raptor.scriptrunner.commands.editor;

import java.sql.Connection;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public class Messages extends NLSMessages {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.editor.Messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * With a current script-runner context, the lookup goes through the three-argument getString,
     * which loads the bundle for the default locale; otherwise the bundle cached at class load is
     * used. A missing key "X" yields "!X!".
     */
    public static String getString(String key) {
        try {
            if (ScriptRunnerContext.getCurrentContext() != null) {
                java.sql.Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
                return getString(BUNDLE_NAME, key, conn);
            }
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }


    /**
     * The connection argument is not read; the locale always comes from Locale.getDefault().
     */
    protected static String getString(String bundlename, String key, java.sql.Connection conn) {
        Locale locale = Locale.getDefault();
        try {
            return ResourceBundle.getBundle(bundlename, locale).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

}

/*
 * Looks up translatable text for the command-line editor by key. While a script runner context is
 * active, the key goes through the inherited NLS lookup along with that context's current
 * connection. Otherwise it is read from the bundle loaded when the class initialises.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.editor;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

/**
 * Translatable strings.
 */
public class Messages extends NLSMessages{
  
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.cmdline.editor.Messages";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);
    
    
    private Messages() {}
    
    public static String getString(String key) {
        try {
            if (ScriptRunnerContext.getCurrentContext() != null) {
                Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
                return getString(BUNDLE_NAME, key, conn);
            } else {
                return RESOURCE_BUNDLE.getString(key);
            }
        } catch (MissingResourceException e) {
            // A key that cannot be found, say FOO, comes back as !FOO! instead of an exception, so
            // the gap shows up in the output.
            return '!' + key + '!';
        }
    }
}

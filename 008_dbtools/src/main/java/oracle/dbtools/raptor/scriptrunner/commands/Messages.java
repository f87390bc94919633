/*
 * Looks up localized messages for these commands. When a script runner context is current, the
 * lookup goes through the NLSMessages helper with that context's connection; otherwise it uses the
 * bundle loaded here. A missing key never throws to the caller.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.sql.Connection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.NLSMessages;

public class Messages extends NLSMessages {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.Messages"; //$NON-NLS-1$

    /**
     * The bundle is loaded once, when the class is first used.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try
        {
            //with a current context, look the message up through its connection
            if (ScriptRunnerContext.getCurrentContext() != null)
            {
                Connection conn = ScriptRunnerContext.getCurrentContext().getCurrentConnection();
                return getString(BUNDLE_NAME, key, conn);
            }
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key comes back marked rather than empty. For example, "HistoryCommand.99"
            // returns "!HistoryCommand.99!".
            return '!' + key + '!';        
        }
    }
}

/*
 * Gives static access to the CommandsHelp resource bundle, which is loaded once when the class
 * initializes; the private constructor prevents instances.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommandsHelp {
    private static final String          BUNDLE_NAME     =
        "oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private CommandsHelp() {}

    /**
     * A missing key yields null instead of an exception, so callers must check the result.
     */
    public static String getString( String key ) {
        try {
            return RESOURCE_BUNDLE.getString( key );
        } catch( MissingResourceException e ) {
            return null;
        }
    }

    /**
     * Get all keys
     *
     * @return enumeration of Keys
     */
    public static Enumeration<String> getKeys() {
        return RESOURCE_BUNDLE.getKeys();
    }

}

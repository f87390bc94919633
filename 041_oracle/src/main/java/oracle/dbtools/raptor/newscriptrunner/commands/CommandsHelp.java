/*
 * Gives static access to one resource bundle, loaded once when the class initializes and shared by
 * every call. getString returns the text for a key, or null when the key is missing, and getKeys
 * enumerates the bundle's keys.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommandsHelp {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private CommandsHelp() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
    
    public static Enumeration<String> getKeys()
    {
        return RESOURCE_BUNDLE.getKeys();
    }
    
}

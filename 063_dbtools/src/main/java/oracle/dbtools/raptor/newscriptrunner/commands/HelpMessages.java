/*
 * Gives static access to the HelpMessages resource bundle, loaded once at class initialization;
 * the private constructor keeps the class from being instantiated.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class HelpMessages {
    private static final String          BUNDLE_NAME     =
        "oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME );

    private HelpMessages() {}

    /**
     * Returns null rather than throwing when the key is absent from the bundle.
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

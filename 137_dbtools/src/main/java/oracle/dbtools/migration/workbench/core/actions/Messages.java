/*
 * Looks up localized strings for the actions package from a resource bundle loaded once, when the
 * class initializes.
 */
package oracle.dbtools.migration.workbench.core.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{

    private static final String BUNDLE_NAME =
        "oracle.dbtools.migration.workbench.core.actions.messages";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {

    }

    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key comes back between exclamation marks, as "!Foo!", so the gap shows in
            // the UI instead of throwing.
            return '!' + key + '!';
        }
    }
}

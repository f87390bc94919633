/*
 * Looks up localized generation messages in the oracle.dbtools.migration.generate.messages bundle,
 * which is loaded once when the class initializes.
 */
package oracle.dbtools.migration.generate;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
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
            // A missing key returns the key wrapped in exclamation marks, e.g.
            // !GenerateWorker.39!, instead of throwing.
            return '!' + key + '!';
        }
    }

    private static final String BUNDLE_NAME = "oracle.dbtools.migration.generate.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);
}

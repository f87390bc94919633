/*
 * Looks up localized strings for the logging package from a resource bundle loaded once at class
 * initialization.
 */
package oracle.dbtools.migration.workbench.core.logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME =
		"oracle.dbtools.migration.workbench.core.logging.messages";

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
			// A missing key returns as "!key!" instead of throwing.
			return '!' + key + '!';
		}
	}
}

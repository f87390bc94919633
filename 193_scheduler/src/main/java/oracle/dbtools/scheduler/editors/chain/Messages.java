/*
 * Looks up localized strings in the chain editors' resource bundle, loaded once when the class
 * initializes. A missing key comes back wrapped in exclamation marks, such as "!X!", instead of
 * throwing.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The string externalizer.
 */
public class Messages
{

	private static final String BUNDLE_NAME = "oracle.dbtools.scheduler.editors.chain.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

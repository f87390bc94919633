/*
 * Resolves message keys to strings from a resource bundle loaded once at class initialization; a
 * missing key comes back wrapped in exclamation marks.
 */
package oracle.dbtools.raptor.proformatter;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.proformatter.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For key abc this yields !abc!.
			return '!' + key + '!';
		}
	}
}

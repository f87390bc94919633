/*
 * Looks up localized strings in a resource bundle that is loaded once, when the class initializes,
 * so a missing bundle fails on first use of the class.
 */
package oracle.dbtools.raptor.onsd;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.onsd.messages"; //$NON-NLS-1$
 
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);
 
	private Messages() {
	}
 
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A key "title" with no entry returns "!title!" rather than throwing.
			return '!' + key + '!';
		}
	}
}

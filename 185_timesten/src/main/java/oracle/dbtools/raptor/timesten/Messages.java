/*
 * Looks up display strings by key in the package's messages resource bundle, loaded once when the
 * class initializes.
 */
package oracle.dbtools.raptor.timesten;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.timesten.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example
			// "!Foo.title!", instead of throwing.
			return '!' + key + '!';
		}
	}
}

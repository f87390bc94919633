package oracle.dbtools.cmdline;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the data readers (the import's spreadsheet readers), from the Messages bundle
 * beside this class. A missing key gives the key wrapped in '!'.
 */
public class Messages {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.dbtools.cmdline.Messages",
			java.util.Locale.getDefault(), Messages.class.getClassLoader());

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String format(String key, Object... arguments) {
		return MessageFormat.format(getString(key), arguments);
	}
}

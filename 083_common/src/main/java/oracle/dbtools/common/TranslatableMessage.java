package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message held in the resource bundle named after a class, under a key, with the text used when
 * the bundle lacks it and the values of its placeholders.
 */
public class TranslatableMessage {
	public TranslatableMessage(final Class<?> bundle, final String key, final String defaultText, final Object... arguments) {
		this.bundle = bundle;
		this.key = key;
		this.defaultText = defaultText;
		this.arguments = arguments;
	}

	/**
	 * @return the text in the locale, the default text when the bundle lacks the key, or the key
	 *         when there is no default text either
	 */
	public String toString(final Locale locale) {
		String text;
		try {
			text = ResourceBundle.getBundle(bundle.getName(), locale, bundle.getClassLoader()).getString(key);
		} catch (final MissingResourceException e) {
			text = defaultText == null ? key : defaultText;
		}
		return arguments == null || arguments.length == 0 ? text : MessageFormat.format(text, arguments);
	}

	@Override
	public String toString() {
		return toString(Locale.getDefault());
	}

	private final Object[] arguments;
	private final Class<?> bundle;
	private final String defaultText;
	private final String key;
}

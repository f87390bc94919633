package oracle.dbtools.injector;

import java.text.MessageFormat;

import oracle.dbtools.injector.impl.InjectorMessages;

/**
 * A message of the injector: a key of the injector's message bundle, the text used where the
 * bundle lacks the key, and the arguments of the text.
 */
public class InjectorLocalizable {
	public InjectorLocalizable(Class<?> bundle, String key, String defaultText, Object... arguments) {
		this.bundle = bundle;
		this.key = key;
		this.defaultText = defaultText;
		this.arguments = arguments;
	}

	/**
	 * @return the text of the message in the default locale
	 */
	@Override
	public String toString() {
		String text = InjectorMessages.class == bundle ? InjectorMessages.getString(key) : null;
		if (text == null || text.equals('!' + key + '!')) {
			text = defaultText;
		}
		return arguments == null || arguments.length == 0 ? text : MessageFormat.format(text, arguments);
	}

	private final Object[] arguments;
	private final Class<?> bundle;
	private final String defaultText;
	private final String key;
}

package oracle.dbtools.cmdline;

import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * A question put to the user on the console, its text a key of the command messages.
 */
class Prompt {
	private final String defaultValue;
	private final String messageKey;
	private final String[] legalValues;

	private Prompt(String messageKey, String defaultValue, String... legalValues) {
		this.defaultValue = defaultValue;
		this.messageKey = messageKey;
		this.legalValues = legalValues;
	}

	/**
	 * Asks "message [default]:" until the answer is not empty (and one of the legal values, when the
	 * prompt has any); an empty answer takes the default.
	 */
	String prompt(Console console, String... messageArguments) {
		StringBuilder text = new StringBuilder(CommandMessages.format(messageKey, (Object[]) messageArguments));
		if (defaultValue != null) {
			text.append(" [").append(defaultValue).append("]");
		}
		text.append(":");
		String value = null;
		while (NullOrEmpty.nullOrEmpty(value)) {
			value = console.readLine(text.toString());
			if (NullOrEmpty.nullOrEmpty(value) && defaultValue != null) {
				value = defaultValue;
			} else if (legalValues.length > 0 && !java.util.Arrays.asList(legalValues).contains(value)) {
				value = null;
			}
		}
		return value;
	}

	static Prompt prompt(String messageKey, String defaultValue, String... legalValues) {
		return new Prompt(messageKey, defaultValue, legalValues);
	}
}

package oracle.dbtools.standalone;

import java.util.Arrays;

import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * A question put to the user on the console, its text a key of the standalone messages.
 */
class Prompt {
    private Prompt(final String messageKey, final String defaultValue, final boolean required, final String... choices) {
        this.messageKey = messageKey;
        this.defaultValue = defaultValue;
        this.required = required;
        this.choices = choices;
    }

    /**
     * Asks "message [default]:" until the answer is acceptable: one of the choices if there are
     * any, and not empty if the question is required. An empty answer takes the default.
     */
    String prompt(final Console console) {
        final StringBuilder text = new StringBuilder(StandaloneMessages.getString(messageKey));
        if (defaultValue != null) {
            text.append(" [").append(defaultValue).append("]");
        }
        text.append(":");
        while (true) {
            final String answer = console.readLine(text.toString());
            String value = answer;
            if (NullOrEmpty.nullOrEmpty(value) && defaultValue != null) {
                value = defaultValue;
            }
            final boolean chosen = choices.length == 0 || Arrays.asList(choices).contains(value);
            if (chosen && (!required || !NullOrEmpty.nullOrEmpty(value))) {
                return value;
            }
            if (answer == null) {
                return null;
            }
        }
    }

    void setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * A question whose empty answer (without a default) is accepted.
     */
    static Prompt prompt(final String messageKey, final String defaultValue) {
        return new Prompt(messageKey, defaultValue, false);
    }

    static Prompt prompt(final String messageKey, final String defaultValue, final boolean required, final String... choices) {
        return new Prompt(messageKey, defaultValue, required, choices);
    }

    private final String[] choices;
    private String defaultValue;
    private final String messageKey;
    private final boolean required;
}

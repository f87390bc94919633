package oracle.dbtools.extension.diff.exceptions;

import oracle.dbtools.extension.diff.Messages;

/**
 * A failed step of the diff; the message is the diff bundle's text for the key, filled with the
 * arguments.
 */
public class DiffProcessingException extends Exception {

    private final String key;
    private final Object[] args;

    public DiffProcessingException(String key, Object... arguments) {
        super(Messages.format(key, arguments));
        this.key = key;
        this.args = arguments;
    }

    public DiffProcessingException(String key, Exception cause, Object... arguments) {
        super(Messages.format(key, arguments), cause);
        this.key = key;
        this.args = arguments;
    }

    public String getMessageKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }
}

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

    /** Without arguments the message is the cause's (the key, such as DIFF_ERROR_FAILED, is printed around it). */
    public DiffProcessingException(String key, Exception cause, Object... arguments) {
        super(arguments.length == 0 && cause != null ? String.valueOf(cause.getMessage()) : Messages.format(key, arguments), cause);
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

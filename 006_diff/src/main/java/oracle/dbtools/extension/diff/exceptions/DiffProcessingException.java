package oracle.dbtools.extension.diff.exceptions;

import oracle.dbtools.extension.diff.Messages;

/**
 * A failed step of the diff; the message is the diff bundle's text for the key, filled with the
 * arguments. The command prints the key with its arguments from {3} (after the color, the reset and
 * the level prefix), so the message takes them from there too, with no color and no prefix.
 */
public class DiffProcessingException extends Exception {

    private final String key;
    private final Object[] args;

    public DiffProcessingException(String key, Object... arguments) {
        super(text(key, arguments));
        this.key = key;
        this.args = arguments;
    }

    /** Without arguments the message is the cause's (the key, such as DIFF_ERROR_FAILED, is printed around it). */
    public DiffProcessingException(String key, Exception cause, Object... arguments) {
        super(arguments.length == 0 && cause != null ? String.valueOf(cause.getMessage()) : text(key, arguments), cause);
        this.key = key;
        this.args = arguments;
    }

    private static String text(String key, Object[] arguments) {
        Object[] all = new Object[3 + arguments.length];
        java.util.Arrays.fill(all, 0, 3, "");
        System.arraycopy(arguments, 0, all, 3, arguments.length);
        return Messages.format(key, all);
    }

    public String getMessageKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }
}

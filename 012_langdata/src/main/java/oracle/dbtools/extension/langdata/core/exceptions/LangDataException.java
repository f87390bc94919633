/*
 * A checked exception with no fields of its own; its five constructors forward message, cause and
 * flags to Exception.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class LangDataException extends Exception {

    public LangDataException() {
        super();
    }

    public LangDataException(String message) {
        super(message);
    }

    public LangDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public LangDataException(Throwable cause) {
        super(cause);
    }

    /**
     * Only subclasses or same-package code can use this form to disable suppression or stack
     * traces.
     */
    protected LangDataException(String message, Throwable cause,
                                 boolean enableSuppression,
                                 boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

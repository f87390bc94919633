/*
 * A checked exception that adds no behaviour; each of its five constructors passes message, cause
 * or flags through to Exception unchanged.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class SYSDBAPrivilegesRequired extends Exception {

    public SYSDBAPrivilegesRequired() {
        super();
    }

    public SYSDBAPrivilegesRequired(String message) {
        super(message);
    }

    public SYSDBAPrivilegesRequired(String message, Throwable cause) {
        super(message, cause);
    }

    public SYSDBAPrivilegesRequired(Throwable cause) {
        super(cause);
    }

    /**
     * Protected, so only subclasses or package code can disable suppression or writable stack
     * traces.
     */
    protected SYSDBAPrivilegesRequired(String message, Throwable cause,
                                             boolean enableSuppression,
                                             boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

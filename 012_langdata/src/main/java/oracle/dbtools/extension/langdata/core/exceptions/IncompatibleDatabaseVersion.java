/*
 * A checked exception that adds no fields or behaviour; every constructor passes its arguments
 * straight through to the matching Exception constructor.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class IncompatibleDatabaseVersion extends Exception {

    public IncompatibleDatabaseVersion() {
        super();
    }

    public IncompatibleDatabaseVersion(String message) {
        super(message);
    }

    public IncompatibleDatabaseVersion(String message, Throwable cause) {
        super(message, cause);
    }

    public IncompatibleDatabaseVersion(Throwable cause) {
        super(cause);
    }

    /**
     * Protected, so only subclasses or package code can disable suppression or stack-trace
     * capture.
     */
    protected IncompatibleDatabaseVersion(String message, Throwable cause,
                                boolean enableSuppression,
                                boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

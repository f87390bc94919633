/*
 * A checked exception with no added state; its five constructors delegate directly to the matching
 * Exception constructors.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class OracleHomeNotFound extends Exception {

    public OracleHomeNotFound() {
        super();
    }

    public OracleHomeNotFound(String message) {
        super(message);
    }

    public OracleHomeNotFound(String message, Throwable cause) {
        super(message, cause);
    }

    public OracleHomeNotFound(Throwable cause) {
        super(cause);
    }

    /**
     * Only subclasses or this package can call it, to disable suppression or writable stack
     * traces.
     */
    protected OracleHomeNotFound(String message, Throwable cause,
                                    boolean enableSuppression,
                                    boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

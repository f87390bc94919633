/*
 * A checked exception carrying only a message and cause; each of its five constructors hands its
 * arguments directly to Exception.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class InvalidMountDirectory extends Exception {

    public InvalidMountDirectory() {
        super();
    }

    public InvalidMountDirectory(String message) {
        super(message);
    }

    public InvalidMountDirectory(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidMountDirectory(Throwable cause) {
        super(cause);
    }

    /**
     * Protected form letting subclasses or package code switch off suppression or stack-trace
     * capture.
     */
    protected InvalidMountDirectory(String message, Throwable cause,
                                          boolean enableSuppression,
                                          boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

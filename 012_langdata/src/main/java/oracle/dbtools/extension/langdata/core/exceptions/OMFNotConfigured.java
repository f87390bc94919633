/*
 * A checked exception that holds nothing beyond Exception's state; its five constructors pass
 * message and cause straight to the superclass.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class OMFNotConfigured extends Exception {

    public OMFNotConfigured() {
        super();
    }

    public OMFNotConfigured(String message) {
        super(message);
    }

    public OMFNotConfigured(String message, Throwable cause) {
        super(message, cause);
    }

    public OMFNotConfigured(Throwable cause) {
        super(cause);
    }

    /**
     * Protected, so only subclasses or package code can turn off suppression or stack-trace
     * capture.
     */
    protected OMFNotConfigured(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

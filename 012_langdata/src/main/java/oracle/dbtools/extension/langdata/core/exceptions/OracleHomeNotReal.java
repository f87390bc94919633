/*
 * A checked exception that carries only message and cause; its five constructors forward them
 * unchanged to Exception.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class OracleHomeNotReal extends Exception {

    public OracleHomeNotReal() {
        super();
    }

    public OracleHomeNotReal(String message) {
        super(message);
    }

    public OracleHomeNotReal(String message, Throwable cause) {
        super(message, cause);
    }

    public OracleHomeNotReal(Throwable cause) {
        super(cause);
    }

    /**
     * Protected form for subclasses or package code that need suppression or stack-trace capture
     * switched off.
     */
    protected OracleHomeNotReal(String message, Throwable cause,
                                 boolean enableSuppression,
                                 boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

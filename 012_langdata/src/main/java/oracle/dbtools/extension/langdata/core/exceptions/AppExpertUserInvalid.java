/*
 * A checked exception with no state of its own; its five constructors forward message, cause and
 * flags unchanged to Exception.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class AppExpertUserInvalid extends Exception {

    public AppExpertUserInvalid() {
        super();
    }

    public AppExpertUserInvalid(String message) {
        super(message);
    }

    public AppExpertUserInvalid(String message, Throwable cause) {
        super(message, cause);
    }

    public AppExpertUserInvalid(Throwable cause) {
        super(cause);
    }

    /**
     * Only subclasses or same-package code reach this form, which can turn off suppression or
     * stack-trace capture.
     */
    protected AppExpertUserInvalid(String message, Throwable cause,
                                    boolean enableSuppression,
                                    boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

/*
 * A checked exception with no fields of its own, so callers must catch or declare it; all five
 * constructors delegate to Exception.
 */
package oracle.dbtools.extension.langdata.core.exceptions;

public class SQLQueryExecutionException extends Exception {

    public SQLQueryExecutionException() {
        super();
    }

    public SQLQueryExecutionException(String message) {
        super(message);
    }

    public SQLQueryExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SQLQueryExecutionException(Throwable cause) {
        super(cause);
    }

    /**
     * Only subclasses or same-package code reach this form, which controls suppression and
     * stack-trace capture.
     */
    protected SQLQueryExecutionException(String message, Throwable cause,
                                boolean enableSuppression,
                                boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

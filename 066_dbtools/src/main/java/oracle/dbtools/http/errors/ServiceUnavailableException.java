/*
 * Signals 503 by passing that status to the superclass with the given reasons and, where one is
 * given, the cause.
 */
package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

/**
 * Answers 503 Service Unavailable.
 */
public class ServiceUnavailableException extends ServletResponseException {
    public ServiceUnavailableException(Reason... reasons) {
        super(HttpURLConnection.HTTP_UNAVAILABLE, reasons);
    }

    public ServiceUnavailableException(Throwable cause, Reason... reasons) {
        super(HttpURLConnection.HTTP_UNAVAILABLE, cause, reasons);
    }

    /**
     * Accepts reasons already held in a collection, where the varargs form would need an array.
     */
    public ServiceUnavailableException(Throwable cause, Iterable<Reason> reasons) {
        super(HttpURLConnection.HTTP_UNAVAILABLE, cause, reasons);
    }

    private static final long serialVersionUID = 1L;
}

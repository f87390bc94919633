/*
 * Signals that the request is answered 400 Bad Request. An optional cause and the reasons are
 * handed to ServletResponseException.
 */
package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

/**
 * Answers 400 Bad Request.
 */
public class BadRequestException extends ServletResponseException {
    public BadRequestException(Reason... reasons) {
        super(HttpURLConnection.HTTP_BAD_REQUEST, reasons);
    }

    public BadRequestException(Throwable cause, Reason... reasons) {
        super(HttpURLConnection.HTTP_BAD_REQUEST, cause, reasons);
    }

    /**
     * Takes reasons already collected as an Iterable rather than as an array.
     */
    public BadRequestException(Throwable cause, Iterable<Reason> reasons) {
        super(HttpURLConnection.HTTP_BAD_REQUEST, cause, reasons);
    }

    private static final long serialVersionUID = 1L;
}

/*
 * Signals a 500 Internal Server Error answer. An optional cause and the reasons, given as an array
 * or an Iterable, are passed to ServletResponseException.
 */
package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

/**
 * Answers 500 Internal Server Error.
 */
public class InternalServerException extends ServletResponseException {
    public InternalServerException(Reason... reasons) {
        super(HttpURLConnection.HTTP_INTERNAL_ERROR, reasons);
    }

    public InternalServerException(Throwable cause, Reason... reasons) {
        super(HttpURLConnection.HTTP_INTERNAL_ERROR, cause, reasons);
    }

    public InternalServerException(Throwable cause, Iterable<Reason> reasons) {
        super(HttpURLConnection.HTTP_INTERNAL_ERROR, cause, reasons);
    }

    private static final long serialVersionUID = 1L;
}

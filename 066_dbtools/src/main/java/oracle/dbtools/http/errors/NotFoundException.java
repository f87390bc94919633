/*
 * Signals a 404 Not Found answer, handing the reasons and an optional cause to
 * ServletResponseException.
 */
package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

/**
 * Answers 404 Not Found.
 */
public class NotFoundException extends ServletResponseException {
    public NotFoundException(Reason... reasons) {
        super(HttpURLConnection.HTTP_NOT_FOUND, reasons);
    }

    public NotFoundException(Throwable cause, Reason... reasons) {
        super(HttpURLConnection.HTTP_NOT_FOUND, cause, reasons);
    }

    private static final long serialVersionUID = 1L;
}

/*
 * Signals a 403 Forbidden answer. The reasons, and an optional cause, go to
 * ServletResponseException with that status.
 */
package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

/**
 * Answers 403 Forbidden.
 */
public class ForbiddenException extends ServletResponseException {
    public ForbiddenException(Reason... reasons) {
        super(HttpURLConnection.HTTP_FORBIDDEN, reasons);
    }

    public ForbiddenException(Throwable cause, Reason... reasons) {
        super(HttpURLConnection.HTTP_FORBIDDEN, cause, reasons);
    }

    private static final long serialVersionUID = 1L;
}

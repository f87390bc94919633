/*
 * Signals 415 by passing that status to the superclass together with any reasons given.
 */
package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

/**
 * Answers 415 Unsupported Media Type.
 */
public class UnsupportedMediaTypeException extends ServletResponseException {
    public UnsupportedMediaTypeException(Reason... reasons) {
        super(HttpURLConnection.HTTP_UNSUPPORTED_TYPE, reasons);
    }

    private static final long serialVersionUID = 1L;
}

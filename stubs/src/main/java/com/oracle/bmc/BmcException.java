// Stand-in for the cloud SDK (the maker's library, not served): the error of a failed service call.
package com.oracle.bmc;

public class BmcException extends RuntimeException {
    private final int statusCode;

    public BmcException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

// Stand-in for the cloud SDK (the maker's library, not served): the error of a failed service call:
// the HTTP status, the service's code and its message.
package com.oracle.bmc.model;

public class BmcException extends com.oracle.bmc.BmcException {
    private final String serviceCode;
    private final String unmodifiedMessage;

    public BmcException(int statusCode, String serviceCode, String message, Throwable cause) {
        super(statusCode, message, cause);
        this.serviceCode = serviceCode;
        this.unmodifiedMessage = message;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    /** The message as the service gave it. */
    public String getUnmodifiedMessage() {
        return unmodifiedMessage;
    }
}

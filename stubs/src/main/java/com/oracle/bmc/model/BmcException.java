// Stand-in for the cloud SDK (the maker's library, not served): the error of a failed service call, as
// the generative AI clients throw it.
package com.oracle.bmc.model;

public class BmcException extends com.oracle.bmc.BmcException {
    private final String serviceCode;

    public BmcException(int statusCode, String serviceCode, String message, Throwable cause) {
        super(statusCode, message, cause);
        this.serviceCode = serviceCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }
}

// Stand-in for the cloud SDK (the maker's library, not served): the FetchProtectedDatabaseConfigurationResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;



public class FetchProtectedDatabaseConfigurationResponse extends com.oracle.bmc.responses.BmcResponse {
    private java.io.InputStream inputStream;

    public FetchProtectedDatabaseConfigurationResponse(int status, java.util.Map<String, String> headers, java.io.InputStream inputStream) {
        super(status, headers);
        this.inputStream = inputStream;
    }
    public java.io.InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public String toString() {
        return "FetchProtectedDatabaseConfigurationResponse(" + "inputStream=" + inputStream + ")";
    }
}

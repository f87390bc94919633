// Stand-in for the cloud SDK (the maker's library, not served): the GenerateAutonomousDatabaseWalletResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.database.responses;


public class GenerateAutonomousDatabaseWalletResponse extends com.oracle.bmc.responses.BmcResponse {
    private final java.io.InputStream inputStream;

    public GenerateAutonomousDatabaseWalletResponse(int status, java.util.Map<String, String> headers, java.io.InputStream inputStream) {
        super(status, headers);
        this.inputStream = inputStream;
    }

    public java.io.InputStream getInputStream() {
        return inputStream;
    }
}

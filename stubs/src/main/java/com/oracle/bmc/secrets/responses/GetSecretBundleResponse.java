// Stand-in for the cloud SDK (the maker's library, not served): the GetSecretBundleResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.secrets.responses;


public class GetSecretBundleResponse extends com.oracle.bmc.responses.BmcResponse {
    private final com.oracle.bmc.secrets.model.SecretBundle secretBundle;

    public GetSecretBundleResponse(int status, java.util.Map<String, String> headers, com.oracle.bmc.secrets.model.SecretBundle secretBundle) {
        super(status, headers);
        this.secretBundle = secretBundle;
    }

    public com.oracle.bmc.secrets.model.SecretBundle getSecretBundle() {
        return secretBundle;
    }
}

// Stand-in for the cloud SDK (the maker's library, not served): the GetSessionResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.responses;


public class GetSessionResponse extends com.oracle.bmc.responses.BmcResponse {
    private final com.oracle.bmc.bastion.model.Session session;

    public GetSessionResponse(int status, java.util.Map<String, String> headers, com.oracle.bmc.bastion.model.Session session) {
        super(status, headers);
        this.session = session;
    }

    public com.oracle.bmc.bastion.model.Session getSession() {
        return session;
    }
}

// Stand-in for the cloud SDK (the maker's library, not served): what every response holds: the HTTP status
// and the request ids the service sends back in its headers.
package com.oracle.bmc.responses;

import java.util.Map;

public class BmcResponse {
    private final int status;
    private final Map<String, String> headers;

    protected BmcResponse(int status, Map<String, String> headers) {
        this.status = status;
        this.headers = headers;
    }

    public int get__httpStatusCode__() {
        return status;
    }

    public String getOpcRequestId() {
        return headers.get("opc-request-id");
    }

    public String getOpcWorkRequestId() {
        return headers.get("opc-work-request-id");
    }
}

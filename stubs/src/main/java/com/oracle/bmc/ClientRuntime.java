// Stand-in for the cloud SDK (the maker's library, not served): the user agent the clients name
// themselves with.
package com.oracle.bmc;

public final class ClientRuntime {
    private static volatile String clientUserAgent = "";

    private ClientRuntime() {
    }

    public static void setClientUserAgent(String userAgent) {
        clientUserAgent = userAgent == null ? "" : userAgent;
    }

}

// Stand-in for the cloud SDK (the maker's library, not served): the ListRegionSubscriptionsResponse response, the members the OCI clients call.
package com.oracle.bmc.identity.responses;

import com.oracle.bmc.identity.model.RegionSubscription;

public class ListRegionSubscriptionsResponse extends com.oracle.bmc.responses.BmcResponse {
    private final java.util.List<RegionSubscription> items;

    public ListRegionSubscriptionsResponse(int status, java.util.Map<String, String> headers, java.util.List<RegionSubscription> items) {
        super(status, headers);
        this.items = items;
    }

    public java.util.List<RegionSubscription> getItems() {
        return items;
    }
}

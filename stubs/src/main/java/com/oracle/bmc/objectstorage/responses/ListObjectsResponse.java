// Stand-in for the cloud SDK (the maker's library, not served): the ListObjectsResponse response, the members the object storage client calls.
package com.oracle.bmc.objectstorage.responses;

import com.oracle.bmc.objectstorage.model.ListObjects;

public class ListObjectsResponse extends com.oracle.bmc.responses.BmcResponse {
    private final ListObjects listObjects;

    public ListObjectsResponse(int status, java.util.Map<String, String> headers, ListObjects listObjects) {
        super(status, headers);
        this.listObjects = listObjects;
    }

    public ListObjects getListObjects() {
        return listObjects;
    }
}

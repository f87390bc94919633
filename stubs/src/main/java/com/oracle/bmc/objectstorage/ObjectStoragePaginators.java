// Stand-in for the cloud SDK (the maker's library, not served): walks the pages of a listing, each
// request starting where the last answer said the next page starts.
package com.oracle.bmc.objectstorage;

import java.util.Iterator;
import java.util.NoSuchElementException;

import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;

public class ObjectStoragePaginators {
    private final ObjectStorageClient client;

    public ObjectStoragePaginators(ObjectStorageClient client) {
        this.client = client;
    }

    public Iterable<ListObjectsResponse> listObjectsResponseIterator(ListObjectsRequest request) {
        return () -> new Iterator<ListObjectsResponse>() {
            private String start = request.getStart();
            private boolean more = true;

            @Override
            public boolean hasNext() {
                return more;
            }

            @Override
            public ListObjectsResponse next() {
                if (!more) {
                    throw new NoSuchElementException();
                }
                // The request's startAfter is not carried into these page requests, while the SDK
                // paginator copies the whole request and replaces only start.
                ListObjectsResponse response = client.listObjects(ListObjectsRequest.builder()
                        .namespaceName(request.getNamespaceName()).bucketName(request.getBucketName())
                        .prefix(request.getPrefix()).start(start).end(request.getEnd()).limit(request.getLimit())
                        .delimiter(request.getDelimiter()).fields(request.getFields())
                        .opcClientRequestId(request.getOpcClientRequestId()).build());
                start = response.getListObjects() == null ? null : response.getListObjects().getNextStartWith();
                more = start != null;
                return response;
            }
        };
    }
}

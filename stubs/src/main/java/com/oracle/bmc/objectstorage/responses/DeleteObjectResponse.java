// Stand-in for the cloud SDK (the maker's library, not served): the DeleteObjectResponse response, the members the object storage client calls.
package com.oracle.bmc.objectstorage.responses;

public class DeleteObjectResponse extends com.oracle.bmc.responses.BmcResponse {
    private final java.util.Date lastModified;
    private final String versionId;

    public DeleteObjectResponse(int status, java.util.Map<String, String> headers, java.util.Date lastModified, String versionId) {
        super(status, headers);
        this.lastModified = lastModified;
        this.versionId = versionId;
    }

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public String getVersionId() {
        return versionId;
    }
}

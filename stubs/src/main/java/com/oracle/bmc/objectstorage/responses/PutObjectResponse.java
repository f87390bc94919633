// Stand-in for the cloud SDK (the maker's library, not served): the PutObjectResponse response, the members the object storage client calls.
package com.oracle.bmc.objectstorage.responses;

/**
 * Unlike the SDK's response, this stub has no getOpcRequestId or getOpcClientRequestId, and it is
 * built by a public constructor rather than a builder.
 */
public class PutObjectResponse extends com.oracle.bmc.responses.BmcResponse {
    private final String eTag;
    private final String opcContentMd5;
    private final String opcContentCrc32c;
    private final String opcContentSha256;
    private final String opcContentSha384;
    private final java.util.Date lastModified;
    private final String versionId;

    public PutObjectResponse(int status, java.util.Map<String, String> headers, String eTag, String opcContentMd5, String opcContentCrc32c, String opcContentSha256, String opcContentSha384, java.util.Date lastModified, String versionId) {
        super(status, headers);
        this.eTag = eTag;
        this.opcContentMd5 = opcContentMd5;
        this.opcContentCrc32c = opcContentCrc32c;
        this.opcContentSha256 = opcContentSha256;
        this.opcContentSha384 = opcContentSha384;
        this.lastModified = lastModified;
        this.versionId = versionId;
    }

    public String getETag() {
        return eTag;
    }

    public String getOpcContentMd5() {
        return opcContentMd5;
    }

    public String getOpcContentCrc32c() {
        return opcContentCrc32c;
    }

    public String getOpcContentSha256() {
        return opcContentSha256;
    }

    public String getOpcContentSha384() {
        return opcContentSha384;
    }

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public String getVersionId() {
        return versionId;
    }
}

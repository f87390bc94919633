// Stand-in for the cloud SDK (the maker's library, not served): the GetObjectResponse response, the members the object storage client calls.
package com.oracle.bmc.objectstorage.responses;

import com.oracle.bmc.objectstorage.model.StorageTier;

/**
 * Unlike the SDK's response, this stub has no user metadata, content range, archival state or
 * not-modified flag, nor getters for the request IDs, so code that reads those has nothing to read
 * here.
 */
public class GetObjectResponse extends com.oracle.bmc.responses.BmcResponse {
    private final java.io.InputStream inputStream;
    private final Long contentLength;
    private final String eTag;
    private final String contentMd5;
    private final String opcContentCrc32c;
    private final String opcContentSha256;
    private final String opcContentSha384;
    private final String contentType;
    private final String contentLanguage;
    private final String contentEncoding;
    private final String cacheControl;
    private final String contentDisposition;
    private final java.util.Date lastModified;
    private final StorageTier storageTier;
    private final String versionId;

    /**
     * Tests build this stub through a public constructor that takes every field at once, whereas
     * the SDK builds its responses through a builder.
     */
    public GetObjectResponse(int status, java.util.Map<String, String> headers, java.io.InputStream inputStream, Long contentLength, String eTag, String contentMd5, String opcContentCrc32c, String opcContentSha256, String opcContentSha384, String contentType, String contentLanguage, String contentEncoding, String cacheControl, String contentDisposition, java.util.Date lastModified, StorageTier storageTier, String versionId) {
        super(status, headers);
        this.inputStream = inputStream;
        this.contentLength = contentLength;
        this.eTag = eTag;
        this.contentMd5 = contentMd5;
        this.opcContentCrc32c = opcContentCrc32c;
        this.opcContentSha256 = opcContentSha256;
        this.opcContentSha384 = opcContentSha384;
        this.contentType = contentType;
        this.contentLanguage = contentLanguage;
        this.contentEncoding = contentEncoding;
        this.cacheControl = cacheControl;
        this.contentDisposition = contentDisposition;
        this.lastModified = lastModified;
        this.storageTier = storageTier;
        this.versionId = versionId;
    }

    public java.io.InputStream getInputStream() {
        return inputStream;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public String getETag() {
        return eTag;
    }

    public String getContentMd5() {
        return contentMd5;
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

    public String getContentType() {
        return contentType;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public StorageTier getStorageTier() {
        return storageTier;
    }

    public String getVersionId() {
        return versionId;
    }
}

// Stand-in for the cloud SDK (the maker's library, not served): the PutObjectRequest request, the members the object storage client calls.
package com.oracle.bmc.objectstorage.requests;

import com.oracle.bmc.objectstorage.model.ChecksumAlgorithm;
import com.oracle.bmc.objectstorage.model.StorageTier;

public class PutObjectRequest {
    private String namespaceName;
    private String bucketName;
    private String objectName;
    private Long contentLength;
    private java.io.InputStream putObjectBody;
    private String ifMatch;
    private String ifNoneMatch;
    private String opcClientRequestId;
    private String contentMD5;
    private String contentType;
    private String contentLanguage;
    private String contentEncoding;
    private String contentDisposition;
    private String cacheControl;
    private ChecksumAlgorithm opcChecksumAlgorithm;
    private String opcContentCrc32c;
    private String opcContentSha256;
    private String opcContentSha384;
    private StorageTier storageTier;

    public PutObjectRequest() {
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectName() {
        return objectName;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public java.io.InputStream getPutObjectBody() {
        return putObjectBody;
    }

    public String getIfMatch() {
        return ifMatch;
    }

    public String getIfNoneMatch() {
        return ifNoneMatch;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getContentMD5() {
        return contentMD5;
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

    public String getContentDisposition() {
        return contentDisposition;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public ChecksumAlgorithm getOpcChecksumAlgorithm() {
        return opcChecksumAlgorithm;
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

    public StorageTier getStorageTier() {
        return storageTier;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final PutObjectRequest built = new PutObjectRequest();

        public Builder namespaceName(String namespaceName) {
            built.namespaceName = namespaceName;
            return this;
        }

        public Builder bucketName(String bucketName) {
            built.bucketName = bucketName;
            return this;
        }

        public Builder objectName(String objectName) {
            built.objectName = objectName;
            return this;
        }

        public Builder contentLength(Long contentLength) {
            built.contentLength = contentLength;
            return this;
        }

        public Builder putObjectBody(java.io.InputStream putObjectBody) {
            built.putObjectBody = putObjectBody;
            return this;
        }

        public Builder ifMatch(String ifMatch) {
            built.ifMatch = ifMatch;
            return this;
        }

        public Builder ifNoneMatch(String ifNoneMatch) {
            built.ifNoneMatch = ifNoneMatch;
            return this;
        }

        public Builder opcClientRequestId(String opcClientRequestId) {
            built.opcClientRequestId = opcClientRequestId;
            return this;
        }

        public Builder contentMD5(String contentMD5) {
            built.contentMD5 = contentMD5;
            return this;
        }

        public Builder contentType(String contentType) {
            built.contentType = contentType;
            return this;
        }

        public Builder contentLanguage(String contentLanguage) {
            built.contentLanguage = contentLanguage;
            return this;
        }

        public Builder contentEncoding(String contentEncoding) {
            built.contentEncoding = contentEncoding;
            return this;
        }

        public Builder contentDisposition(String contentDisposition) {
            built.contentDisposition = contentDisposition;
            return this;
        }

        public Builder cacheControl(String cacheControl) {
            built.cacheControl = cacheControl;
            return this;
        }

        public Builder opcChecksumAlgorithm(ChecksumAlgorithm opcChecksumAlgorithm) {
            built.opcChecksumAlgorithm = opcChecksumAlgorithm;
            return this;
        }

        public Builder opcContentCrc32c(String opcContentCrc32c) {
            built.opcContentCrc32c = opcContentCrc32c;
            return this;
        }

        public Builder opcContentSha256(String opcContentSha256) {
            built.opcContentSha256 = opcContentSha256;
            return this;
        }

        public Builder opcContentSha384(String opcContentSha384) {
            built.opcContentSha384 = opcContentSha384;
            return this;
        }

        public Builder storageTier(StorageTier storageTier) {
            built.storageTier = storageTier;
            return this;
        }

        /**
         * Unlike the SDK's builder, which creates a new request on each build(), this one returns
         * the single object it has been filling. Every build() call therefore gives the same
         * instance, and using the builder again after build() changes requests already built.
         */
        public PutObjectRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "PutObjectRequest(" + "namespaceName=" + namespaceName + ", " + "bucketName=" + bucketName + ", " + "objectName=" + objectName + ", " + "contentLength=" + contentLength + ", " + "putObjectBody=" + putObjectBody + ", " + "ifMatch=" + ifMatch + ", " + "ifNoneMatch=" + ifNoneMatch + ", " + "opcClientRequestId=" + opcClientRequestId + ", " + "contentMD5=" + contentMD5 + ", " + "contentType=" + contentType + ", " + "contentLanguage=" + contentLanguage + ", " + "contentEncoding=" + contentEncoding + ", " + "contentDisposition=" + contentDisposition + ", " + "cacheControl=" + cacheControl + ", " + "opcChecksumAlgorithm=" + opcChecksumAlgorithm + ", " + "opcContentCrc32c=" + opcContentCrc32c + ", " + "opcContentSha256=" + opcContentSha256 + ", " + "opcContentSha384=" + opcContentSha384 + ", " + "storageTier=" + storageTier + ")";
    }
}

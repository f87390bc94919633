// Stand-in for the cloud SDK (the maker's library, not served): the GetObjectRequest request, the members the object storage client calls.
package com.oracle.bmc.objectstorage.requests;

public class GetObjectRequest {
    private String namespaceName;
    private String bucketName;
    private String objectName;
    private String versionId;
    private String ifMatch;
    private String ifNoneMatch;
    private String opcClientRequestId;
    /**
     * This stub keeps the range as a plain header string; the SDK's GetObjectRequest takes a
     * com.oracle.bmc.model.Range object and writes the header from it.
     */
    private String range;
    private String httpResponseContentDisposition;
    private String httpResponseCacheControl;
    private String httpResponseContentType;
    private String httpResponseContentLanguage;
    private String httpResponseContentEncoding;

    public GetObjectRequest() {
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

    public String getVersionId() {
        return versionId;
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

    public String getRange() {
        return range;
    }

    public String getHttpResponseContentDisposition() {
        return httpResponseContentDisposition;
    }

    public String getHttpResponseCacheControl() {
        return httpResponseCacheControl;
    }

    public String getHttpResponseContentType() {
        return httpResponseContentType;
    }

    public String getHttpResponseContentLanguage() {
        return httpResponseContentLanguage;
    }

    public String getHttpResponseContentEncoding() {
        return httpResponseContentEncoding;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetObjectRequest built = new GetObjectRequest();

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

        public Builder versionId(String versionId) {
            built.versionId = versionId;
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

        public Builder range(String range) {
            built.range = range;
            return this;
        }

        public Builder httpResponseContentDisposition(String httpResponseContentDisposition) {
            built.httpResponseContentDisposition = httpResponseContentDisposition;
            return this;
        }

        public Builder httpResponseCacheControl(String httpResponseCacheControl) {
            built.httpResponseCacheControl = httpResponseCacheControl;
            return this;
        }

        public Builder httpResponseContentType(String httpResponseContentType) {
            built.httpResponseContentType = httpResponseContentType;
            return this;
        }

        public Builder httpResponseContentLanguage(String httpResponseContentLanguage) {
            built.httpResponseContentLanguage = httpResponseContentLanguage;
            return this;
        }

        public Builder httpResponseContentEncoding(String httpResponseContentEncoding) {
            built.httpResponseContentEncoding = httpResponseContentEncoding;
            return this;
        }

        /**
         * Every call returns the same GetObjectRequest, and setters used after build keep changing
         * it; the SDK's build creates a new request each time.
         */
        public GetObjectRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "GetObjectRequest(" + "namespaceName=" + namespaceName + ", " + "bucketName=" + bucketName + ", " + "objectName=" + objectName + ", " + "versionId=" + versionId + ", " + "ifMatch=" + ifMatch + ", " + "ifNoneMatch=" + ifNoneMatch + ", " + "opcClientRequestId=" + opcClientRequestId + ", " + "range=" + range + ", " + "httpResponseContentDisposition=" + httpResponseContentDisposition + ", " + "httpResponseCacheControl=" + httpResponseCacheControl + ", " + "httpResponseContentType=" + httpResponseContentType + ", " + "httpResponseContentLanguage=" + httpResponseContentLanguage + ", " + "httpResponseContentEncoding=" + httpResponseContentEncoding + ")";
    }
}

// Stand-in for the cloud SDK (the maker's library, not served): the DeleteObjectRequest request, the members the object storage client calls.
package com.oracle.bmc.objectstorage.requests;

public class DeleteObjectRequest {
    private String namespaceName;
    private String bucketName;
    private String objectName;
    private String ifMatch;
    private String opcClientRequestId;
    private String versionId;

    public DeleteObjectRequest() {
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

    public String getIfMatch() {
        return ifMatch;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getVersionId() {
        return versionId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DeleteObjectRequest built = new DeleteObjectRequest();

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

        public Builder ifMatch(String ifMatch) {
            built.ifMatch = ifMatch;
            return this;
        }

        public Builder opcClientRequestId(String opcClientRequestId) {
            built.opcClientRequestId = opcClientRequestId;
            return this;
        }

        public Builder versionId(String versionId) {
            built.versionId = versionId;
            return this;
        }

        /**
         * This stub returns the single request the builder holds, so setters used after build
         * modify it too; the SDK builder constructs a new DeleteObjectRequest on every build.
         */
        public DeleteObjectRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "DeleteObjectRequest(" + "namespaceName=" + namespaceName + ", " + "bucketName=" + bucketName + ", " + "objectName=" + objectName + ", " + "ifMatch=" + ifMatch + ", " + "opcClientRequestId=" + opcClientRequestId + ", " + "versionId=" + versionId + ")";
    }
}

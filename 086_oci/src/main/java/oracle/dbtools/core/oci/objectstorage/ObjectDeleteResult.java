/*
 * Built inside the package from an SDK DeleteObjectResponse and the names the request used. The
 * builder only holds them; the constructor reads the last-modified time, version id and HTTP
 * status out of the response at build time, so the result keeps no reference to the response.
 */
package oracle.dbtools.core.oci.objectstorage;

import java.time.Instant;

import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;

/**
 * What object storage answered a delete with: the object deleted, when, and the HTTP status.
 */
public class ObjectDeleteResult {
    /**
     * The namespace, bucket and object name come from the caller, not from the response.
     */
    private final String namespace;
    private final String bucketName;
    private final String objectName;
    private final Instant lastModified;
    private final String versionId;
    private final int statusCode;

    private ObjectDeleteResult(Builder builder) {
        this.namespace = builder.namespace;
        this.bucketName = builder.bucketName;
        this.objectName = builder.objectName;
        // A null last-modified date stays null instead of failing on toInstant; otherwise the Date
        // is converted to an Instant.
        this.lastModified = builder.response.getLastModified() == null ? null : builder.response.getLastModified().toInstant();
        this.versionId = builder.response.getVersionId();
        this.statusCode = builder.response.get__httpStatusCode__();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectName() {
        return objectName;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public String getVersionId() {
        return versionId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Package-private, so only code in this package creates results; the response must not be
     * null, because build reads from it.
     */
    static Builder builder(DeleteObjectResponse response, String namespace, String bucketName, String objectName) {
        return new Builder(response, namespace, bucketName, objectName);
    }

    static final class Builder {
        private final DeleteObjectResponse response;
        private final String namespace;
        private final String bucketName;
        private final String objectName;

        private Builder(DeleteObjectResponse response, String namespace, String bucketName, String objectName) {
            this.response = response;
            this.namespace = namespace;
            this.bucketName = bucketName;
            this.objectName = objectName;
        }

        public ObjectDeleteResult build() {
            return new ObjectDeleteResult(this);
        }
    }
}

/*
 * Turns the SDK's answer to a put into a plain result that keeps the object's name. The builder is
 * package-private, so only code in this package makes results. The constructor reads every value
 * from the PutObjectResponse at build time, and the result keeps none of the response itself.
 */
package oracle.dbtools.core.oci.objectstorage;

import java.time.Instant;

import com.oracle.bmc.objectstorage.responses.PutObjectResponse;

/**
 * What object storage answered a put with: the object's new entity tag, the MD5 of its content as
 * the service computed it, when it changed, its version and the HTTP status.
 */
public class ObjectPutResult {
    private final String objectName;
    private final String eTag;
    private final String contentMD5;
    private final Instant lastModified;
    private final String versionId;
    private final int statusCode;

    /**
     * The response must not be null, because its getters are called on it directly.
     */
    private ObjectPutResult(Builder builder) {
        this.objectName = builder.objectName;
        this.eTag = builder.response.getETag();
        this.contentMD5 = builder.response.getOpcContentMd5();
        // The SDK gives a java.util.Date; a missing date stays null instead of failing in
        // toInstant.
        this.lastModified = builder.response.getLastModified() == null ? null : builder.response.getLastModified().toInstant();
        this.versionId = builder.response.getVersionId();
        // The status comes from the SDK response's own HTTP status field, as an int.
        this.statusCode = builder.response.get__httpStatusCode__();
    }

    public String getObjectName() {
        return objectName;
    }

    public String getETag() {
        return eTag;
    }

    public String getContentMD5() {
        return contentMD5;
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
     * The caller supplies the name, since the constructor takes the object's name from here and
     * not from the response.
     */
    static Builder builder(PutObjectResponse response, String objectName) {
        return new Builder(response, objectName);
    }

    static final class Builder {
        private final PutObjectResponse response;
        private final String objectName;

        private Builder(PutObjectResponse response, String objectName) {
            this.response = response;
            this.objectName = objectName;
        }

        public ObjectPutResult build() {
            return new ObjectPutResult(this);
        }
    }
}

/*
 * Options of a delete request made by a Builder, which takes the namespace, bucket and object name
 * and may be given a version id. The base ObjectDetails.Builder receives the namespace and bucket,
 * and build copies the values into the immutable options.
 */
package oracle.dbtools.core.oci.objectstorage;

/**
 * What to delete from object storage: the object (a version of it), on the condition of its entity
 * tag.
 */
public class ObjectDeleteOptions extends ObjectDetails {
    private final String objectName;
    private final String versionId;

    private ObjectDeleteOptions(Builder builder) {
        // Passes the same builder to ObjectDetails for the values the base class keeps.
        super(builder);
        this.objectName = builder.objectName;
        this.versionId = builder.versionId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getVersionId() {
        return versionId;
    }

    public static Builder builder(String namespace, String bucketName, String objectName) {
        return new Builder(namespace, bucketName, objectName);
    }

    public static final class Builder extends ObjectDetails.Builder<Builder, ObjectDeleteOptions> {
        private final String objectName;
        /**
         * Stays null unless versionId is called.
         */
        private String versionId;

        private Builder(String namespace, String bucketName, String objectName) {
            super(namespace, bucketName);
            this.objectName = objectName;
        }

        public Builder versionId(String versionId) {
            this.versionId = versionId;
            return this;
        }

        @Override
        public ObjectDeleteOptions build() {
            return new ObjectDeleteOptions(this);
        }
    }
}

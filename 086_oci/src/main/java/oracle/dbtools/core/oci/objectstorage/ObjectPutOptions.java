package oracle.dbtools.core.oci.objectstorage;

import java.io.InputStream;

/**
 * What to write to object storage: the object's name, its content (a stream of a given length), its
 * headers and whether an object of that name may be overwritten.
 */
public class ObjectPutOptions extends ObjectDetails {
    private final String objectName;
    private final InputStream inputStream;
    private final Long contentLength;
    private final boolean noOverwrite;

    private ObjectPutOptions(Builder builder) {
        super(builder);
        this.objectName = builder.objectName;
        this.inputStream = builder.inputStream;
        this.contentLength = builder.contentLength;
        this.noOverwrite = builder.noOverwrite;
    }

    public String getObjectName() {
        return objectName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public Long getContentLength() {
        return contentLength;
    }

    /** True when an existing object of the name must be kept (the put then fails). */
    public boolean noOverwrite() {
        return noOverwrite;
    }

    public static Builder builder(String namespace, String bucketName, String objectName) {
        return new Builder(namespace, bucketName, objectName);
    }

    public static final class Builder extends ObjectDetails.Builder<Builder, ObjectPutOptions> {
        private final String objectName;
        private InputStream inputStream;
        private Long contentLength;
        private boolean noOverwrite;

        private Builder(String namespace, String bucketName, String objectName) {
            super(namespace, bucketName);
            this.objectName = objectName;
        }

        public Builder inputStream(InputStream inputStream, long contentLength) {
            this.inputStream = inputStream;
            this.contentLength = contentLength;
            return this;
        }

        public Builder noOverwrite(boolean noOverwrite) {
            this.noOverwrite = noOverwrite;
            return this;
        }

        @Override
        public ObjectPutOptions build() {
            return new ObjectPutOptions(this);
        }
    }
}

/*
 * Options of a get request, made by a Builder that takes the namespace, bucket and object name and
 * lets the caller set the rest before build copies each value into a final field. The namespace
 * and bucket go to the ObjectDetails base through super(builder). Unset options keep their
 * defaults: null for the path, the entity tag and the override headers, and false for
 * storeInMemory.
 */
package oracle.dbtools.core.oci.objectstorage;

import java.nio.file.Path;

/**
 * What to read from object storage: the object, where to put its content (a file, or memory), the
 * conditions on its entity tag and the headers the answer is to carry instead of the object's.
 */
public class ObjectGetOptions extends ObjectDetails {
    private final String objectName;
    private final Path filePath;
    /**
     * The class does not check this against filePath, so both or neither may be set.
     */
    private final boolean storeInMemory;
    private final String avoidEtag;
    /**
     * Each override value is carried as given; null means the option was not set.
     */
    private final String overrideCacheControl;
    private final String overrideContentDisposition;
    private final String overrideContentEncoding;
    private final String overrideContentLanguage;
    private final String overrideContentType;

    /**
     * Copies every builder field, so changing the builder after build leaves these options as they
     * were.
     */
    private ObjectGetOptions(Builder builder) {
        super(builder);
        this.objectName = builder.objectName;
        this.filePath = builder.filePath;
        this.storeInMemory = builder.storeInMemory;
        this.avoidEtag = builder.avoidEtag;
        this.overrideCacheControl = builder.overrideCacheControl;
        this.overrideContentDisposition = builder.overrideContentDisposition;
        this.overrideContentEncoding = builder.overrideContentEncoding;
        this.overrideContentLanguage = builder.overrideContentLanguage;
        this.overrideContentType = builder.overrideContentType;
    }

    public String getObjectName() {
        return objectName;
    }

    public Path getFilePath() {
        return filePath;
    }

    public boolean storeInMemory() {
        return storeInMemory;
    }

    /** The entity tag the object must not have (its content is not sent back when it has). */
    public String getAvoidEtag() {
        return avoidEtag;
    }

    public String getOverrideCacheControl() {
        return overrideCacheControl;
    }

    public String getOverrideContentDisposition() {
        return overrideContentDisposition;
    }

    public String getOverrideContentEncoding() {
        return overrideContentEncoding;
    }

    public String getOverrideContentLanguage() {
        return overrideContentLanguage;
    }

    public String getOverrideContentType() {
        return overrideContentType;
    }

    public static Builder builder(String namespace, String bucketName, String objectName) {
        return new Builder(namespace, bucketName, objectName);
    }

    /**
     * Passes itself and ObjectGetOptions as the base builder's type arguments, with build
     * overridden to produce these options.
     */
    public static final class Builder extends ObjectDetails.Builder<Builder, ObjectGetOptions> {
        private final String objectName;
        private Path filePath;
        private boolean storeInMemory;
        private String avoidEtag;
        private String overrideCacheControl;
        private String overrideContentDisposition;
        private String overrideContentEncoding;
        private String overrideContentLanguage;
        private String overrideContentType;

        /**
         * Private, so a builder is only obtained through ObjectGetOptions.builder, which fixes the
         * object name for the builder's life.
         */
        private Builder(String namespace, String bucketName, String objectName) {
            super(namespace, bucketName);
            this.objectName = objectName;
        }

        /**
         * Each setter replaces any earlier value and returns this builder, so calls chain and the
         * last call for an option wins; for example, avoidEtag("a").avoidEtag("b") leaves b.
         */
        public Builder filePath(Path filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder storeInMemory(boolean storeInMemory) {
            this.storeInMemory = storeInMemory;
            return this;
        }

        public Builder avoidEtag(String avoidEtag) {
            this.avoidEtag = avoidEtag;
            return this;
        }

        /**
         * The override setters only record the header value to send, with no check on its form.
         */
        public Builder overrideCacheControl(String value) {
            this.overrideCacheControl = value;
            return this;
        }

        public Builder overrideContentDisposition(String value) {
            this.overrideContentDisposition = value;
            return this;
        }

        public Builder overrideContentEncoding(String value) {
            this.overrideContentEncoding = value;
            return this;
        }

        public Builder overrideContentLanguage(String value) {
            this.overrideContentLanguage = value;
            return this;
        }

        public Builder overrideContentType(String value) {
            this.overrideContentType = value;
            return this;
        }

        @Override
        public ObjectGetOptions build() {
            return new ObjectGetOptions(this);
        }
    }
}

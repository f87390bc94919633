/*
 * Holds the options of an object listing in a bucket, fixed once built. A caller starts with
 * builder(namespace, bucketName), chains the setters (each returns the same builder) and calls
 * build(), which copies every builder field into this object's final fields. Fields never set stay
 * null, and allObjects stays false. The copy takes the values the builder holds at that moment, so
 * setting the builder again later does not change an object already built.
 */
package oracle.dbtools.core.oci.objectstorage;

/**
 * Which objects of a bucket to list: those whose names start with a prefix, from start to end, at
 * most limit of them or all pages, with the fields named.
 */
public class ObjectListOptions extends ObjectDetails {
    private final String prefix;
    private final String start;
    private final String end;
    private final Integer limit;
    private final String fields;
    private final boolean allObjects;

    /**
     * Private, so instances come only from Builder.build(). super(builder) passes the namespace
     * and bucket name the parent builder holds before this class copies its own fields.
     */
    private ObjectListOptions(Builder builder) {
        super(builder);
        this.prefix = builder.prefix;
        this.start = builder.start;
        this.end = builder.end;
        this.limit = builder.limit;
        this.fields = builder.fields;
        this.allObjects = builder.allObjects;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Null when the builder never set a limit, which is not the same as a limit of zero.
     */
    public Integer getLimit() {
        return limit;
    }

    /** The fields of each object to list, separated by commas ("name,size,etag,..."). */
    public String getFields() {
        return fields;
    }

    /**
     * False unless the builder set it to true.
     */
    public boolean allObjects() {
        return allObjects;
    }

    public static Builder builder(String namespace, String bucketName) {
        return new Builder(namespace, bucketName);
    }

    /**
     * The type arguments name this builder and the class it builds to the parent builder.
     */
    public static final class Builder extends ObjectDetails.Builder<Builder, ObjectListOptions> {
        private String prefix;
        private String start;
        private String end;
        private Integer limit;
        private String fields;
        private boolean allObjects;

        private Builder(String namespace, String bucketName) {
            super(namespace, bucketName);
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder start(String start) {
            this.start = start;
            return this;
        }

        public Builder end(String end) {
            this.end = end;
            return this;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder fields(String fields) {
            this.fields = fields;
            return this;
        }

        public Builder allObjects(boolean allObjects) {
            this.allObjects = allObjects;
            return this;
        }

        /**
         * Each call makes a new, separate instance from the builder's current values, so one
         * builder can build several options.
         */
        @Override
        public ObjectListOptions build() {
            return new ObjectListOptions(this);
        }
    }
}

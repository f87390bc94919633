package oracle.dbtools.raptor.newscriptrunner.commands.schemainfo;

/**
 * What schema-info is asked for: the schema (null: the connection's), the level, the objects
 * listed (comma separated, empty: all), the filter on their sub-objects (a LIKE pattern), the
 * format, and the session of the caller that reads it (the natural-language assistant's), if any.
 */
public final class SchemaInfoRequest {
    private final String schema;
    private final SchemaInfoLevel level;
    private final String objectsList;
    private final String filter;
    private final SchemaInfoFormat format;
    private final String readinessSession;

    private SchemaInfoRequest(Builder builder) {
        this.schema = builder.schema;
        this.level = builder.level;
        this.objectsList = builder.objectsList;
        this.filter = builder.filter;
        this.format = builder.format;
        this.readinessSession = builder.readinessSession;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSchema() {
        return schema;
    }

    public SchemaInfoLevel getLevel() {
        return level;
    }

    public String getObjectsList() {
        return objectsList;
    }

    public String getFilter() {
        return filter;
    }

    public SchemaInfoFormat getFormat() {
        return format;
    }

    /** Builds a request; what is not given takes the service's default. */
    public static final class Builder {
        private String schema;
        private SchemaInfoLevel level;
        private String objectsList;
        private String filter;
        private SchemaInfoFormat format;
        private String readinessSession;

        private Builder() {
        }

        public Builder schema(String schema) {
            this.schema = schema;
            return this;
        }

        public Builder level(SchemaInfoLevel level) {
            this.level = level;
            return this;
        }

        public Builder objectsList(String objectsList) {
            this.objectsList = objectsList;
            return this;
        }

        public Builder filter(String filter) {
            this.filter = filter;
            return this;
        }

        public Builder format(SchemaInfoFormat format) {
            this.format = format;
            return this;
        }

        public Builder readinessSession(String readinessSession) {
            this.readinessSession = readinessSession;
            return this;
        }

        public SchemaInfoRequest build() {
            return new SchemaInfoRequest(this);
        }
    }
}

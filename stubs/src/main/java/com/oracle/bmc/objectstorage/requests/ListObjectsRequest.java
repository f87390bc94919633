// Stand-in for the cloud SDK (the maker's library, not served): the ListObjectsRequest request, the members the object storage client calls.
package com.oracle.bmc.objectstorage.requests;

public class ListObjectsRequest {
    private String namespaceName;
    private String bucketName;
    private String prefix;
    private String start;
    private String end;
    private Integer limit;
    private String delimiter;
    private String fields;
    private String opcClientRequestId;
    private String startAfter;

    public ListObjectsRequest() {
    }

    public String getNamespaceName() {
        return namespaceName;
    }

    public String getBucketName() {
        return bucketName;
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

    public Integer getLimit() {
        return limit;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public String getFields() {
        return fields;
    }

    public String getOpcClientRequestId() {
        return opcClientRequestId;
    }

    public String getStartAfter() {
        return startAfter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListObjectsRequest built = new ListObjectsRequest();

        public Builder namespaceName(String namespaceName) {
            built.namespaceName = namespaceName;
            return this;
        }

        public Builder bucketName(String bucketName) {
            built.bucketName = bucketName;
            return this;
        }

        public Builder prefix(String prefix) {
            built.prefix = prefix;
            return this;
        }

        public Builder start(String start) {
            built.start = start;
            return this;
        }

        public Builder end(String end) {
            built.end = end;
            return this;
        }

        public Builder limit(Integer limit) {
            built.limit = limit;
            return this;
        }

        public Builder delimiter(String delimiter) {
            built.delimiter = delimiter;
            return this;
        }

        public Builder fields(String fields) {
            built.fields = fields;
            return this;
        }

        public Builder opcClientRequestId(String opcClientRequestId) {
            built.opcClientRequestId = opcClientRequestId;
            return this;
        }

        public Builder startAfter(String startAfter) {
            built.startAfter = startAfter;
            return this;
        }

        /**
         * This returns the one request the builder has been filling, so later setter calls change
         * requests already built; the SDK builder makes a new ListObjectsRequest on each build.
         */
        public ListObjectsRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListObjectsRequest(" + "namespaceName=" + namespaceName + ", " + "bucketName=" + bucketName + ", " + "prefix=" + prefix + ", " + "start=" + start + ", " + "end=" + end + ", " + "limit=" + limit + ", " + "delimiter=" + delimiter + ", " + "fields=" + fields + ", " + "opcClientRequestId=" + opcClientRequestId + ", " + "startAfter=" + startAfter + ")";
    }
}

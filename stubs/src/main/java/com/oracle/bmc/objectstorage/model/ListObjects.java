// Stand-in for the cloud SDK (the maker's library, not served): the ListObjects model, the members the object storage client calls.
package com.oracle.bmc.objectstorage.model;

public class ListObjects {
    private java.util.List<ObjectSummary> objects;
    private java.util.List<String> prefixes;
    private String nextStartWith;

    public ListObjects() {
    }

    public java.util.List<ObjectSummary> getObjects() {
        return objects;
    }

    public java.util.List<String> getPrefixes() {
        return prefixes;
    }

    public String getNextStartWith() {
        return nextStartWith;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListObjects built = new ListObjects();

        public Builder objects(java.util.List<ObjectSummary> objects) {
            built.objects = objects;
            return this;
        }

        public Builder prefixes(java.util.List<String> prefixes) {
            built.prefixes = prefixes;
            return this;
        }

        public Builder nextStartWith(String nextStartWith) {
            built.nextStartWith = nextStartWith;
            return this;
        }

        /**
         * In this stub build returns the same ListObjects on each call, so a later setter also
         * changes what was built; the SDK builds a new object every time.
         */
        public ListObjects build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListObjects(" + "objects=" + objects + ", " + "prefixes=" + prefixes + ", " + "nextStartWith=" + nextStartWith + ")";
    }
}

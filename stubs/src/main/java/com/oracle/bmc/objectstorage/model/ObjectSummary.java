// Stand-in for the cloud SDK (the maker's library, not served): the ObjectSummary model, the members the object storage client calls.
package com.oracle.bmc.objectstorage.model;

public class ObjectSummary {
    private String name;
    private Long size;
    private String md5;
    private java.util.Date timeCreated;
    private String etag;
    private StorageTier storageTier;
    /**
     * This stub keeps the archival state as a String with no getter; the SDK's ObjectSummary holds
     * an ArchivalState enum and offers getArchivalState.
     */
    private String archivalState;
    private java.util.Date timeModified;

    public ObjectSummary() {
    }

    public String getName() {
        return name;
    }

    public Long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public java.util.Date getTimeCreated() {
        return timeCreated;
    }

    public String getEtag() {
        return etag;
    }

    public StorageTier getStorageTier() {
        return storageTier;
    }

    public java.util.Date getTimeModified() {
        return timeModified;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ObjectSummary built = new ObjectSummary();

        public Builder name(String name) {
            built.name = name;
            return this;
        }

        public Builder size(Long size) {
            built.size = size;
            return this;
        }

        public Builder md5(String md5) {
            built.md5 = md5;
            return this;
        }

        public Builder timeCreated(java.util.Date timeCreated) {
            built.timeCreated = timeCreated;
            return this;
        }

        public Builder etag(String etag) {
            built.etag = etag;
            return this;
        }

        public Builder storageTier(StorageTier storageTier) {
            built.storageTier = storageTier;
            return this;
        }

        public Builder archivalState(String archivalState) {
            built.archivalState = archivalState;
            return this;
        }

        public Builder timeModified(java.util.Date timeModified) {
            built.timeModified = timeModified;
            return this;
        }

        /**
         * Here build returns the very object the builder fills, so calling a setter afterwards
         * changes it; the SDK's build makes a new ObjectSummary per call.
         */
        public ObjectSummary build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ObjectSummary(" + "name=" + name + ", " + "size=" + size + ", " + "md5=" + md5 + ", " + "timeCreated=" + timeCreated + ", " + "etag=" + etag + ", " + "storageTier=" + storageTier + ", " + "archivalState=" + archivalState + ", " + "timeModified=" + timeModified + ")";
    }
}

/*
 * Wraps one ObjectSummary of a listing page together with that page's HTTP status. The summary is
 * kept as it is, and each getter reads its field on every call, converting the SDK's types where
 * needed. The status is set on the builder, and it stays 0 when statusCode() is never called.
 */
package oracle.dbtools.core.oci.objectstorage;

import java.time.Instant;

import com.oracle.bmc.objectstorage.model.ObjectSummary;

/**
 * An object of a listing: its name, size, MD5, entity tag, storage tier, times, and the HTTP status
 * of the page it came with.
 */
public class ObjectSummaryResult {
    /**
     * The summary is not copied, so the getters show whatever it holds when they are called.
     */
    private final ObjectSummary summary;
    private final int statusCode;

    private ObjectSummaryResult(Builder builder) {
        this.summary = builder.summary;
        this.statusCode = builder.statusCode;
    }

    /** The object's name (spelt as its callers spell it). */
    public String getObjecttName() {
        return summary.getName();
    }

    public Long getSize() {
        return summary.getSize();
    }

    public String getMd5() {
        return summary.getMd5();
    }

    public String getETag() {
        return summary.getEtag();
    }

    /**
     * The tier is an SDK enum and is returned as its toString text; a missing tier stays null.
     */
    public String getStorageTier() {
        return summary.getStorageTier() == null ? null : summary.getStorageTier().toString();
    }

    public Instant getTimeCreated() {
        // Converts the SDK's Date to an Instant, passing null through.
        return summary.getTimeCreated() == null ? null : summary.getTimeCreated().toInstant();
    }

    public Instant getTimeModified() {
        return summary.getTimeModified() == null ? null : summary.getTimeModified().toInstant();
    }

    public int getStatusCode() {
        return statusCode;
    }

    static Builder builder(ObjectSummary summary) {
        return new Builder(summary);
    }

    static final class Builder {
        private final ObjectSummary summary;
        /**
         * An int, so it is 0 until statusCode(int) sets it.
         */
        private int statusCode;

        private Builder(ObjectSummary summary) {
            this.summary = summary;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public ObjectSummaryResult build() {
            return new ObjectSummaryResult(this);
        }
    }
}

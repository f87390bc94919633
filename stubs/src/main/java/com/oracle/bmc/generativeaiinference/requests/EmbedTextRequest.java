// Stand-in for the cloud SDK (the maker's library, not served): the request of an embedding.
package com.oracle.bmc.generativeaiinference.requests;

import com.oracle.bmc.generativeaiinference.model.EmbedTextDetails;

/**
 * Unlike the SDK's request, which also takes a retry token and a request ID, this stub holds only
 * the embed details.
 */
public class EmbedTextRequest {
    private final EmbedTextDetails embedTextDetails;

    private EmbedTextRequest(EmbedTextDetails embedTextDetails) {
        this.embedTextDetails = embedTextDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public EmbedTextDetails getEmbedTextDetails() {
        return embedTextDetails;
    }

    public static class Builder {
        private EmbedTextDetails embedTextDetails;

        public Builder embedTextDetails(EmbedTextDetails embedTextDetails) {
            this.embedTextDetails = embedTextDetails;
            return this;
        }

        public EmbedTextRequest build() {
            return new EmbedTextRequest(embedTextDetails);
        }
    }
}

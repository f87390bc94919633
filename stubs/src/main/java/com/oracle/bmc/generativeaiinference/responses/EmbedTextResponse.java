// Stand-in for the cloud SDK (the maker's library, not served): the answer of an embedding request.
package com.oracle.bmc.generativeaiinference.responses;

import com.oracle.bmc.generativeaiinference.model.EmbedTextResult;

public class EmbedTextResponse {
    private final EmbedTextResult embedTextResult;

    public EmbedTextResponse(EmbedTextResult embedTextResult) {
        this.embedTextResult = embedTextResult;
    }

    public EmbedTextResult getEmbedTextResult() {
        return embedTextResult;
    }
}

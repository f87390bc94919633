// Stand-in for the cloud SDK (the maker's library, not served): the embeddings of the texts, in order.
package com.oracle.bmc.generativeaiinference.model;

import java.util.List;

public class EmbedTextResult {
    private final String modelId;
    private final List<List<Float>> embeddings;

    public EmbedTextResult(String modelId, List<List<Float>> embeddings) {
        this.modelId = modelId;
        this.embeddings = embeddings;
    }

    public String getModelId() {
        return modelId;
    }

    public List<List<Float>> getEmbeddings() {
        return embeddings;
    }
}

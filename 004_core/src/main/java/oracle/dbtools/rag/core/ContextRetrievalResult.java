package oracle.dbtools.rag.core;

import java.util.List;

/**
 * What a retrieval found: the embedding model's fingerprint, the tables searched (those embedded
 * by that model), how many pieces of text matched and their text joined by new lines.
 */
public record ContextRetrievalResult(String modelFingerprint, List<String> embeddingTables, int matchCount,
        String context) {
}

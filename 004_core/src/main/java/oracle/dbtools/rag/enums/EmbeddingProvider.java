package oracle.dbtools.rag.enums;

import java.util.Optional;

import oracle.dbtools.rag.core.config.EmbeddingModelConfig;
import oracle.dbtools.rag.core.config.EmbeddingOciModelConfig;

/** The services that serve embedding models. */
public enum EmbeddingProvider {
    OCI;

    /** The provider of a configured embedding model, if it is a known one. */
    public static Optional<EmbeddingProvider> fromModelConfig(EmbeddingModelConfig config) {
        if (config instanceof EmbeddingOciModelConfig) {
            return Optional.of(OCI);
        }
        return Optional.empty();
    }
}

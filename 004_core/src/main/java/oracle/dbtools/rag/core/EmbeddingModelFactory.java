package oracle.dbtools.rag.core;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;

import dev.langchain4j.model.embedding.EmbeddingModel;

import java.util.function.Consumer;

import oracle.dbtools.rag.core.config.EmbeddingModelConfig;
import oracle.dbtools.rag.core.config.EmbeddingOciModelConfig;
import oracle.dbtools.rag.utils.OciAuthUtils;
import oracle.dbtools.rag.utils.UtilMessages;

/**
 * Builds embedding models from a config, choosing the implementation by the config's concrete
 * type.
 */
final class EmbeddingModelFactory {

  private EmbeddingModelFactory() {}

  static EmbeddingModel create(EmbeddingModelConfig config) {
    // Null consumers are passed on; OciEmbeddingModel replaces them with no-op loggers.
    return create(config, null, null);
  }

  static EmbeddingModel create(
      EmbeddingModelConfig config,
      Consumer<String> verboseConsumer,
      Consumer<String> errorConsumer) {
    // A null config yields a null model rather than an exception.
    if (config == null) {
      return null;
    }
    if (config instanceof EmbeddingOciModelConfig ociModelConfig) {
      return createOciEmbeddingModel(ociModelConfig, verboseConsumer, errorConsumer);
    }
    // Any config type other than the OCI one is rejected here.
    throw new IllegalStateException(
        UtilMessages.format(
            "UNSUPPORTED_EMBEDDING_MODEL_CONFIG", config.getClass().getName()));
  }

  private static EmbeddingModel createOciEmbeddingModel(
      EmbeddingOciModelConfig ociModelConfig, Consumer<String> verboseConsumer, Consumer<String> errorConsumer) {
    BasicAuthenticationDetailsProvider authProvider =
        OciAuthUtils.resolveAuthProvider(ociModelConfig);

    OciEmbeddingModel.Builder builder =
    OciEmbeddingModel.builder()
        .modelId(ociModelConfig.getModelName())
        .compartmentId(ociModelConfig.getCompartmentId())
        .servingType(ociModelConfig.getServingType())
        .verboseConsumer(verboseConsumer)
        .errorConsumer(errorConsumer);
    // The builder's last steps pass null consumers through as is.
    builder.authProvider(authProvider);
    return builder.build();
  }
}

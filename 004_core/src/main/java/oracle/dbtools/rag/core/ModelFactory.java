package oracle.dbtools.rag.core;

import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.embedding.EmbeddingModel;

import java.util.function.Consumer;

import oracle.dbtools.rag.core.config.ChatModelConfig;
import oracle.dbtools.rag.core.config.EmbeddingModelConfig;

/**
 * Public entry point that delegates to the package-private model factories.
 */
public final class ModelFactory {

  private ModelFactory() {}

  public static ChatModel createOciChatModelInstance(ChatModelConfig config) {
    return ChatModelFactory.create(config);
  }

  public static EmbeddingModel createEmbeddingModelInstance(EmbeddingModelConfig config) {
    return EmbeddingModelFactory.create(config);
  }

  /**
   * This overload forwards progress and error messages to the given consumers.
   */
  public static EmbeddingModel createEmbeddingModelInstance(
      EmbeddingModelConfig config, Consumer<String> verboseConsumer, Consumer<String> errorConsumer) {
    return EmbeddingModelFactory.create(config, verboseConsumer, errorConsumer);
  }
}

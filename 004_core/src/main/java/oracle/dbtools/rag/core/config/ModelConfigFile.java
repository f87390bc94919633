package oracle.dbtools.rag.core.config;

/** The models' configuration file: the chat model and the embedding model, either may be unset. */
public class ModelConfigFile {
    private ChatModelConfig chatModel;
    private EmbeddingModelConfig embeddingModel;

    public ChatModelConfig getChatModel() {
        return chatModel;
    }

    public void setChatModel(ChatModelConfig chatModel) {
        this.chatModel = chatModel;
    }

    public EmbeddingModelConfig getEmbeddingModel() {
        return embeddingModel;
    }

    public void setEmbeddingModel(EmbeddingModelConfig embeddingModel) {
        this.embeddingModel = embeddingModel;
    }
}

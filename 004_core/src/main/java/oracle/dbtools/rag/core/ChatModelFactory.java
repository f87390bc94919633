/*
 * Turns a chat model configuration into a chat client, passing the model name, compartment and
 * serving type unchanged and taking credentials from the configured file.
 */
package oracle.dbtools.rag.core;

import dev.langchain4j.community.model.oracle.oci.genai.OciGenAiChatModel;
import dev.langchain4j.model.chat.ChatModel;

import oracle.dbtools.rag.core.config.ChatModelConfig;
import oracle.dbtools.rag.utils.OciAuthUtils;

/** Makes the chat model a configuration names: a model of the cloud's generative AI service. */
final class ChatModelFactory {
    private ChatModelFactory() {
    }

    static ChatModel create(ChatModelConfig config) {
        // When no chat model is configured the result is null rather than an exception, so callers
        // must check it.
        if (config == null) {
            return null;
        }
        return OciGenAiChatModel.builder()
                .modelName(config.getModelName())
                .compartmentId(config.getCompartmentId())
                .servingType(config.getServingType())
                .authProvider(OciAuthUtils.resolveAuthProvider(config.getConfigPath()))
                .build();
    }
}

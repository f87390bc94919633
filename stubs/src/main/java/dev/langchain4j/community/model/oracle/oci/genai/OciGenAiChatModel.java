// Stand-in for the chat model of the cloud's generative AI service (its client is the maker's cloud
// SDK, not served). The service cannot be reached here: the model answers from its input, with the
// text of the last user message; a model without a name or compartment is refused when built.
package dev.langchain4j.community.model.oracle.oci.genai;

import java.util.List;

import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;

import dev.langchain4j.data.message.AiMessage;
import dev.langchain4j.data.message.ChatMessage;
import dev.langchain4j.data.message.UserMessage;
import dev.langchain4j.model.chat.ChatModel;
import dev.langchain4j.model.chat.request.ChatRequest;
import dev.langchain4j.model.chat.response.ChatResponse;

public class OciGenAiChatModel implements ChatModel {
    private final String modelName;

    private OciGenAiChatModel(Builder b) {
        if (b.modelName == null || b.compartmentId == null || b.authProvider == null) {
            throw new IllegalArgumentException("A model name, a compartment and an authentication provider are required");
        }
        this.modelName = b.modelName;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ChatResponse doChat(ChatRequest request) {
        List<ChatMessage> messages = request.messages();
        String answer = "";
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i) instanceof UserMessage user && user.hasSingleText()) {
                answer = user.singleText();
                break;
            }
        }
        return ChatResponse.builder().aiMessage(AiMessage.from(answer)).modelName(modelName).build();
    }

    public static class Builder {
        private String modelName;
        private String compartmentId;
        private String servingType;
        private BasicAuthenticationDetailsProvider authProvider;

        public Builder modelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder servingType(String servingType) {
            this.servingType = servingType;
            return this;
        }

        public Builder authProvider(BasicAuthenticationDetailsProvider authProvider) {
            this.authProvider = authProvider;
            return this;
        }

        public OciGenAiChatModel build() {
            return new OciGenAiChatModel(this);
        }
    }
}

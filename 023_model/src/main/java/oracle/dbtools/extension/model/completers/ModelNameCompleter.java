/*
 * Offers at most one completion for a model name: the name saved in the models configuration for
 * the capability asked for. complete loads the configuration on each call. It picks the embedding
 * model when the capabilities include text embeddings and the chat model otherwise. It offers that
 * name only if the name starts with what was typed, ignoring case.
 */
package oracle.dbtools.extension.model.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.oracle.bmc.generativeai.model.ModelCapability;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.rag.core.config.ModelConfigFile;
import oracle.dbtools.rag.core.config.ModelsConfigManager;
import oracle.dbtools.rag.exceptions.ModelConfigPersistenceException;

/**
 * Completes a model name: the model already configured for the capabilities asked (the chat
 * model for chat and text generation, the embedding model for embeddings).
 */
public class ModelNameCompleter implements SemanticCompleter {
    /**
     * The capability list is fixed per completer and decides which saved model is offered.
     */
    private final List<ModelCapability> capabilities;

    public ModelNameCompleter(List<ModelCapability> capabilities) {
        this.capabilities = capabilities;
    }

    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
        List<CompletionItem> items = new ArrayList<>();
        // A null prefix becomes empty, so any saved name matches. Lowercasing in the root locale
        // keeps the comparison independent of the default locale, so "Emb" matches "embed-model".
        String typed = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        try {
            ModelConfigFile config = ModelsConfigManager.loadConfig();
            if (config == null) {
                return items;
            }
            String name = null;
            // Embeddings take precedence even when the list also holds chat capabilities.
            if (capabilities.contains(ModelCapability.TextEmbeddings)) {
                name = config.getEmbeddingModel() == null ? null : config.getEmbeddingModel().getModelName();
            } else if (config.getChatModel() != null) {
                name = config.getChatModel().getModelName();
            }
            // The match is a case-insensitive prefix test, but the name is offered with its stored
            // case.
            if (name != null && name.toLowerCase(Locale.ROOT).startsWith(typed)) {
                items.add(new CompletionItem(name));
            }
        } catch (ModelConfigPersistenceException e) {
            // an unreadable configuration offers nothing
        }
        // The result is an empty list when there is no configuration, no model of the kind, no
        // match or an unreadable configuration.
        return items;
    }
}

/*
 * Handles the model config command and its chat-model and embedding-model subcommands. run records
 * -debug and -verbose and loads the saved models configuration. The bare config command lists that
 * configuration. The subcommands build a chat or embedding entry from the parsed options, set it
 * in the configuration and save the whole file. A ModelConfigPersistenceException from loading or
 * saving becomes an error message instead of escaping.
 */
package oracle.dbtools.extension.model.commands.config;

import java.sql.Connection;

import oracle.dbtools.extension.model.core.config.ModelConfig;
import oracle.dbtools.extension.model.handler.ModelCommands;
import oracle.dbtools.extension.model.handler.ModelOptions;
import oracle.dbtools.extension.model.interfaces.ModelCommandInterface;
import oracle.dbtools.extension.model.messages.ModelMessages;
import oracle.dbtools.rag.core.config.ChatModelConfig;
import oracle.dbtools.rag.core.config.EmbeddingModelConfig;
import oracle.dbtools.rag.core.config.EmbeddingOciModelConfig;
import oracle.dbtools.rag.core.config.ModelConfigFile;
import oracle.dbtools.rag.core.config.ModelsConfigManager;
import oracle.dbtools.rag.exceptions.ModelConfigPersistenceException;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * {@code model config}: {@code chat-model} and {@code embedding-model} save the model the other
 * commands use (its name, serving type, compartment and cloud configuration file) in the models'
 * configuration; {@code -list} shows what is configured.
 */
public class ConfigCommand implements ModelCommandInterface {

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        // This runs first so that messages later in this run see this command's flags rather than
        // those of an earlier command.
        ModelConfig.setDebugVerboseProperties(parsedCommand);
        Id command = parsedCommand.getType().getId();
        try {
            // The file is loaded before the branch, so listing and saving start from the same
            // stored content.
            ModelConfigFile config = ModelsConfigManager.loadConfig();
            // Only the bare config command lists, and it returns before any model option is read.
            if (command == ModelCommands.CONFIG) {
                list(ctx, config);
                return;
            }
            // A new file is used when none could be loaded. Otherwise the entry of the other kind
            // is kept as it was and saved back with the new one.
            if (config == null) {
                config = new ModelConfigFile();
            }
            // The same four option values feed whichever entry is built.
            String name = (String) parsedCommand.getOptionValue(ModelOptions.Options.MODEL_NAME);
            String servingType = (String) parsedCommand.getOptionValue(ModelOptions.Options.SERVING_TYPE);
            String compartment = (String) parsedCommand.getOptionValue(ModelOptions.Options.COMPARTMENT_ID);
            String configPath = (String) parsedCommand.getOptionValue(ModelOptions.Options.CONFIG_PATH);
            // Any subcommand other than chat-model builds the embedding entry, always as the OCI
            // kind.
            if (command == ModelCommands.CHAT_MODEL) {
                ChatModelConfig chat = new ChatModelConfig();
                chat.setModelName(name);
                chat.setServingType(servingType);
                chat.setCompartmentId(compartment);
                chat.setConfigPath(configPath);
                config.setChatModel(chat);
            } else {
                EmbeddingOciModelConfig embedding = new EmbeddingOciModelConfig();
                embedding.setModelName(name);
                embedding.setServingType(servingType);
                embedding.setCompartmentId(compartment);
                embedding.setConfigPath(configPath);
                config.setEmbeddingModel(embedding);
            }
            // The whole file is written back, replacing any earlier entry of the same kind.
            ModelsConfigManager.saveConfig(config);
            // The message key follows the subcommand, so chat-model gives CHAT_MODEL_SAVED,
            // formatted with the model name.
            ModelMessages.successMsg(ConfigMessages.format(command == ModelCommands.CHAT_MODEL ? "CHAT_MODEL_SAVED"
                    : "EMBEDDING_MODEL_SAVED", name));
        } catch (ModelConfigPersistenceException e) {
            ModelMessages.errorMsg(e.getMessage());
        }
    }

    private static void list(ScriptRunnerContext ctx, ModelConfigFile config) {
        // When no file or neither model is set, one missing message is printed instead of nothing.
        if (config == null || (config.getChatModel() == null && config.getEmbeddingModel() == null)) {
            ctx.writeln(ConfigMessages.get("MODEL_CONFIG_MISSING"));
            return;
        }
        ChatModelConfig chat = config.getChatModel();
        if (chat != null) {
            ctx.writeln(ConfigMessages.format("CHAT_MODEL_LINE", chat.getModelName(), chat.getServingType(), chat.getCompartmentId()));
        }
        EmbeddingModelConfig embedding = config.getEmbeddingModel();
        // Only an OCI embedding entry is printed, and an embedding entry of any other kind is
        // skipped without a message.
        if (embedding instanceof EmbeddingOciModelConfig oci) {
            ctx.writeln(ConfigMessages.format("EMBEDDING_MODEL_LINE", oci.getModelName(), oci.getServingType(), oci.getCompartmentId()));
        }
    }
}

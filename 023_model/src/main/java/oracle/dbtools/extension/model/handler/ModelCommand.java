/*
 * Handles the model command line by first storing the script context in ModelConfig, then choosing
 * a subcommand object from the parsed command's id and running it with the connection. Ingest and
 * delete need a connection. Config, chat-model and embedding-model all go to ConfigCommand and run
 * without one. Any other id returns false and runs nothing.
 */
package oracle.dbtools.extension.model.handler;

import java.sql.Connection;

import oracle.dbtools.extension.model.commands.config.ConfigCommand;
import oracle.dbtools.extension.model.commands.delete.DeleteCommand;
import oracle.dbtools.extension.model.commands.ingest.IngestCommand;
import oracle.dbtools.extension.model.core.config.ModelConfig;
import oracle.dbtools.extension.model.interfaces.ModelCommandInterface;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/** The {@code model} command: runs its subcommand (config, ingest, delete). */
public class ModelCommand extends ParsedCommandListener {

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        // This must come first because ModelMessages writes through ModelConfig.getContext(), so
        // the subcommand's messages go to this run's context.
        ModelConfig.setContext(ctx);
        Id command = parsedCommand.getType().getId();
        ModelCommandInterface subcommand;
        if (command == ModelCommands.INGEST) {
            subcommand = new IngestCommand();
        } else if (command == ModelCommands.DELETE) {
            subcommand = new DeleteCommand();
        } else if (command == ModelCommands.CONFIG || command == ModelCommands.CHAT_MODEL
                || command == ModelCommands.EMBEDDING_MODEL) {
            subcommand = new ConfigCommand();
        } else {
            return false;
        }
        // The check comes after the id is matched, so an unknown id still returns false when there
        // is no connection. For example, "model ingest" with no connection prints NOT_CONNECTED
        // and returns true without running IngestCommand.
        if (conn == null && command != ModelCommands.CONFIG && command != ModelCommands.CHAT_MODEL
                && command != ModelCommands.EMBEDDING_MODEL) {
            ctx.writeln(ModelCommandMessages.getString("NOT_CONNECTED"));
            return true;
        }
        subcommand.run(conn, ctx, cmd, parsedCommand);
        return true;
    }

    @Override
    protected Type createType() {
        return ModelType.getCommandType();
    }

    @Override
    public String getDescription() {
        return ModelCommandMessages.getString("MODEL_CMD_DESC");
    }
}

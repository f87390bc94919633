/*
 * Connects the AWR command to SQLcl. The grammar comes from AWRGrammar. For a parsed command whose
 * type id is AWRSymbols.AWR, handleEvent first requires a connection and then runs the BiConsumer
 * the grammar bound to the parse, passing it the script context and connection. Any other id is
 * declined. Name, description and version feed the SQLCLService registration, with the version and
 * description read from AWRMessages.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.function.BiConsumer;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * SQLcl command that runs the action bound by the AWR grammar for the parsed command,
 * refusing to run when a connection is required but missing.
 */
public class AWRCommand extends ParsedCommandListener implements SQLCLService {

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns the runtime class, so a subclass registers itself.
        return this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        return "Creates and retrieves AWR reports for the currently connected instance";
    }

    @Override
    public String getExtensionName() {
        return "AWR";
    }

    @Override
    public String getExtensionVersion() {
        return AWRMessages.getString("SQLclVersion.VERSION");
    }

    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        Id command = parsedCommand.getType().getId();
        if (command == AWRSymbols.AWR) {
            // needsConnection always returns true here, so a missing connection always stops the
            // command before any action runs.
            if (this.needsConnection() && conn == null) {
                ctx.writeln(MessageFormat.format("Error: {0} command requires a connection", AWRSymbols.AWR));
                // Returns true so the error counts as the command's handling and no other listener
                // retries it.
                return true;
            } else {
                // The grammar value must be this BiConsumer type, or the unchecked cast throws
                // ClassCastException.
                BiConsumer<ScriptRunnerContext, Connection> consumer = (BiConsumer<ScriptRunnerContext, Connection>)parsedCommand.getGrammarValue();
                if (consumer != null) {
                    consumer.accept(ctx, conn);
                }
                return true;
            }
        } else {
            // Returning false lets other listeners claim commands that are not AWR.
            return false;
        }
    }

    /** Every AWR form runs queries on the connected instance. */
    @Override
    public boolean needsConnection() {
        return true;
    }

    @Override
    protected Type createType() {
        return AWRGrammar.createType();
    }

    @Override
    public String getDescription() {
        return AWRMessages.getString("AWR_DESCRIPTION");
    }
}

/*
 * Connects the AWR command to SQLcl's parsed-command listener. createType supplies the grammar
 * from AWRGrammar. handleEvent then runs the BiConsumer that the grammar attached to the parse,
 * passing it the script context and connection. The SQLCLService methods report a fixed name and
 * description, and a version read from the message bundle. The connection is passed on without a
 * null check.
 */
package oracle.dbtools.extension.awrash.command;

import java.sql.Connection;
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
 * SQLcl command that runs the action bound by the AWR grammar for the parsed command.
 */
public class AWR2Command extends ParsedCommandListener implements SQLCLService {

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns the runtime class, so a subclass registers itself rather than this class.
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
            // The grammar value must be this BiConsumer type, or the unchecked cast fails with
            // ClassCastException.
            BiConsumer<ScriptRunnerContext, Connection> consumer = (BiConsumer<ScriptRunnerContext, Connection>)parsedCommand.getGrammarValue();
            if(consumer != null) consumer.accept(ctx, conn);
            // A parse with no bound action still counts as handled.
            return true;
        }
        // Returning false leaves non-AWR commands to other listeners.
        return false;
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

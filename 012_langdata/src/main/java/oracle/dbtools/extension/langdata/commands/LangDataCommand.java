package oracle.dbtools.extension.langdata.commands;

import java.sql.Connection;

import oracle.dbtools.extension.langdata.Messages;
import oracle.dbtools.extension.langdata.commands.handler.CommandHandler;
import oracle.dbtools.extension.langdata.commands.handler.LangDataOptions;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Parsed-command listener for langdata: it checks for a connection, then hands the command to the
 * matching CommandHandler method.
 */
public class LangDataCommand extends ParsedCommandListener {

    /**
     * Handle a parsed langdata command.
     * 
     * @param conn - the connection to the database
     * @param ctx - the ScriptRunner context
     * @param cmd - the command currently being executed
     * @param parsedCommand - the parsed version of the command
     * @return always true
     */
    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        // The type id picks the subcommand; the ids are compared by reference with the
        // LangDataOptions.Symbols constants.
        Id command=parsedCommand.getType().getId();
        
        // set up debug and verbose output from the parsed command
        LangDataConfig.setupDebugVerbose(parsedCommand);

        // this command requires a connection, so abort now if there's no connection
        if (conn == null) {
            // The key is written out literally here, so it must match Messages.NOT_CONNECTED and
            // the bundle.
            ctx.write(Messages.getString("NOT_CONNECTED")+System.lineSeparator());
            return true;
        }
        
        // Dispatch to the handler for the parsed command.
        if (LangDataOptions.Symbols.INIT == command) {
            // Each branch passes along the same connection, context and parsed command; an id with
            // no match falls through and does nothing.
            CommandHandler.InitCommand(conn, ctx, cmd, parsedCommand);
        }else if (LangDataOptions.Symbols.VERSION == command) {
            CommandHandler.VersionCommand(conn, ctx, cmd, parsedCommand);            
        } else if(LangDataOptions.Symbols.CONFIG == command) {
            CommandHandler.ConfigCommand(conn, ctx, cmd, parsedCommand);
        }else if(LangDataOptions.Symbols.SET == command) {
            CommandHandler.ConfigSetCommand(conn, ctx, cmd, parsedCommand);
        }else if(LangDataOptions.Symbols.EXPORT == command) {
            CommandHandler.ConfigExportCommand(conn, ctx, cmd, parsedCommand);
        }else if(LangDataOptions.Symbols.IMPORT == command) {
            CommandHandler.ConfigImportCommand(conn, ctx, cmd, parsedCommand);
        }
        // Returns true even when nothing matched or no connection existed, so the command always
        // counts as handled.
        return true;
    }

    /**
     * Returns the command type used to parse this command.
     */
    @Override
    protected Type createType() {
        // The shared parse type; the ids checked in handleEvent come from the same LangDataOptions
        // definition.
        return LangDataOptions.commandType;
    }

    /**
     * Description of the extension, taken from the message bundle.
     */
    @Override
    public String getDescription() {
        return Messages.getString("EXTENSION_DESC");
    }
}

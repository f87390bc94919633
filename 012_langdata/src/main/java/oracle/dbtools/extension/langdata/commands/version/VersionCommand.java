/*
 * Handles the version subcommand by asking LangUtils for the installed LangData version over the
 * given connection and writing the result to the script context.
 */
package oracle.dbtools.extension.langdata.commands.version;

import java.sql.Connection;

import oracle.dbtools.extension.langdata.commands.InitMessages;
import oracle.dbtools.extension.langdata.commands.handler.CommandInterface;
import oracle.dbtools.extension.langdata.core.messages.GeneralMessages;
import oracle.dbtools.extension.langdata.core.utils.LangUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Command handler for the "version" subcommand
 * Prints version information for installed LangData Tools.
 */
public class VersionCommand implements CommandInterface {

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        String version = LangUtils.getLangdataVersion(conn);
        // A null version means LangData is not installed, so an error and the install instructions
        // are printed; neither branch throws, so the command ends normally either way.
        if (version == null) {
            GeneralMessages.errorMessage(InitMessages.getString("LANGDATA_NOT_INSTALLED"));
            ctx.writeln(InitMessages.getString("LANGDATA_INSTALL_INSTRUCTIONS"));
        } else {
            ctx.writeln("LangData Version " + version+ " is installed.");
        }
    }

}

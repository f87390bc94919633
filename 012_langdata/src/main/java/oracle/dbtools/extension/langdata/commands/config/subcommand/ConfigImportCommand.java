/*
 * Loads LangData configuration from the JSON file named by the filepath option into the database
 * over the given connection, then reports success or the error.
 */
package oracle.dbtools.extension.langdata.commands.config.subcommand;

import java.sql.Connection;
import java.util.Arrays;

import oracle.dbtools.extension.langdata.commands.ConfigMessages;
import oracle.dbtools.extension.langdata.commands.handler.CommandInterface;
import oracle.dbtools.extension.langdata.commands.handler.LangDataOptions;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.exceptions.LangDataException;
import oracle.dbtools.extension.langdata.core.messages.GeneralMessages;
import oracle.dbtools.extension.langdata.core.utils.ConfigUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigImportCommand implements CommandInterface {
    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        LangDataConfig.setupDebugVerbose(parsedCommand);
        String filepath = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.FILEPATH);
        try {
            // Reading and applying the file are both delegated. The success message appears only
            // if this call returns without a LangDataException.
            ConfigUtils.importConfigFromJsonFile(filepath, conn);
            GeneralMessages.successMessage(ConfigMessages.getString("IMPORT_SUCCESS"));
        } catch (LangDataException e) {
            if (LangDataConfig.isDebug()) {
                ctx.writeln(Arrays.toString(e.getStackTrace()));
            } else {
                GeneralMessages.errorMessage(e.getLocalizedMessage());
            }
        }

    }
}

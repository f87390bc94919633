/*
 * Updates one LangData configuration parameter by running the named query langdata.updateconfig
 * with the parameter name and new value bound, then reports success or failure.
 */
package oracle.dbtools.extension.langdata.commands.config.subcommand;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.langdata.commands.ConfigMessages;
import oracle.dbtools.extension.langdata.commands.handler.CommandInterface;
import oracle.dbtools.extension.langdata.commands.handler.LangDataOptions;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.messages.GeneralMessages;
import oracle.dbtools.extension.langdata.core.utils.LangDataQueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigSetCommand implements CommandInterface{
    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        LangDataConfig.setupDebugVerbose(parsedCommand);
        String name = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.NAME);
        String value = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.VALUE);
        // A missing or empty name is rejected before any database access. The value is not
        // checked, so a null value is bound as it is.
        if (name != null && !name.isEmpty()) {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            // The keys config_name and config_value are the bind names the update statement is
            // executed with.
            HashMap<String, Object> binds = new HashMap<>();
            binds.put("config_name", name);
            binds.put("config_value", value);
            try {
                // The SQL text is looked up for this connection and then executed with the binds.
                dbUtil.execute(LangDataQueryUtils.getXMLQueries().getQuery("langdata.updateconfig", conn).getSql(), binds);
                GeneralMessages.successMessage(ConfigMessages.format("SET_SUCCESS", name, value));
            } catch (Exception e) {
                GeneralMessages.errorMessage(ConfigMessages.format("UPDATE_ERROR", name));
                if (LangDataConfig.isDebug()) {
                    LangDataConfig.getCurrentContext().writeln(Arrays.toString(e.getStackTrace()));
                } else {
                    LangDataConfig.getCurrentContext().writeln(e.getLocalizedMessage());
                }
            }
        } else {
            GeneralMessages.errorMessage(ConfigMessages.getString("NULL_CONFIG_NAME"));
        }
    }
}

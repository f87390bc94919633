/*
 * Lists LangData configuration parameters as a table or as JSON, either all of them or only those
 * whose names contain a given fragment. It first checks that LangData is installed by asking the
 * connection for its version. It then requires the list flag, loads the name-to-value map from the
 * database and passes it, filtered or not, to a printer chosen by the json flag. Errors are
 * written as stack frames in debug mode and as a message otherwise.
 */
package oracle.dbtools.extension.langdata.commands.config;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;

import oracle.dbtools.extension.langdata.commands.ConfigMessages;
import oracle.dbtools.extension.langdata.commands.InitMessages;
import oracle.dbtools.extension.langdata.commands.handler.CommandInterface;
import oracle.dbtools.extension.langdata.commands.handler.LangDataOptions;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.exceptions.LangDataException;
import oracle.dbtools.extension.langdata.core.messages.GeneralMessages;
import oracle.dbtools.extension.langdata.core.utils.ConfigUtils;
import oracle.dbtools.extension.langdata.core.utils.LangUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigCommand  implements CommandInterface {

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {

        try {

            // This runs before anything else because every error handler below branches on
            // LangDataConfig.isDebug().
            LangDataConfig.setupDebugVerbose(parsedCommand);
            String version = LangUtils.getLangdataVersion(conn);
            // A null version counts as LangData not being installed: an error and the install
            // instructions are shown, and nothing else runs.
            if (version == null) {
                GeneralMessages.errorMessage(InitMessages.getString("LANGDATA_NOT_INSTALLED"));
                ctx.writeln(InitMessages.getString("LANGDATA_INSTALL_INSTRUCTIONS"));
            } else {
                boolean list = parsedCommand.isFlagSet(LangDataOptions.Symbols.LIST);
                boolean json = parsedCommand.isFlagSet(LangDataOptions.Symbols.JSON);
                String name = (String) parsedCommand.getOptionValue(LangDataOptions.Symbols.NAME);
                // The list flag is mandatory. Without it a LangDataException is thrown and
                // reported by the outer catch, so json or name given alone do nothing.
                if (!list) {
                    throw new LangDataException(ConfigMessages.getString("LIST_OPTION_NOT_PROVIDED"));
                } else {
                    if (name != null) {
                        HashMap<String, String> configParameters = new HashMap<>();
                        HashMap<String, String> matchingParams = new HashMap<>();
                        // A load failure is reported here but not rethrown, so configParameters
                        // stays the empty map created above and the print call below receives no
                        // entries.
                        try {
                            configParameters = ConfigUtils.getLangdataConfig(conn);
                        } catch (Exception e) {

                            if (LangDataConfig.isDebug()) {
                                LangDataConfig.getCurrentContext().writeln(Arrays.toString(e.getStackTrace()));
                            } else {
                                LangDataConfig.getCurrentContext().writeln(e.getLocalizedMessage());
                            }

                        }
                        // Matching is a case-sensitive substring test on each key. For example,
                        // with name "log", the keys "log_dir" and "catalog" both match but
                        // "LOG_DIR" does not.
                        for (String s : configParameters.keySet()) {
                            if (s.contains(name)) {
                                matchingParams.put(s, configParameters.get(s));
                            }
                        }
                        if (!json) {
                            ConfigUtils.printConfigTable(matchingParams);
                        } else {
                            ConfigUtils.printConfigListJson(matchingParams);
                        }
                    } else {
                        // Loading and printing share one try here, so a load failure skips
                        // printing entirely.
                        try {
                            HashMap<String, String> matchingParams = ConfigUtils.getLangdataConfig(conn);
                            if (!json) {
                                ConfigUtils.printConfigTable(matchingParams);
                            } else {
                                ConfigUtils.printConfigListJson(matchingParams);
                            }
                        } catch (Exception e) {

                            if (LangDataConfig.isDebug()) {
                                LangDataConfig.getCurrentContext().writeln(Arrays.toString(e.getStackTrace()));
                            } else {
                                LangDataConfig.getCurrentContext().writeln(e.getLocalizedMessage());
                            }
                        }
                    }

                }
            }
        } catch (LangDataException e) {

            // This catch handles the missing list flag and any other LangDataException thrown in
            // the try. In debug mode only the stack frames are printed, not the message.
            if (LangDataConfig.isDebug()) {
                ctx.writeln(Arrays.toString(e.getStackTrace()));
            } else {
                ctx.writeln(e.getLocalizedMessage());
            }
        }

    }
}

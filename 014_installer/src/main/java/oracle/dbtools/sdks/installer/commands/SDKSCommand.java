/*
 * Handles the sdk command: it claims input whose first word is sdk or sd, parses it against the
 * SDKSOptions grammar, and then sends the parsed id either to the help output or to one
 * SDKSManager's list, install, update or remove action. Help pages are rebuilt on each getHelp
 * call from a resource bundle and the command type, and they are sized to the session's line
 * width. Exceptions from the manager are caught and reported, so claimed input always ends
 * handleEvent with true. The other methods describe the extension to the host and state that no
 * database connection is needed.
 */
package oracle.dbtools.sdks.installer.commands;

import java.sql.Connection;
import java.util.Optional;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpBundleBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.sdks.config.SDKSConfig;
import oracle.dbtools.sdks.installer.help.SDKSMessages;
import oracle.dbtools.sdks.messages.SDKSMessenger;

public class SDKSCommand extends CommandListener implements IHelp, SQLCLService, Connected {

    /**
     * Created once per command instance and reused by every dispatched action, so all actions
     * share its SDK catalog and install folder.
     */
    private final SDKSManager sdksManager;
    /**
     * Base name of the help resource bundle given to HelpBundleBuilder.
     */
    private static final String COMMAND_HELP_PATH = "oracle.dbtools.sdks.installer.help.Help";

    public SDKSCommand() {
        this.sdksManager = new SDKSManager();
    }

    /**
     * Builds the pages for the whole SDKSOptions type and returns the one stored under key, or an
     * empty Optional; handleEvent calls get() on the SDK page, so that page must exist.
     */
    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String key) {
        return createHelpPages(ctx, SDKSOptions.getType()).get(key);
    }

    private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
        // The string form of the line-size property must be an integer, or parseInt throws
        // NumberFormatException before any page is built.
        int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
        // Colour codes are switched on only when running from the command line.
        return new HelpPagesBuilder(ctx.getEnvironment()).lineSize(lineSize).enableColorCode(ctx.isCommandLine())
                .addHelpContainer(new HelpBundleBuilder(COMMAND_HELP_PATH).build())
                .addPages(new CommandPageAssemblers(type)).build();
    }

    @Override
    public boolean handleEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand isqlCommand) {
        // Only input whose first word is "sdk" or "sd" is claimed, so other commands
        // beginning with "sd" still reach later listeners.
        String firstWord = isqlCommand.getLoweredTrimmedSQL().split("[\\s;]+", 2)[0];
        if (!(firstWord.equals("sdk") || firstWord.equals("sd"))) {
            // Returning false leaves the input for the next listener.
            return false;
        }
        SDKSMessenger sdksmessenger = new SDKSMessenger(ctx);
        Parser parser = new Parser(SDKSOptions.getType(), ctx.getEnvironment());

        // Each parse error is written to the context on its own line, and the result is then
        // empty, so nothing runs but the input is still claimed.
        Optional<ParsedCommand> commandParser = parser.parse(isqlCommand.getSql(), (error) -> ctx.write(error + "\n"));

        boolean correctlyParsed = commandParser.isPresent();
        if (correctlyParsed) {

            SDKSConfig.setupDebugVerbose(commandParser.get());

            try {
                // A bare "sdk" prints the SDK help page; an id that matches none of the branches
                // does nothing.
                Id id = commandParser.get().getType().getId();
                if (id.equals(SDKSOptions.Symbol.SDK)) {
                    ctx.write(this.getHelp(ctx, SDKSOptions.Symbol.SDK.toString()).get() + "\n");
                } else if (id.equals(SDKSOptions.Symbol.LIST)) {
                    sdksManager.listAvailable(ctx);
                } else if (id.equals(SDKSOptions.Symbol.INSTALL)) {
                    // The SDK_NAME value is cast to String; if it is not a String, the
                    // ClassCastException is reported by the catch below.
                    String sdkName = (String) commandParser.get().getParameterValue(SDKSOptions.Symbol.SDK_NAME);
                    sdksManager.install(ctx, sdkName);
                } else if (id.equals(SDKSOptions.Symbol.UPDATE)) {
                    String sdkName = (String) commandParser.get().getParameterValue(SDKSOptions.Symbol.SDK_NAME);
                    sdksManager.update(ctx, sdkName);
                } else if (id.equals(SDKSOptions.Symbol.REMOVE)) {
                    String sdkName = (String) commandParser.get().getParameterValue(SDKSOptions.Symbol.SDK_NAME);
                    sdksManager.remove(ctx, sdkName);
                }
            } catch (Exception e) {
                // The exception's own message is shown only when it has a cause. For example,
                // SdkRemovalException wraps the failing IOException, so its removal message is
                // printed; an exception with no cause prints UNKNOWN_ERROR instead.
                sdksmessenger.errorMsg(
                        e.getCause() != null ? e.getMessage() : SDKSMessages.getString("UNKNOWN_ERROR"));
                sdksmessenger.debugStackTraceException(e);
            }
        }
        // Claimed input returns true even when parsing failed, so no other listener sees it.
        return true;

    }

    @Override
    public void beginEvent(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand isqlCommand) {
        // no impl
    }

    @Override
    public void endEvent(Connection connection, ScriptRunnerContext scriptRunnerContext, ISQLCommand isqlCommand) {
        // no impl
    }

    @Override
    public String getCommand() {
        return "sdk";
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns the runtime class of this instance, so a subclass would register itself.
        return this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        return SDKSMessages.getString("EXT_DESC");
    }

    @Override
    public String getExtensionName() {
        return "sdk";
    }

    @Override
    public String getExtensionVersion() {
        // The version shown is read from the message bundle, not from the build.
        return SDKSMessages.getString("SQLclVersion.VERSION");
    }

    @Override
    public boolean needsConnection() {
        // Every subcommand works on local files and HTTP only, so it runs without a database
        // session.
        return false;
    }

}

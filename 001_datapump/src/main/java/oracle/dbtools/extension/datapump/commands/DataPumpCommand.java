/*
 * Implements the DataPump command, also called as dp. It takes statements that begin with datapump
 * or dp, parses them against the command type from DataPumpOptions, and merges the parsed options
 * with saved settings into a DataPumpArguments map. A DataPumpModel that carries connection,
 * context, command and arguments then passes through the preprocessor, the generator, an optional
 * cloud transfer and the executor. The tool log is flushed after each stage, and the run stops as
 * soon as a flush returns false. The same command type also feeds the help pages and the extension
 * metadata the service interface asks for.
 */
package oracle.dbtools.extension.datapump.commands;

import java.sql.Connection;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.datapump.DataPumpResources;
import oracle.dbtools.extension.datapump.common.DataPumpArguments;
import oracle.dbtools.extension.datapump.common.DataPumpModel;
import oracle.dbtools.extension.datapump.exceptions.ProcessFailedException;
import oracle.dbtools.extension.datapump.executors.DataPumpExecutor;
import oracle.dbtools.extension.datapump.executors.DataPumpTransfer;
import oracle.dbtools.extension.datapump.generators.DataPumpGenerator;
import oracle.dbtools.extension.datapump.generators.DataPumpPreprocessor;
import oracle.dbtools.extension.datapump.help.Messages;
import oracle.dbtools.extension.datapump.settings.DataPumpSettingsNamespace;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.raptor.utils.ToolLoggerResources;
import oracle.dbtools.util.Logger;

/**
 * Keeps no fields beyond constants, so each handleEvent call builds its own parser, arguments and
 * model.
 */
public class DataPumpCommand extends CommandListener implements IHelp, SQLCLService, Connected, ICommandSyntax {
    /**
     * Section name whose help text addHelpContainerFor attaches to the pages built in
     * createHelpPages.
     */
    private static final String HELP_BUNDLE = "Help";

    /**
     * Line break appended to the NO_EXEC notice and the timing line.
     */
    private static final String NL = "\n";

    public DataPumpCommand() {
        super();
    }

    /**
     * Nothing happens before or after the statement; all work is in handleEvent.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    /**
     * Lowercased to datapump in handleEvent for the prefix test.
     */
    @Override
    public String getCommand() {
        return "DataPump";
    }

    // pointer back to this class
    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return this.getClass();
    }

    @Override
    public String getCommandLongName() {
        return "DataPump";
    }

    // no parameter model; options come from the parsed command
    @Override
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        return null;
    }

    @Override
    public String getCommandShortName() {
        // Second prefix accepted by handleEvent; the test is startsWith, so any input that merely
        // begins with these letters goes on to the parser.
        return "dp";
    }

    @Override
    public String getExtensionDescription() {
        return Messages.getString("EXT_DESC");
    }

    @Override
    public String getExtensionName() {
        return "DataPump";
    }

    @Override
    public String getExtensionVersion() {
        return Messages.getString("SQLclVersion.VERSION");
    }

    /** The command's type, by whose synonyms (dp, exp, imp) HELP finds the command and its pages. */
    @Override
    public Type getParserType() {
        return DataPumpOptions.getCommandType();
    }

    // Build the help pages and return the requested page.
    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        // Pages are rebuilt on every call rather than kept, so color coding follows whether the
        // context is on the command line at that moment.
        return createHelpPages(ctx, DataPumpOptions.getCommandType()).get(pagePath);
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

        // The lowered, trimmed SQL makes the test ignore case and leading spaces; returning false
        // reports the statement as not handled by this listener.
        if (!(cmd.getLoweredTrimmedSQL().startsWith(getCommand().toLowerCase())) &&
                !(cmd.getLoweredTrimmedSQL().startsWith(getCommandShortName()))) {
            return false;
        }

        // Without a connection an error is printed and true is returned, so the statement counts
        // as handled and no stage runs.
        if (conn == null) {
            showConnectionRequired(ctx);
            return true;
        }

        // check for continuation character
        if (cmd.getProperty("STRIPPED_CONTINUATION") == null) {

            cmd.setSql(ScriptUtils.checkforContinuationChars(cmd.getSql()));

        }

        Parser parser = new Parser(DataPumpOptions.getCommandType(), ctx.getEnvironment());

        // Parse messages go straight to the context output; an empty result means the input was
        // rejected, and true is returned with nothing run.
        Optional<ParsedCommand> optParsedCommand = parser.parse(cmd.getSql(), m -> ctx.writeln(m));
        if (!optParsedCommand.isPresent()) {
            return true;
        }

        ParsedCommand parsedCommand = optParsedCommand.get();

        // Arguments are merged before the model is built, so every later stage reads the same map.
        DataPumpArguments args = getOptions(ctx, cmd, parsedCommand);

        if (args == null) {
            return true;
        }

        DataPumpModel model = new DataPumpModel(conn, ctx, cmd, args);

        // The parsed type's name picks the operation: export and import set their direction flag
        // and run, and any other name prints the DATAPUMP help page.
        String subCommand = parsedCommand.getType().getName().toLowerCase();

        switch (subCommand) {

            case "export":
                model.isExport(true);
                process(model);
                break;

            case "import":
                model.isImport(true);
                process(model);
                break;

            default:
                // not matched
                getHelp(ctx, "DataPump".toUpperCase()).ifPresent(h -> ctx.write(h));
                break;

        }

        // Every statement that passed the prefix test is reported as handled, including ones that
        // failed.
        return true;
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    @Override
    public String getDescription() {
        return Messages.getString("EXT_DESC");
    }

    @Override
    public boolean needsConnection() {
        return true;
    }

    /**
     * Builds the map in layers, later layers winning: saved DataPump settings, then parsed options
     * with non-null values under lowercased keys, then forced values, then defaults only for keys
     * still absent. For example, a saved wait of false survives because wait is defaulted only
     * when missing, while jobmode always ends as SCHEMA and keepmaster as true whatever was given.
     */
    private DataPumpArguments getOptions(ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {

        String subCommand;

        DataPumpArguments args = new DataPumpArguments(ctx);

        DataPumpSettingsNamespace.currentParameters(ctx).forEach((k, v) -> args.put(k, v));

        for (Map.Entry<String, Object> entry : parsedCommand.getOptions().entrySet()) {
            if (entry.getValue() != null) {
                // Null option values are skipped so they do not overwrite a saved setting;
                // lowercasing gives option keys the same case as the literal keys used below.
                args.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        }
        // basecommand receives whatever value is stored under command at this point.
        args.put("basecommand", args.get("command"));
        // These two are set unconditionally, overwriting any value from settings or options.
        args.put("jobmode", "SCHEMA");
        args.put("keepmaster", "true");
        
        // Each of these six switches defaults to the string true only when neither settings nor
        // options supplied it.
        if (!args.contains("columnencryption")) {
            args.put("columnencryption", "true");
        }
        if (!args.contains("includemetadata")) {
            args.put("includemetadata", "true");
        }
        if (!args.contains("includerows")) {
            args.put("includerows", "true");
        }
        if (!args.contains("reusefile")) {
            args.put("reusefile", "true");
        }
        if (!args.contains("tablecompression")) {
            args.put("tablecompression", "true");
        }
        if (!args.contains("wait")) {
            args.put("wait", "true");
        }
        
        // get operation
        subCommand = parsedCommand.getType().getName().toUpperCase();
        // operation holds the subcommand name uppercased, such as EXPORT or IMPORT, while
        // handleEvent compares the same name lowercased.
        args.put("operation", subCommand);

        return args;

    }

    /**
     * Runs the stages in order, each gated on the one before: check, then handleSupport, then SQL
     * generation, then either the NO_EXEC notice or execution. An early return after a failed
     * flush also skips the closing log line and the timing line, whereas an exception falls
     * through to them.
     */
    private void process(DataPumpModel model) {

        long start = System.currentTimeMillis();

        boolean isExec;

        try {
            // Start and end markers appear only in verbose or debug mode.
            if (model.isVerbose() || model.isDebug()) {
                model.getToolLogger().logToolStart(DataPumpResources.getString(DataPumpResources.DP));
            }
            if (model.getConn() != null) {
                if (model.isDebug()) {
                    model.getToolLogger().log("debug on");
                }

                if (model.getConn() != null) {

                    DataPumpPreprocessor preprocessor = new DataPumpPreprocessor(model);

                    // When check or handleSupport returns false the later stages are skipped, but
                    // the closing lines below still run.
                    if (preprocessor.check()) {

                        // Check critical errors.
                        if (!model.ToolLoggerFlushLog()) return;

                        if (preprocessor.handleSupport()) {

                            // Check critical errors.
                            if (!model.ToolLoggerFlushLog()) return;

                            DataPumpGenerator generator = new DataPumpGenerator(model);

                            generator.genSQL();

                            // Check critical errors.
                            if (!model.ToolLoggerFlushLog()) return;

                            // With noexec the generated SQL is neither executed nor transferred;
                            // only the notice is written.
                            if (model.isNoExec()) {
                                model.getCtx().write(DataPumpResources.getString(DataPumpResources.NO_EXEC) + NL);
                            }
                            else {

                                // Import with copycloud option.
                                if (model.isImport() && model.isArgTrue("copycloud")) {
                                    // On import the cloud copy runs before execution; on export it
                                    // runs after, and only when execSql returned true.
                                    DataPumpTransfer transfer = new DataPumpTransfer(model);
                                    transfer.transferFromCloud();

                                    // Check critical errors.
                                    if (!model.ToolLoggerFlushLog()) return;
                                }

                                DataPumpExecutor executor = new DataPumpExecutor(model);
                                // This result gates the export copy below.
                                isExec = executor.execSql();

                                // Check critical errors.
                                if (!model.ToolLoggerFlushLog()) return;

                                // Export with copycloud option.
                                if (isExec & model.isExport() && model.isArgTrue("copycloud")) {
                                    DataPumpTransfer transfer = new DataPumpTransfer(model);
                                    transfer.transferToCloud();

                                    // Check critical errors.
                                    if (!model.ToolLoggerFlushLog()) return;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // A ProcessFailedException logs only the localized message of the exception it wraps;
            // any other exception is logged in full and also sent to Logger as a warning.
            if (e instanceof ProcessFailedException) {
                Exception originalException = ((ProcessFailedException)e).getOriginalException();
                model.getToolLogger().logError(originalException.getLocalizedMessage());
            }
            else {
                model.getToolLogger().logException(e);
                Logger.warn(this.getClass(), e);
            }
        }

        if (model.isVerbose() || model.isDebug()) {
            model.getToolLogger().logToolEnd();
        }

        if (model.getCtx().getTiming()) {
            // Elapsed time counts from start, taken before the first stage.
            model.getToolLogger().log(ToolLoggerResources.format("TIMINGELAPSEDTOTAL", ToolLogger.getElapsedTime(start)) + NL);
        }

        // Prints whatever the closing steps or the error handling logged; the result is not
        // checked here.
        model.ToolLoggerFlushLog();

    }

    /**
     * Create help pages: create pages from command types and extract help text for this command to Help container.
     *
     * @param ctx script runner context providing the environment
     * @param type for which type to create help pages instance
     * @return the created help pages
     */
    private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
        // Color codes only on the command line, with pages sorted alphabetically.
        HelpPages helpPages = new HelpPagesBuilder(ctx.getEnvironment())
                .enableColorCode(ctx.isCommandLine())
                .alphaSort()
                // obtain text for section "Help"
                .addHelpContainerFor(this, HELP_BUNDLE)
                // create pages for the command type
                .addPages(new CommandPageAssemblers(type))
                .build();

        return helpPages;

    }

    private void showConnectionRequired(ScriptRunnerContext ctx) {

        // A separate ToolLogger writes to the context's output stream because no model exists yet;
        // the message is flushed only if the context is not interrupted.
        ToolLogger tLogger = new ToolLogger(ctx.getOutputStream());

        tLogger.logError(DataPumpResources.format(DataPumpResources.DPCMPD_CONN, "DataPump".toLowerCase()));
        if (!ctx.isInterrupted()) {
            tLogger.flushLog();
        }

    }

}

/*
 * Handles SQLcl commands that begin with "lb" or "liquibase". It parses their options into the
 * "lb.parameters" set, and when the current syntax fails to parse it rewrites the legacy form and
 * parses again. It then picks a CommandGenerator call by the parsed command name and writes the
 * result and a success or error summary to the script output. State moves through the static
 * LbUtils context, which must be set before any parameter is read. It also moves through the
 * colored_old and colored_new fields, which parseOldWay fills and handleEvent prints. Help text
 * comes from the same LBOptions model, parsed on a scratch context.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.io.IOException;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import liquibase.Scope;
import liquibase.exception.LiquibaseException;
import liquibase.ui.ConsoleUIService;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.liquibase.core.CommandGenerator;
import oracle.dbtools.raptor.liquibase.exception.NoRollbackException;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.UnknownPropertySetNameException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.ArgumentTokenizer;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

/**
 * Serves as both the runner's listener for the command and the source of its help, command model
 * and extension metadata, so the parser, the HELP command and extension listings all read from
 * this one class.
 */
public class LbCommand extends CommandListener implements IHelp, SQLCLService, Connected, ICommandSyntax{
        /**
         * Platform line separator used for the summary lines; other messages in this class write a
         * literal "\n" instead.
         */
        private final String LF = System.lineSeparator();
        /**
         * Rebuilt by both handleEvent and getHelp(String), so it holds whichever context was
         * parsed last; handleEvent prints it when the help flag is set.
         */
        private CommandHelp help;
        /**
         * ANSI-colored copy of a legacy command, with each replaced token wrapped in red;
         * handleEvent clears it, parseOldWay fills it and handleEvent prints it as "Old Syntax".
         */
        String colored_old;
        /**
         * Matching copy of the rewritten command with each substituted token in green, printed as
         * "New Syntax".
         */
        String colored_new;

        /**
         * Nothing is done before or after a statement; all the work happens in handleEvent.
         */
        @Override
        public void beginEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {

        }

        @Override
        public void endEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {

        }

        @Override
        public String getCommand() {
            // Evaluates to "LIQUIBASE", the upper-case form of the long name.
            return "Liquibase".toUpperCase();
        }

        @Override
        public Class<? extends CommandListener> getCommandListener() {

            // Uses the runtime class, so a subclass registers itself rather than LbCommand.
            return this.getClass();
        }

        @Override
        public String getCommandLongName() {

            return "Liquibase";
        }

        @Override
        public Map<String, Map<String, StandardParameter>> getCommandModel() {
            // Shares the static model that CommandParser.loadParams validates against through
            // LBOptions.class.
            return LBOptions.commandModel;
        }

        @Override
        public String getCommandShortName() {
            return "lb";
        }

        @Override
        public String getExtensionDescription() {
            return Messages.getString("LB_EXTENTION_DESC");
        }

        @Override
        public String getExtensionName() {
            return "Liquibase";
        }

        @Override
        public String getExtensionVersion() {
            return Messages.getString("SQLclVersion.VERSION");
        }

        @Override
        public boolean isSqlPlus() {
            return false;
        }

        @Override
        public boolean needsConnection() {
            // The runner invokes this command even with no connection. The branches that need one
            // call LbUtils.checkConnection themselves, so help, version and generate-control-file
            // still run while disconnected.
            return false;
        }

    @Override
    public String getHelp() {
            // "lb help" with no command word gives the top-level page listing the commands.
            return getHelp("lb help");
    }

    /** HELP hands its words on as a page path (LB/UPDATE): a command's page is the one lb help shows for it. */
    @Override
    public java.util.Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
            // A null path becomes an empty array. For example, "LB/UPDATE" splits to two words and
            // yields "lb help update", while "LB" alone or an empty path has fewer than two words
            // and falls back to the top-level page.
            String[] words = pagePath == null ? new String[0] : pagePath.split("/");
            return java.util.Optional.ofNullable(words.length < 2 ? getHelp() : getHelp("lb help " + words[1].toLowerCase()));
    }

    /**
     * Builds help by parsing a synthetic "lb help ..." command instead of the user's statement.
     */
    private String getHelp(String helpCommand) {
            try {
                help = new CommandHelp(new ScriptRunnerContext(), LBOptions.class);
                // A fresh context is used, so parsing the help request does not touch the
                // parameters of the user's session.
                ScriptRunnerContext theCtx = new ScriptRunnerContext();
                // Proxy for getting Help....
                help = new CommandHelp(theCtx, LBOptions.class);
                CommandParser.loadParams("lb.parameters", helpCommand, theCtx, LBOptions.class);
                return help.getCommandHelp();
            }
            catch (CommandHelpClassException | CommandOptionsClassException | InvalidCommandException | ParameterFailedValidationException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException e) {
                // Any parse or help-class failure is turned into a fixed message, so a HELP
                // request never throws.
                return Messages.getString("HELP_ERROR");
            }
    }

    /**
     * Returns false only when the statement is not an lb command. Once it is claimed, it returns
     * true even on failure, because errors are reported to the output and to WHENEVER handling
     * instead of being passed back to the runner.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
            // Only handle "LB" COMMANDS
            if (!(cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$", "").startsWith("lb ") || (cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$", "").toLowerCase()).startsWith("liquibase") || "lb".equals(cmd.getLoweredTrimmedSQL()))){
                // The test strips one pair of surrounding double quotes. It then accepts "lb"
                // alone, "lb " followed by anything, or any text starting with "liquibase"; "lbx"
                // is rejected because the space is required.
                return false;
            }
            // The context must be registered first, because every LbUtils parameter call below
            // reads from it.
            LbUtils.setContext(ctx);
            LbUtils.getContext().getParameterInstance().putParameter("lb.parameters", "sqlclversion", LbUtils.getSqlClVersion());

            try {
                // A plain substring test on the lowered text, so "-log" anywhere in the statement
                // turns on file logging. Adding "-debug" raises the level from INFO to FINEST.
                if (cmd.getLoweredTrimmedSQL().contains("-log")) {
                    Level logLevel = Level.INFO;
                    if(cmd.getLoweredTrimmedSQL().contains("-debug")) {
                        logLevel = Level.FINEST;
                    }
                    LbFileUtils.configureLogging(logLevel, LbFileUtils.getLogFile(false));
                }
                // Built on the live context, so the help flag handled below shows help for the
                // command the user actually typed.
                help = new CommandHelp(ctx, LBOptions.class);
                try {
                    // This will handle the regular Liquibase Commands
                    CommandParser.loadParams("lb.parameters", ScriptUtils.checkforContinuationChars(cmd.getSql()), ctx, LBOptions.class,true,false,true);
                } catch(InvalidCommandException | InvalidParameterException | ParameterFailedValidationException e) {
                    // Check to See if it is Legacy Syntax.. if If it will fail this will throw an exception
                    try {
                        // The new syntax was rejected. The colored fields are cleared before the
                        // legacy rewrite refills them for the message below.
                        colored_old = "";
                        colored_new = "";
                        // Drops surrounding quotes and joins continuation lines before the legacy
                        // tokens are rewritten.
                        String mappedcmd = parseOldWay(conn, ctx, ScriptUtils.checkforContinuationChars(cmd.getSql().replaceAll("^\"|\"$", "")));
                        // The rewritten text is parsed with the default flags. If it still fails,
                        // the exception reaches the outer catch and is reported like any other
                        // error.
                        CommandParser.loadParams("lb.parameters", mappedcmd, ctx, LBOptions.class);
                        // Shown only after the rewrite parses, pairing the red old tokens with
                        // their green replacements.
                        ctx.write("\n"+Messages.getString("LB_REPARSED"));
                        ctx.write("\nOld Syntax: " + colored_old + "\n");
                        ctx.write("New Syntax: " + colored_new+"\n");
                    } catch(InvalidParameterException | InvalidCommandException e1) {
                        // Not an Old Command Either
                        throw e1;
                    }
                }

                // Setup Parameters with new ctx if reset
                LbUtils.setContext(ctx);
                ctx.getParameterInstance().putParameter("lb.parameters", "sqlclversion", LbUtils.getSqlClVersion());

                // Get the Command Issued
                String command = LbUtils.getParameter(CommandParserConstants.COMMAND);

                // Process Help first
                boolean showHelp = LbUtils.getBoolenParameter(CommandParserConstants.HELP);
                // Help is handled before the SYS and connection checks, so it works with no
                // connection and runs no command.
                if (showHelp) {
                    ctx.write(help.getCommandHelp());
                    return true;
                }

                // Handle Command - check for conn needed
                System.setProperty("user.dir", LbUtils.getContext().prependCD(""));

                // SYS connections are not supported
                if (conn != null && "SYS".equals(conn.getSchema())) {
                    // Refused before dispatch. The exception goes to the outer catch, which writes
                    // it through the error log or LbUtils.report. A SQLException from getSchema
                    // takes the same path.
                    throw new LiquibaseException(Messages.getString("SYS_UNSUPPORTED"));
                }

                // Reorder the exptypes list so APPLICATION_SOURCE is always last
                if (LbUtils.getParameter("exptype") != null && LbUtils.getParameter("exptype").length() > 0) {
                    // Splits on commas with no trimming, and the comparison is case-sensitive, so
                    // "application_source" or " APPLICATION_SOURCE" stays where it was.
                    List<String> types = Arrays.asList(LbUtils.getParameter("exptype").split(","));
                    // Stream.sorted is stable on this ordered list, so only the APPLICATION_SOURCE
                    // entry moves. For example, "APPLICATION_SOURCE,TABLE,VIEW" becomes
                    // "TABLE,VIEW,APPLICATION_SOURCE".
                    List<String> sortedList = types.stream()
                            .sorted((lhs, rhs) -> {
                                if ("APPLICATION_SOURCE".equals(lhs))
                                    return 1;
                                if ("APPLICATION_SOURCE".equals(rhs))
                                    return -1;
                                return 0;
                            })
                            .collect(Collectors.toList());
                    LbUtils.setParameter("exptype", String.join(",", sortedList));
                }

                // if a Conn is available update Params
                if (conn != null) {
                    // Marks the run as coming from SQLcl whenever a session connection exists.
                    LbUtils.getContext().getParameterInstance().putParameter("lb.parameters", "isSqlCl", "true");
                    // DDL settings are initialized only when "ddl.parms" is absent, so values
                    // already set with SET DDL are kept.
                    if (LbUtils.getContext().getParameterInstance().getParameters("ddl.parms") == null) {
                        SetDDLSettings.resetDDLParameters(LbUtils.getContext());
                    }
                }

                // Redirect Output to Script Output
                ConsoleUIService service = ((ConsoleUIService) Scope.getCurrentScope().getUI());
                // Autoflush is on, so Liquibase output appears as it is produced, interleaved with
                // this class's ctx.write calls.
                PrintStream stream = new PrintStream(ctx.getOutputStream(), true);

                // Standard and error output both go to the same script-output stream. A UI service
                // that is not a ConsoleUIService fails the cast above, and the outer catch reports
                // it.
                service.setOutputStream(stream);
                service.setErrorStream(stream);

                // The counter is cleared before the command runs, so the error count checked below
                // covers only this statement.
                LbUtils.resetErrors();
                // The banner is prefixed with "--", the SQL line-comment marker.
                Scope.getCurrentScope().getUI().sendMessage("--" + LbUtils.getBanner() + LF);
                LbUtils.log("Starting LB command: " + command);
                // CallOut to CommandGenerator
                if ("calculate-checksum".equalsIgnoreCase(command)){
                    // Each branch except version, generate-control-file and the three that clone
                    // the connection calls checkConnection on the session connection first. A
                    // branch either writes the text the generator returns or runs it only for its
                    // effect, in which case only the summary below is printed.
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.CalculateCheckSumCommand());
                }
                else if ("clear-checksums".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    // Run only for its effect; nothing is written here beyond the summary that
                    // follows.
                    CommandGenerator.ClearCheckSumsCommand();
                }
                // Avoid forcing Conn for Version
                else if ("version".equalsIgnoreCase(command)){
                    // The one branch besides generate-control-file that runs without any
                    // connection check.
                    ctx.write(LbUtils.getVersion());
                }
                else if ("history".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.HistoryCommand());
                }
                else if ("status".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.StatusCommand());
                }
                else if ("validate".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.ValidateCommand());
                }
                else if ("changelog-sync".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.ChangeLogSyncCommand();
                }
                else if ("changelog-sync-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.ChangeLogSyncSqlCommand());
                }
                else if ("changelog-sync-to-tag".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    // Calls the same generator as changelog-sync; this branch adds nothing
                    // tag-specific of its own.
                    CommandGenerator.ChangeLogSyncCommand();
                }
                else if ("changelog-sync-to-tag-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    // Calls the same generator as changelog-sync-sql; this branch adds nothing
                    // tag-specific.
                    ctx.write(CommandGenerator.ChangeLogSyncSqlCommand());
                }
                else if ("data".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DataCommand());
                }
                else if ("diff".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DiffCommand());
                }
                else if ("diff-changelog".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DiffChangelogCommand());
                }
                else if ("db-doc".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.DbDocCommand());
                }
                else if ("future-rollback-count-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.FutureRollbackCountSqlCommand());
                }
                else if ("future-rollback-from-tag-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.FutureRollbackTagSqlCommand());
                }
                else if ("future-rollback-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.FutureRollbackSqlCommand());
                }
                else if ("generate-changelog".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.GenerateChangelogCommand());
                }
                else if ("generate-control-file".equalsIgnoreCase(command)){
                    // this cannot require a connection
                    ctx.write(CommandGenerator.GenerateControlFileCommand());
                }
                else if ("generate-object".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    // The generator gets the session connection directly, and its return value is
                    // placed into the CHANGELOG_CREATED message.
                    ctx.write(Messages.format("CHANGELOG_CREATED", CommandGenerator.GenerateDbObjectCommand(conn)));
                }
                else if ("generate-apex-object".equalsIgnoreCase(command)){
                    /* runs on a clone of the Connection */
                    Connection con = ctx.cloneCLIConnection();
                    try {
                        // The check runs on the clone, not the session connection. The finally
                        // block closes the clone whether the generator succeeds or throws, and
                        // skips close when cloning returned null.
                        LbUtils.checkConnection(con);
                        ctx.write(CommandGenerator.GenerateApexObjectCommand(con));
                    } finally {
                        if (con != null) {
                            con.close();
                        }
                    }
                }
                else if ("generate-ords-module".equalsIgnoreCase(command)){
                    /* runs on a clone of the Connection */
                    Connection con = ctx.cloneCLIConnection();
                    try {
                        // Same clone-and-close pattern as generate-apex-object, with the result
                        // placed into the CHANGELOG_CREATED message.
                        LbUtils.checkConnection(con);
                        ctx.write(Messages.format("CHANGELOG_CREATED", CommandGenerator.GenerateOrdsModuleCommand(con)));
                    } finally {
                        if (con != null) {
                            con.close();
                        }
                    }
                }
                else if ("generate-ords-schema".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    // Unlike generate-ords-module, this branch works on the session connection,
                    // not a clone.
                    ctx.write(Messages.format("CHANGELOG_CREATED", CommandGenerator.GenerateOrdsSchemaCommand(conn)));
                }
                else if ("generate-schema".equalsIgnoreCase(command)){
                    /* runs on a clone of the Connection */
                    Connection con = ctx.cloneCLIConnection();
                    try {
                        LbUtils.checkConnection(con);
                        // Runs for its effect only; the clone is closed in the finally block
                        // below.
                        CommandGenerator.GenerateSchemaCommand(con);
                    } finally {
                        if (con != null) {
                            con.close();
                        }
                    }
                }
                else if ("list-locks".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.ListLocksCommand());
                }
                else if ("release-locks".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.ReleaseLocksCommand();
                }
                else if ("mark-next-changeset-ran".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.MarkNextChangesetRanCommand();
                }
                else if ("mark-next-changeset-ran-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.MarkNextChangesetRanSqlCommand());
                }
                else if ("rollback".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.RollbackCommand();
                }
                else if ("rollback-count".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.RollbackCountCommand();
                }
                else if ("rollback-count-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.RollbackCountSqlCommand());
                }
                else if ("rollback-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.RollbackSqlCommand());
                }
                else if ("rollback-to-date".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.RollbackToDateCommand();
                }
                else if ("rollback-to-date-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.RollbackToDateSqlCommand());
                }
                else if ("snapshot".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.SnapShotCommand());
                }
                else if ("tag-exists".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    // The boolean result picks the message, and both messages are formatted with
                    // the "tag" parameter value.
                    if ( CommandGenerator.TagExistsCommand() ){
                        ctx.write(Messages.format("LB_TAGCHECK_SUCCESS", LbUtils.getParameter("tag")));
                    }
                    else {
                        ctx.write(Messages.format("LB_TAGCHECK_FAIL", LbUtils.getParameter("tag")));
                    }

                }
                else if ("tag".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.TagCommand();
                }
                else if ("unexpected-changesets".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UnexpectedChangessetsCommand());
                }
                else if ("update".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.UpdateCommand();
                }
                else if ("update-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateSqlCommand());
                }
                else if ("update-count".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.UpdateCountCommand();
                }
                else if ("update-count-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateCountSqlCommand());
                }
                else if ("update-to-tag".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.UpdateToTagCommand();
                }
                else if ("update-to-tag-sql".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateToTagSqlCommand());
                }
                else if ("update-testing-rollback".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    ctx.write(CommandGenerator.UpdateTestingRollbackCommand());
                }
                else if ("drop-all".equalsIgnoreCase(command)){
                    LbUtils.checkConnection(conn);
                    CommandGenerator.DropAllCommand();
                }
                else {
                    // An unrecognized name writes COMMAND_ERROR, and control still falls through
                    // to the summary below.
                    ctx.write(Messages.getString("COMMAND_ERROR"));
                }
                LbUtils.log("Ending LB command: "+command);
                // Report success only when the error count is zero
                if (LbUtils.getErrCount()==0){
                    write_success(ctx);
                } else {
                    ctx.write(LF);
                    // For example, two recorded errors print "Process Completed. 2 errors
                    // encountered." between blank lines.
                    ctx.write("Process Completed. "+LbUtils.getErrCount()+" errors encountered.");
                    ctx.write(LF);
                }

                // Report the error log if one was written
                String eLog =  LbUtils.writeErrorLog();
                // The LB_ERROR message is written only when writeErrorLog returns a log reference.
                if (eLog!=null && eLog!="") {
                    ctx.write(Messages.format("LB_ERROR", eLog));
                }
            }
            catch (Exception e)
            {
                // A NoRollbackException gets its own message and skips the error log and WHENEVER
                // handling. The finally block still runs, but the debug dump below does not,
                // because of the early return.
                if (e instanceof NoRollbackException) {
                    ctx.write(Messages.format("NO_ROLLBACK") + LF);
                    return true;
                } else {
                    // On other failures the error log is tried first, and LbUtils.report(e) is
                    // used only when no log was produced.
                    String eLog =  LbUtils.writeErrorLog();
                    if (eLog!=null && eLog!="") {
                        ctx.write(Messages.format("LB_ERROR", eLog));
                    } else {
                        LbUtils.report(e);
                    }
                    // whenever with exit needs to see if we are exiting due to error otherwise ignore...
                    if (cmd.getSql().toLowerCase().contains("-debug")) {
                        // Checked on the raw SQL because a failed parse may never have set the
                        // debug parameter, which the dump below depends on.
                        LbUtils.setParameter("debug","true");
                    }
                    // Called only on this failure path, with the command and connection, so a
                    // WHENEVER rule the user set can act on the error.
                    ScriptUtils.doWhenever(ctx, cmd, conn, true);
                }
            } finally {
                LbUtils.log("Loggind Ended");
                // Runs after success, failure and both early returns (help and no-rollback),
                // closing the per-command file handling set up by configureLogging.
                LbFileUtils.cleanup();
            }

            // Reached only on paths that do not return early, so parameters are dumped after
            // normal runs and after ordinary failures.
            if (LbUtils.getBoolenParameter("debug")) {
                ctx.getParameterInstance().printParametersAsRow("lb.parameters");
            }
            // Always return -- we handle it even when we fail
            return true;
    }

    /**
     * Adapts old Direct Params
     * -type  SYS_MATERIALIZED_VIEW -name MY_MODULE
     * Transforms to new Command
     * generate-object type  SYS_MATERIALIZED_VIEW name MY_MODULE
     * @param conn Database Connection
     * @param ctx SQLDev Context
     * @param cmd Input Command
     * @return A new Command Adapted to new command structure
     * @throws InvalidParameterException If the params are not recognized or supported
     * @throws IOException If the command cannot be processed
     * @throws InvalidCommandException If the command does not parse properly
     * @throws ParameterFailedValidationException If the command does not Validate CANNOT BE THROWN currently
     * @throws UnknownPropertySetNameException If the internal property table cannot be loaded
     */
    private String parseOldWay(Connection conn, ScriptRunnerContext ctx, String cmd) throws InvalidParameterException, IOException, InvalidCommandException, ParameterFailedValidationException, UnknownPropertySetNameException {
        // newcmd and both colored copies start as the input. Each match uses String.replace, which
        // changes every occurrence of the token's text anywhere in the string, not only at the
        // token's position.
        String newcmd = cmd;
        colored_old = cmd;
        colored_new = cmd;
        // Set when genobject resolves to APEX or ORDS. Once set, later "type" tokens are skipped,
        // and "name" is renamed in ORDS mode.
        boolean genapex = false;
        boolean genords = false;
        List<String> rawArgs = ArgumentTokenizer.tokenize(cmd, false, true);
        String[] args = rawArgs.toArray(new String[0]);

        // Kept to look up the value after "-type". indexOf matches only the exact lower-case,
        // single-dash spelling, and the "> 0" test ignores a match at position 0.
        LinkedList<String> argList = new LinkedList<>(Arrays.asList(args));
        for(String arg : args) {
            // Strips every leading dash, so "-genobject" and "--genobject" both reduce to
            // "genobject". The token keeps its original case, as in argList and in cmd; the
            // tests below compare it lowercased.
            while(arg.startsWith("-")) {
                arg = arg.substring(1);
            }
            // For example, "lb genobject -type ords -name m1" becomes "lb generate-ords-module
            // -module-name m1", assuming no legacy mapping matches the other tokens. The "-type
            // ords" pair is removed, the later "type" token is skipped here, and "name" is
            // renamed.
            if (!(genapex||genords) || !"type".equals(arg.toLowerCase())) {
                if ("genobject".equals(arg.toLowerCase())) {
                    if (argList.indexOf("-type")>0) {
                        // Reads the token after "-type" in upper case. If "-type" is the last
                        // token, get throws IndexOutOfBoundsException, which reaches handleEvent's
                        // outer catch.
                        String type = argList.get(argList.indexOf("-type") + 1).toUpperCase();
                        if (!"APEX".equals(type) && !"ORDS".equals(type)) {
                            // just a normal generate-object type command
                            newcmd = newcmd.replace(arg, "generate-object");
                            colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                            colored_new = colored_new.replace(arg, "\033[32mgenerate-object\033[0m");
                        } else {
                            if ("APEX".equals(type)) {
                                genapex = true;
                                newcmd = newcmd.replace(arg, "generate-apex-object");
                                colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                                colored_new = colored_new.replace(arg, "\033[32mgenerate-apex-object\033[0m");
                            } else if ("ORDS".equals(type)) {
                                genords = true;
                                newcmd = newcmd.replace(arg, "generate-ords-module");
                                colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                                colored_new = colored_new.replace(arg, "\033[32mgenerate-ords-module\033[0m");
                            }
                            // The type here is APEX or ORDS, so the pattern has no regex
                            // metacharacters. "(?i)" lets "-type apex" match, but only with a
                            // single space between the words.
                            newcmd = newcmd.replaceAll("(?i)-type " + type, "");
                            // The old display marks the whole pair in red using the value's
                            // original case, while the new display drops the pair.
                            colored_old = colored_old.replaceAll("(?i)-type " + type, "\033[31m-type " + argList.get(argList.indexOf("-type") + 1) + "\033[0m");
                            colored_new = colored_new.replaceAll("(?i)-type " + type, "");
                        }
                    }
                } else if (genords && "name".equals(arg.toLowerCase())) {
                    // Applied only in ORDS mode, where the legacy name option becomes module-name.
                    newcmd = newcmd.replace(arg, "module-name");
                    colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                    colored_new = colored_new.replace(arg, "\033[32mmodule-name\033[0m");
                } else {
                    // test for and adapt legacy commands
                    if (LBOptions.legacyCommandMapping.containsKey(arg.toLowerCase())){
                        // A command mapping and a parameter mapping are both checked, so one token
                        // can be rewritten by each in turn.
                        newcmd = newcmd.replace(arg, LBOptions.legacyCommandMapping.get(arg.toLowerCase()));
                        colored_old = colored_old.replace(arg, "\033[31m" + arg + "\033[0m");
                        colored_new = colored_new.replace(arg, "\033[32m"+LBOptions.legacyCommandMapping.get(arg.toLowerCase())+"\033[0m");
                    }
                    if (LBOptions.legacyParamMapping.containsKey(arg.toLowerCase())){
                        newcmd = newcmd.replace(arg, LBOptions.legacyParamMapping.get(arg.toLowerCase()));
                        // The colored copies look for the single-dash spelling, while newcmd
                        // replaces the bare text, so the dash stays in front of the new parameter
                        // name.
                        colored_old = colored_old.replace("-" + arg, "\033[31m-" + arg + "\033[0m");
                        colored_new = colored_new.replace("-" + arg, "\033[32m-"+LBOptions.legacyParamMapping.get(arg.toLowerCase())+"\033[0m");
                    }
                }
            }
        }
        // Only the rewritten text is returned; the display forms are left in colored_old and
        // colored_new for the caller.
        return newcmd;
    }

    /**
     * Prints the log file line only when the "log" parameter is true, then the success message
     * between line separators.
     */
    private void write_success(ScriptRunnerContext ctx) {
            ctx.write(LF);
            if (LbUtils.getBoolenParameter("log")){
                ctx.write(("Produced logfile: "+LbFileUtils.getLog().toString())+LF);
            }
            ctx.write(Messages.getString("LB_OPERATION_SUCCESS"));
            ctx.write(LF);
    }

}

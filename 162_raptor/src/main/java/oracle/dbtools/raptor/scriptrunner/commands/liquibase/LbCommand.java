/*
 * Recognises script-runner input that starts with "lb " or "liquibase", or is exactly "lb", and
 * parses it against LBOptions.commandType. It then sends the parsed subcommand name to the
 * matching static CommandGenerator method. State is shared through LbUtils: handleEvent registers
 * the ActiveCommand that the generators and setupLogging read, resets the error count before
 * dispatch, and clears the command and context in its finally block. Output goes to the
 * ScriptRunnerContext and is flushed around the run, followed by either a success line or an
 * error-count summary; exceptions are turned into messages according to their root cause. The
 * class also builds help pages and reports extension metadata.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import liquibase.exception.ChangeLogParseException;
import liquibase.exception.CommandExecutionException;
import liquibase.exception.LiquibaseException;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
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
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.util.Logger;

/**
 * This is the entry point for all of the lb commands. It is intended to assist with delegating
 * commands to the appropriate lb command classes and to allow the main class to isolate any common
 * setup tasks, like Logging.
 *
 */

public class LbCommand extends CommandListener implements IHelp, SQLCLService, Connected {

	private final static String LF = System.lineSeparator(); // CR LF or whatever the platform/shell combo uses

	/**
	 * Sets up Logging and is pretty loose as far as error management.
	 *
	 * @throws java.io.IOException thrown when configuration fails.
	 */
	private static void setupLogging() throws java.io.IOException
	{
		// Reads flags from the command registered in LbUtils, so it must run after
		// getActiveCommand; handleEvent calls it only on connected runs. Only
		// IllegalArgumentException is swallowed here, while an IOException from configureLogging
		// reaches handleEvent's catch.
		try {
			if (LbUtils.getCommand().isFlagSet(LBOptions.Options.LOG)) {
				// LOG alone gives INFO, and LOG together with DEBUG gives FINEST. Without LOG
				// nothing is configured, so DEBUG on its own has no effect here.
				Level logLevel = Level.INFO;
				if (LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG)){
				    logLevel = Level.FINEST;
                }
				LbFileUtils.configureLogging(logLevel, LbFileUtils.getLogFile(false));
			}
		} catch (IllegalArgumentException Ignored) {
            //should be non-critical issue
		}
	}

	/**
	 * Publishes the new command through LbUtils.setCommand so the argument-less CommandGenerator
	 * methods can read its options. Any failure is wrapped with the root cause's message as text
	 * and the original exception kept as the cause.
	 */
	private ActiveCommand getActiveCommand(Connection conn,	ScriptRunnerContext ctx, ParsedCommand optParsedCommand) throws CommandExecutionException {
	    try {
            ActiveCommand ac = ActiveCommand.createActiveCommand(optParsedCommand, ctx, conn);
            LbUtils.setCommand(ac);
            return ac;
        } catch (Exception rx) {
            throw new CommandExecutionException(LbUtils.getRoot(rx).getMessage(), rx);
        }
    }

	public String getCommand() {
		// Upper-casing the literal yields "LIQUIBASE".
		return "Liquibase".toUpperCase();
	}

	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		// The page set is rebuilt on every request, so colour coding follows ctx.isCommandLine()
		// at the moment of the call.
		return createHelpPages(ctx).get(pagePath);
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	public String getDescription() {
		return Messages.getString("LB_EXTENTION_DESC");
	}

	private HelpPages createHelpPages(ScriptRunnerContext ctx) {
		// Combines the detailed help for this command with one page per subcommand taken from
		// LBOptions.commandType, sorted alphabetically, with colour codes only on the command
		// line.
		return new HelpPagesBuilder(ctx.getEnvironment())
				.alphaSort()
				.enableColorCode(ctx.isCommandLine())
				.addHelpContainerFor(this) //add detailed help for this command
				.addPages(new CommandPageAssemblers(LBOptions.commandType)) //add help for all subcommands
				.build();
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		// Returns the runtime class, so a subclass would register itself rather than LbCommand.
		return this.getClass();
	}

	@Override
	public String getExtensionDescription() {
		// Uses the same message key as getDescription, so both texts always match.
		return Messages.getString("LB_EXTENTION_DESC");
	}

	@Override
	public String getExtensionName() {
		return "Liquibase";
	}

	@Override
	public String getExtensionVersion() {
		// handleEvent publishes the same bundle value as a system property under the SQLCLVERSION
		// option name.
		return Messages.getString("SQLclVersion.VERSION");
	}

	/**
	 * Optimistically Handles all LB events.
	 *
	 * @param conn the connection should be null when needsConnection is false, otherwise the command is
	 * expected to leverage the connection from the context.
	 *
	 * @param ctx the ScriptRunnerContext is expected and should be used at all times.
	 *
	 * @param cmd the ISQLCommand is expected and should be used at all times.
	 *
	 * @return true when the command was handled as an lb command, false otherwise.
	 */
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,ISQLCommand cmd) {
		// One leading and one trailing double quote are stripped before matching. For example,
		// "\"lb status\"" becomes "lb status" and matches, while "lbx" fails because "lb" must be
		// followed by a space unless it is the whole input.
		if ( cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$", "").startsWith("lb ") ||
		     cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$", "").toLowerCase().startsWith("liquibase") ||
		     "lb".equals(cmd.getLoweredTrimmedSQL()) ) {

                // The configuration receives the current context before parsing starts.
                LbUtils.getConfig().setContext(ctx);

				// The finally block runs even after the early return on parse errors or after an
				// exception. It cleans up LbFileUtils and clears the command and context in
				// LbUtils, so this static state does not carry over to the next command.
				try {

					Parser parser = new Parser(LBOptions.commandType, ctx.getEnvironment());
					List<String> errors = new ArrayList<>();
					// Continuation characters are resolved before parsing, and parse problems are
					// collected through the callback instead of being thrown.
					Optional<ParsedCommand> optParsedCommand = parser.parse(ScriptUtils.checkforContinuationChars(cmd.getSql()), errors::add);

					// Any parse error prints each message and returns true: the input counts as
					// handled, but nothing is dispatched and no banner or summary is written.
					if (!errors.isEmpty()) {
						for (String error : errors) {
							ctx.write(error + System.lineSeparator());
						}
						return true;
					}

					// With a null connection this placeholder is never replaced, so the dispatch
					// chain compares "Unknown" against the subcommand names rather than using the
					// parsed name.
					String commandName = "Unknown"; //just for when CONN=NULL

					if (conn != null) {
					    // A parse that reported no errors but produced no result is treated as an
					    // internal failure and ends in the generic branch of the catch.
					    if(!optParsedCommand.isPresent()) throw new CommandExecutionException("Command failed parsing please log a bug");
						commandName = optParsedCommand.get().getType().getName();
						// The order matters here: the command is registered first, then
						// SQLCLVERSION is set on it, and only then does setupLogging read its
						// flags through LbUtils.getCommand().
						ActiveCommand ac = getActiveCommand(conn, ctx, optParsedCommand.get());
						ac.setOptionValue(LBOptions.Options.SQLCLVERSION, LbUtils.getSqlClVersion());
						setupLogging();
					}

                    // Running as SYS is not supported
                    if (null != conn &&  "SYS".equals(conn.getSchema())) {
                            // The comparison is a case-sensitive equals on the schema name. The
                            // refusal comes after the command is registered and logging is
                            // configured, and it is reported by the generic branch of the catch.
                            throw new LiquibaseException(Messages.getString("SYS_UNSUPPORTED"));
                     }


                    if( null != conn ) {

                        // Every connected run marks the registered command with IS_SCLCL set to
                        // true.
                        LbUtils.getCommand().setOptionValue(LBOptions.Options.IS_SCLCL, true);

                        // Restore the DDL settings when they are missing
                        if (null == ctx.getParameterInstance().getParameters("ddl.parms")) {
                            // The DDL parameters are reset only when the "ddl.parms" entry is
                            // absent.
                            SetDDLSettings.resetDDLParameters(ctx);
                        }
                    }

                    // Expose the SQLcl version as a system property
                    System.setProperty(LBOptions.Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));

					// Resetting before dispatch makes the error count checked after dispatch
					// reflect only this command.
					LbUtils.resetErrors();
					// The banner is flushed right away so it appears before any long-running
					// subcommand produces output.
					ctx.write("--" + LbUtils.getBanner() + LF);
					flushBuffer();
					Logger.info(LbCommand.class, "Starting LB command: " + commandName);

					// Each branch compares commandName case-insensitively against an
					// LBOptions.Commands name, in order, and the first match wins. Most branches
					// call LbUtils.checkConnection first; VERSION, SHOW and SET do not.
					if (LBOptions.Commands.CALCULATE_CHECKSUM.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.calculateCheckSumCommand();
					} else if (LBOptions.Commands.CLEAR_CHECKSUMS.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.clearCheckSumsCommand();
					} else if (LBOptions.Commands.VERSION.getName().equalsIgnoreCase(commandName)) {
						// The version text is written without a trailing line break; write_success
						// starts with LF.
						ctx.write(LbUtils.getVersion());
					} else if (LBOptions.Commands.HISTORY.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.historyCommand();
					} else if (LBOptions.Commands.STATUS.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.statusCommand();
					} else if (LBOptions.Commands.VALIDATE.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.validateCommand();
					} else if (LBOptions.Commands.CHANGELOG_SYNC.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.changeLogSyncCommand();
					} else if (LBOptions.Commands.CHANGELOG_SYNC_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.changeLogSyncSqlCommand();
					} else if (LBOptions.Commands.CHANGELOG_SYNC_TO_TAG.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.changeLogSyncToTagCommand();
					} else if (LBOptions.Commands.CHANGELOG_SYNC_TO_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.changeLogSyncToTagSqlCommand();
					} else if (LBOptions.Commands.DATA.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.dataCommand();
					} else if (LBOptions.Commands.DIFF.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.diffCommand();
					} else if (LBOptions.Commands.DIFF_CHANGELOG.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.diffChangelogCommand();
					} else if (LBOptions.Commands.DB_DOC.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.dbDocCommand();
					} else if (LBOptions.Commands.FUTURE_ROLLBACK_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.futureRollbackCountSqlCommand();
					} else if (LBOptions.Commands.FUTURE_ROLLBACK_FROM_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.futureRollbackTagSqlCommand();
					} else if (LBOptions.Commands.FUTURE_ROLLBACK_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.futureRollbackSqlCommand();
					} else if (LBOptions.Commands.GENERATE_CHANGELOG.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.generateChangelogCommand();
					} else if (LBOptions.Commands.GENERATE_CONTROLFILE.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.generateControlFileCommand();
					} else if (LBOptions.Commands.GENERATE_DB_OBJECT.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						// The value returned by the generator becomes the argument of the
						// CHANGELOG_CREATED message.
						ctx.write(Messages.format("CHANGELOG_CREATED",
								CommandGenerator.generateDbObjectCommand()));
					} else if (LBOptions.Commands.GENERATE_APEX_OBJECT.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						// Unlike the other generators, this one receives the connection directly,
						// and its returned string is written as is, without the CHANGELOG_CREATED
						// wrapper.
						ctx.write(CommandGenerator.generateApexObjectCommand(conn));
					} else if (LBOptions.Commands.GENERATE_ORDS_MODULE.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						// The CHANGELOG_CREATED line is written only when the generator returns a
						// non-null, non-empty string; otherwise this branch prints nothing.
						String result = CommandGenerator.generateOrdsModuleCommand();
                        if( null != result && !result.isEmpty() )
                            ctx.write(Messages.format("CHANGELOG_CREATED", result));
					} else if (LBOptions.Commands.GENERATE_ORDS_SCHEMA.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						String result = CommandGenerator.generateOrdsSchemaCommand();
                        if( null != result && !result.isEmpty() )
                            ctx.write(Messages.format("CHANGELOG_CREATED", result));
					} else if (LBOptions.Commands.GENERATE_SCHEMA.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.generateSchemaCommand();
                        // The reported file is the CHANGELOG_FILE option value, not a return
                        // value, so that option must be non-null here.
                        ctx.write(Messages.format("CHANGELOG_CREATED",
								LbUtils.getCommand().getOptionValue(
										LBOptions.Options.CHANGELOG_FILE).toString()));
					} else if (LBOptions.Commands.LIST_LOCKS.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.listLocksCommand();
					} else if (LBOptions.Commands.RELEASE_LOCKS.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.releaseLocksCommand();
					} else if (LBOptions.Commands.MARK_NEXT_CHANGESET_RAN.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.markNextChangesetRanCommand();
					} else if (LBOptions.Commands.MARK_NEXT_CHANGESET_RAN_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.markNextChangesetRanSqlCommand();
					} else if (LBOptions.Commands.ROLLBACK.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.rollbackCommand();
					} else if (LBOptions.Commands.ROLLBACK_COUNT.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.rollbackCountCommand();
					} else if (LBOptions.Commands.ROLLBACK_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.rollbackCountSqlCommand();
					} else if (LBOptions.Commands.ROLLBACK_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.rollbackSqlCommand();
					} else if (LBOptions.Commands.ROLLBACK_TO_DATE.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.rollbackToDateCommand();
					} else if (LBOptions.Commands.ROLLBACK_TO_DATE_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.rollbackToDateSqlCommand();
					} else if (LBOptions.Commands.SHOW.getName().equalsIgnoreCase(commandName)) {
					    //Does not have connection requirement of the listed work per these setting are all internal.
						CommandGenerator.showCommand();
					} else if (LBOptions.Commands.SET.getName().equalsIgnoreCase(commandName)) {
					    //Does not have connection requirement of the listed work per these setting are all internal.
						if (optParsedCommand.isPresent()) {
                            // SET is the only branch that passes the whole parsed command to its
                            // generator.
                            CommandGenerator.setCommand(optParsedCommand.get());
                        }
					} else if (LBOptions.Commands.SNAPSHOT_REFERENCE.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.snapShotReferenceCommand();
					} else if (LBOptions.Commands.SNAPSHOT.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.snapShotCommand();
					} else if (LBOptions.Commands.TAG_EXISTS.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.tagExistsCommand();
					} else if (LBOptions.Commands.TAG.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.tagCommand();
					} else if (LBOptions.Commands.UNEXPECTED_CHANGESETS.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.unexpectedChangessetsCommand();
					} else if (LBOptions.Commands.UPDATE.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.updateCommand();
					} else if (LBOptions.Commands.UPDATE_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.updateSqlCommand();
					} else if (LBOptions.Commands.UPDATE_COUNT.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.updateCountCommand();
					} else if (LBOptions.Commands.UPDATE_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.updateCountSqlCommand();
					} else if (LBOptions.Commands.UPDATE_TO_TAG.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.updateToTagCommand();
					} else if (LBOptions.Commands.UPDATE_TO_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.updateToTagSqlCommand();
					} else if (LBOptions.Commands.UPDATE_TESTING_ROLLBACK.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.updateTestingRollbackCommand();
					} else if(LBOptions.Commands.DROP_ALL.getName().equalsIgnoreCase(commandName)) {
                        LbUtils.checkConnection(conn);
						CommandGenerator.dropAllCommand();
					} else
                        ctx.write(Messages.getString("COMMAND_ERROR"));

					// Flushing here makes subcommand output appear before the summary.
					flushBuffer();

					Logger.info(LbCommand.class, "Ending LB command: " + commandName);

					// Errors are counted in LbUtils rather than thrown, so a subcommand can finish
					// normally and still report failures. For example, two recorded errors print
					// "Process Completed. 2 errors encountered." instead of the success message.
					if (0 == LbUtils.getErrCount()) {
						write_success(ctx, conn);
					} else {
						ctx.write(LF);
						ctx.write("Process Completed. " + LbUtils.getErrCount() + " errors encountered.");
						ctx.write(LF);
					}

					// The LB_ERROR line appears only when writeErrorLog returns a non-empty
					// string.
					String eLog = LbUtils.writeErrorLog();
					if (null != eLog && !eLog.isEmpty()) {
						ctx.write(Messages.format("LB_ERROR", eLog));
						ctx.write(LF);
					}

				} catch (Exception e) {
					// On failure the error log is written first, then a message is chosen by root
					// cause. NoRollbackException gives NO_ROLLBACK, a NullPointerException at the
					// root or at the top prints a stack trace, ChangeLogParseException prints the
					// outer message, and anything else goes to the generic branch.
					String eLog = LbUtils.writeErrorLog();
					if (null != eLog && !eLog.isEmpty()) {
						ctx.write(Messages.format("LB_ERROR", eLog));
						ctx.write(LF);
					}
					if (LbUtils.getRoot(e) instanceof NoRollbackException) {
						ctx.write(Messages.format("NO_ROLLBACK") + LF);
					} else if (LbUtils.getRoot(e) instanceof NullPointerException || e instanceof NullPointerException) {
						ctx.write("Null Pointer please log a bug.\n"+ Throwables.getStackTraceAsString(e));
						ctx.write(LF);
					} else if (LbUtils.getRoot(e) instanceof ChangeLogParseException) {
						ctx.write(Messages.format("LB_GENERIC_ERROR", e.getMessage()));
						ctx.write(LF);
					} else {
						ctx.write("An error has occurred: ");
						ctx.write(LF);
						// Report the root cause message as well as the outer one when they differ
						String rootMsg = LbUtils.getRoot(e).getMessage();
						// The root message falls back to the outer message and then to "Unknown
						// Error". The outer message is printed only when it is non-null and
						// differs from the root message. Exceptions from getActiveCommand carry
						// the root's message, so that text prints once.
						if (rootMsg == null) {
							rootMsg = e.getMessage();
						}
						if (rootMsg == null) {
							rootMsg = "Unknown Error";
						}
						String lastMsg = e.getMessage();
						if (lastMsg != null && !rootMsg.equals(lastMsg)) {
							ctx.write(lastMsg);
						}
						ctx.write(LF);
						ctx.write(rootMsg);
						ctx.write(LF);
						// LbUtils.getCommand() can be null here when the failure happened before
						// getActiveCommand registered a command, for example during the SYS check
						// on an unregistered run or inside createActiveCommand.
						if (LbUtils.getCommand() != null && LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG)) {
							ctx.write("DEBUG:\n" + Throwables.getStackTraceAsString(e));
						}
					}
					// The NullPointerException case is excluded because its branch has already
					// printed the stack trace.
					if (LbUtils.getCommand() != null && LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG) && !(LbUtils.getRoot(e) instanceof NullPointerException)){
						ctx.write("DEBUG:\n" + Throwables.getStackTraceAsString(e));
					}
					// The failure is passed to the script runner's whenever handling; the true
					// argument is passed only on this error path.
					ScriptUtils.doWhenever(ctx, cmd, conn, true);
					Logger.info(LbCommand.class, "Logging Ended");

				} finally {
                    // Runs after both the normal and the error path, so the next command finds no
                    // registered command or context.
                    LbFileUtils.cleanup();
                    LbUtils.setCommand(null);
                    LbUtils.setContext(null);
				}
		} else
            return false; //not handled use next handler

        //only 1 handler per command, thus if it gets to this point it has been handled
        return true;
	}

	/**
	 * Left empty; all work happens in handleEvent.
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

	}

	@Override
	public Type getParserType() {
		// The same type drives parsing in handleEvent and the subcommand help pages.
		return LBOptions.commandType;
	}

	private void flushBuffer(){
		try {
			// Uses the context stored in LbUtils rather than the caller's ctx and does nothing
			// when none is set. An IOException is logged, not rethrown.
			if (LbUtils.getContext() != null && LbUtils.getContext().getOutputStream() != null)
				LbUtils.getContext().getOutputStream().flush();
		} catch(IOException Ignored) {LbUtils.log(getClass(), Ignored);}
	}

	private void write_success(ScriptRunnerContext ctx, Connection conn){
		// Writes a blank line, then the log file name when applicable, then the success message,
		// and flushes.
		ctx.write(LF);

		// The connection check matters because a command is registered in LbUtils only on
		// connected runs.
		if( conn != null ){
            if(LbUtils.getCommand().isFlagSet(LBOptions.Options.LOG)
		            && LbFileUtils.getLog().getName() != null){
                ctx.write("Produced logfile: " + LbFileUtils.getLog().getName() + LF);
            }
		}
		ctx.write(Messages.getString("LB_OPERATION_SUCCESS"));
		ctx.write(LF);
		flushBuffer();
	}

    /**
     * Returning false lets the runner call handleEvent with a null connection, which takes the
     * path where commandName stays "Unknown".
     */
    @Override
    public boolean needsConnection() {
        //This command handles null-connection requests itself and does its own connection checks.
        return false;
    }

}

/*
 * Runs the Liquibase command inside the script runner. handleEvent claims statements that start
 * with lb or liquibase, parses them against LBOptions.commandType, wraps the result in an
 * ActiveCommand stored in the LbUtils config, and dispatches on the command name to a
 * CommandGenerator method. State shared between steps lives in LbUtils: the active command, an
 * error count reset before each run, the context whose output stream flushBuffer flushes, and an
 * error log written at the end. Output is a banner, then the command's own output, then either
 * write_success or an error summary, with exceptions mapped to messages by their root cause.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.stream.Collectors;

import liquibase.Scope;
import liquibase.exception.ChangeLogParseException;
import liquibase.exception.CommandExecutionException;
import liquibase.exception.LiquibaseException;
import liquibase.logging.LogService;
import liquibase.logging.core.JavaLogService;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.core.CommandGenerator;
import oracle.dbtools.raptor.liquibase.exception.NoRollbackException;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.SecureLogFilter;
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
 * Command execution handler for LB command.  The result of
 * this should be that all processing for the Liquibase command
 * is done here.
 *
 * The code looks for a Liquibase command ("lb") and uses
 * Parser to parse a command. After parsing, we use
 * the ActiveCommand class to marry up the parsed command against
 * the command's options.
 *
 * To execute the proper command we lean on the LbUtils class to get
 * the active command object and then use it to determine what needs
 * execution.
 */
public class LbCommand extends CommandListener implements IHelp, SQLCLService, Connected {

  /* ******************************************************************
   * ***************   Interface Overrides               ************
   * ******************************************************************/
  private static final String LF = System.lineSeparator();
  /**
   * Level used for logging. It defaults to FINEST and is set again by handleEvent when the LOG
   * flag is present, and by configureLogging. It lives on the instance, so the last value carries
   * over to later calls.
   */
  private Level logLevel = Level.FINEST;

  // Indicates the name of the Extension
  public String getExtensionName() {
    return "Liquibase";
  }
  // version of the extension
  public String getExtensionVersion() {
    // Version text comes from the Messages bundle, not from the Liquibase library itself.
    return Messages.getString("SQLclVersion.VERSION");
  }
  // description of the extension
  public String getExtensionDescription() {
    return Messages.getString("LB_EXTENTION_DESC");
  }

  /**
   * Yields "LIQUIBASE", the upper-cased form of the literal.
   */
  @Override
  public String getCommand() {
    return "Liquibase".toUpperCase();
  }

  /**
   * Returns the help page for the given page path.
   */
  @Override
  public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
    // The help pages are rebuilt on every request, so the result always reflects the current
    // environment from ctx.
    return createHelpPages(ctx).get(pagePath);
  }

  @Override
  public boolean isSqlPlus() {
    // Returning false marks this as a non SQL*Plus command.
    return false;
  }

  /**
   * Used by getHelp to build the help pages for the command.
   */
  private HelpPages createHelpPages(ScriptRunnerContext ctx) {

    // Pages are assembled from LBOptions.commandType, the same type the Parser in handleEvent and
    // getParserType use, so help text and accepted syntax come from one definition. alphaSort
    // orders the pages alphabetically.
    return new HelpPagesBuilder(ctx.getEnvironment()).alphaSort().addHelpContainerFor(this)
      .addPages(new CommandPageAssemblers(LBOptions.commandType)).build();
  }

  /**
   * Receive any control command events from the Script Runner
   */
  @Override
  public Class<? extends CommandListener> getCommandListener() {
    // The listener class is this class itself, so script runner events are routed back to
    // handleEvent on this type.
    return this.getClass();
  }

  /**
   * Returns true when the statement was claimed, even if it failed, and false to let other
   * listeners see it.
   */
  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    // Claims the statement when its lowered, trimmed text, after stripping one leading and one
    // trailing double quote, starts with "lb ", starts with "liquibase", or is exactly "lb". For
    // example, "lb update" and "liquibase status" match, while "lbx" and "select 1" fall through
    // to the return false at the end.
    if (cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$", "").startsWith("lb ")
      || (cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$", "").toLowerCase().startsWith("liquibase")
          || "lb".equals(cmd.getLoweredTrimmedSQL()))) {
      try {
        /** Phase 1 Parsing  **/
        Parser parser = new Parser(LBOptions.commandType, ctx.getEnvironment());
        List<String> errors = new ArrayList<>();
        Optional<ParsedCommand> optParsedCommand =
          parser.parse(ScriptUtils.checkforContinuationChars(cmd.getSql()), errors::add);
        // Any parse error stops processing here: the errors are printed and the statement counts
        // as handled, so no command runs. The finally block still executes.
        if (!errors.isEmpty()) {
          for (String error : errors) {
            ctx.write(error + System.lineSeparator());
          }
          return true;
        }
        //parse failed
        if (!optParsedCommand.isPresent()) {
          // No errors but no result is treated as an internal failure and sent to the catch block
          // below.
          throw new CommandExecutionException("Command failed parsing please log a bug");
        }

        /** Phase 2 Joining Parsed to Active **/
        ActiveCommand ac;
        try {
          ac = ActiveCommand.createActiveCommand(optParsedCommand.get(), ctx);
        } catch (Exception rx) {
          throw new CommandExecutionException("Command failed parsing please log a bug", rx);
        }
        // The SQLcl version is stamped onto the command before it is published, so every later
        // reader sees it.
        ac.setOptionValue(LBOptions.Options.SQLCLVERSION, LbUtils.getSqlClVersion());
        // Stores the active command in the shared config. Later steps, including the generator
        // calls below (which take no command argument), sortExpType and write_success, read the
        // command back through LbUtils.
        LbUtils.getConfig().setCommand(ac);

        // If reading the flags throws IllegalArgumentException, logging setup is skipped and the
        // command still runs.
        try {
          // if logging set it up
          if ( LbUtils.getCommand().isFlagSet(LBOptions.Options.LOG) ) {
            logLevel = Level.INFO;
            if ( LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG) ) {
              logLevel=Level.FINEST;
            }
            // LOG alone gives INFO. LOG together with DEBUG gives FINEST.
            LbFileUtils.configureLogging(logLevel, LbFileUtils.getLogFile(false));
          }
        } catch ( IllegalArgumentException ie ) {
          // no command found
        }

        /** Phase 3 Execute commands **/
        String commandName = LbUtils.getConfig().getCommand().getParsedCommand().getType().getName();

        // ensure java process is in the same working directory
        System.setProperty("user.dir",ctx.prependCD(""));

        // A connection whose schema is SYS is rejected before the banner is written. The
        // LiquibaseException goes to the catch block, which prints the SYS_UNSUPPORTED message.
        if ( null != conn && "SYS".equals(conn.getSchema()) ) {
          throw new LiquibaseException(Messages.getString("SYS_UNSUPPORTED"));
        }

        // IS_SCLCL is set, and missing DDL parameters are reset, only when a connection exists.
        // Without a connection these steps are skipped.
        if ( null != conn ) {
          LbUtils.getCommand().setOptionValue(LBOptions.Options.IS_SCLCL, true);
          if ( null == ctx.getParameterInstance().getParameters("ddl.parms") ) {
            SetDDLSettings.resetDDLParameters(ctx);
          }
        }
        // Clears errors left by a previous run, so the count checked after dispatch belongs only
        // to this command.
        LbUtils.resetErrors();

        // The banner is flushed before dispatch so it appears ahead of any output from a
        // long-running command.
        ctx.write("--" + LbUtils.getBanner() + LF);
        flushBuffer();

        Logger.info(LbCommand.class, "Starting LB command: " + commandName);

        // Dispatch compares the parsed type name case-insensitively against each
        // LBOptions.Commands name, and the first match wins. Most branches call
        // LbUtils.checkConnection first. The version and generate-controlfile branches do not, so
        // they run without a database.
        if (LBOptions.Commands.CALCULATE_CHECKSUM.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.CalculateCheckSumCommand();
        } else if (LBOptions.Commands.CLEAR_CHECKSUMS.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ClearCheckSumsCommand();
        } else if (LBOptions.Commands.VERSION.getName().equalsIgnoreCase(commandName)) {
          ctx.write(LbUtils.getVersion());
        } else if (LBOptions.Commands.HISTORY.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.HistoryCommand();
        } else if (LBOptions.Commands.STATUS.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.StatusCommand();
        } else if (LBOptions.Commands.VALIDATE.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ValidateCommand();
        } else if (LBOptions.Commands.CHANGELOG_SYNC.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ChangeLogSyncCommand();
        } else if (LBOptions.Commands.CHANGELOG_SYNC_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ChangeLogSyncSqlCommand();
        } else if (LBOptions.Commands.CHANGELOG_SYNC_TO_TAG.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ChangeLogSyncToTagCommand();
        } else if (LBOptions.Commands.CHANGELOG_SYNC_TO_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ChangeLogSyncToTagSqlCommand();
        } else if (LBOptions.Commands.DATA.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.DataCommand();
        } else if (LBOptions.Commands.DIFF.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.DiffCommand();
        } else if (LBOptions.Commands.DIFF_CHANGELOG.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.DiffChangelogCommand();
        } else if (LBOptions.Commands.DB_DOC.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.DbDocCommand();
        } else if (LBOptions.Commands.FUTURE_ROLLBACK_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.FutureRollbackCountSqlCommand();
        } else if (LBOptions.Commands.FUTURE_ROLLBACK_FROM_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.FutureRollbackTagSqlCommand();
        } else if (LBOptions.Commands.FUTURE_ROLLBACK_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.FutureRollbackSqlCommand();
        } else if (LBOptions.Commands.GENERATE_CHANGELOG.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.GenerateChangelogCommand();
        } else if (LBOptions.Commands.GENERATE_CONTROLFILE.getName().equalsIgnoreCase(commandName)) {
          CommandGenerator.GenerateControlFileCommand();
        } else if (LBOptions.Commands.GENERATE_DB_OBJECT.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          // The generator's return value is inserted into the CHANGELOG_CREATED message.
          ctx.write(Messages.format("CHANGELOG_CREATED", CommandGenerator.GenerateDbObjectCommand(conn)));
        } else if (LBOptions.Commands.GENERATE_APEX_OBJECT.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          // Reorders the APEX export types in the command before the generator reads them.
          sortExpType();
          ctx.write(CommandGenerator.GenerateApexObjectCommand(conn));

        } else if (LBOptions.Commands.GENERATE_ORDS_MODULE.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          String result = CommandGenerator.GenerateOrdsModuleCommand(conn);
          // The created-changelog message is written only when the generator returned a non-empty
          // name. A null or empty result prints nothing here.
          if ( null != result && !result.isEmpty() ) {
            ctx.write(Messages.format("CHANGELOG_CREATED", result));
          }
        } else if (LBOptions.Commands.GENERATE_ORDS_SCHEMA.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          String result = CommandGenerator.GenerateOrdsSchemaCommand(conn);
          if ( null != result && !result.isEmpty() ) {
            ctx.write(Messages.format("CHANGELOG_CREATED", result));
          }
        } else if (LBOptions.Commands.GENERATE_SCHEMA.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.GenerateSchemaCommand();
          // The message reports the CHANGELOG_FILE option value from the active command, not a
          // value returned by the generator.
          ctx.write(Messages.format("CHANGELOG_CREATED", LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGELOG_FILE).toString()));
        } else if (LBOptions.Commands.LIST_LOCKS.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ListLocksCommand();
        } else if (LBOptions.Commands.RELEASE_LOCKS.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.ReleaseLocksCommand();
        } else if (LBOptions.Commands.MARK_NEXT_CHANGESET_RAN.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.MarkNextChangesetRanCommand();
        } else if (LBOptions.Commands.MARK_NEXT_CHANGESET_RAN_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.MarkNextChangesetRanSqlCommand();
        } else if (LBOptions.Commands.ROLLBACK.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.RollbackCommand();
        } else if (LBOptions.Commands.ROLLBACK_COUNT.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.RollbackCountCommand();
        } else if (LBOptions.Commands.ROLLBACK_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.RollbackCountSqlCommand();
        } else if (LBOptions.Commands.ROLLBACK_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.RollbackSqlCommand();
        } else if (LBOptions.Commands.ROLLBACK_TO_DATE.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.RollbackToDateCommand();
        } else if (LBOptions.Commands.ROLLBACK_TO_DATE_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.RollbackToDateSqlCommand();
        } else if (LBOptions.Commands.SNAPSHOT_REFERENCE.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.SnapShotReferenceCommand();
        } else if (LBOptions.Commands.SNAPSHOT.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.SnapShotCommand();
        } else if (LBOptions.Commands.TAG_EXISTS.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.TagExistsCommand();
        } else if (LBOptions.Commands.TAG.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.TagCommand();
        } else if (LBOptions.Commands.UNEXPECTED_CHANGESETS.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UnexpectedChangessetsCommand();
        } else if (LBOptions.Commands.UPDATE.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UpdateCommand();
        } else if (LBOptions.Commands.UPDATE_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UpdateSqlCommand();
        } else if (LBOptions.Commands.UPDATE_COUNT.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UpdateCountCommand();
        } else if (LBOptions.Commands.UPDATE_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UpdateCountSqlCommand();
        } else if (LBOptions.Commands.UPDATE_TO_TAG.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UpdateToTagCommand();
        } else if (LBOptions.Commands.UPDATE_TO_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UpdateToTagSqlCommand();
        } else if (LBOptions.Commands.UPDATE_TESTING_ROLLBACK.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.UpdateTestingRollbackCommand();
        } else if (LBOptions.Commands.DROP_ALL.getName().equalsIgnoreCase(commandName)) {
          LbUtils.checkConnection(conn);
          CommandGenerator.DropAllCommand();
        } else {
          // An unmatched name prints COMMAND_ERROR, but flow continues to the error-count check
          // like any other branch.
          ctx.write(Messages.getString("COMMAND_ERROR"));
        }
        flushBuffer();
        Logger.info(LbCommand.class, "Ending LB command: " + commandName);
        // A zero error count from LbUtils selects the success message. Otherwise the count is
        // printed, for example "Process Completed. 2 errors encountered."
        if ( 0 == LbUtils.getErrCount() ) {
          write_success(ctx);
        } else {
          ctx.write(LF);
          ctx.write("Process Completed. " + LbUtils.getErrCount() + " errors encountered.");
          ctx.write(LF);
        }
        // The error log is written on the normal path too. Its location is printed only when
        // writeErrorLog returns a non-empty value.
        String eLog = LbUtils.writeErrorLog();
        if ( null != eLog && !eLog.isEmpty() ) {
          ctx.write(Messages.format("LB_ERROR", eLog));
          ctx.write(LF);
        }
      } catch (Exception e) {
        // The failure path writes the error log first, so its location is shown before the
        // exception message.
        String eLog = LbUtils.writeErrorLog();
        if ( null != eLog && !eLog.isEmpty() ) {
          ctx.write(Messages.format("LB_ERROR", eLog));
          ctx.write(LF);
        }
        // The message is chosen by the root cause of the exception: NoRollbackException, then
        // NullPointerException with the full stack trace, then ChangeLogParseException. Anything
        // else prints its own message after a generic prefix.
        if (LbUtils.getRoot(e) instanceof NoRollbackException) {
          ctx.write(Messages.format("NO_ROLLBACK") + LF);
        } else if ( LbUtils.getRoot(e) instanceof NullPointerException) {
          ctx.write("Null Pointer please log a bug.\n" +Throwables.getStackTraceAsString(e));
          ctx.write(LF);
        } else if ( LbUtils.getRoot(e) instanceof ChangeLogParseException) {
          ctx.write(Messages.format("LB_GENERIC_ERROR",e.getMessage()));
          ctx.write(LF);
        } else {
          ctx.write("An error has occured: ");
          ctx.write(LF);
          ctx.write(e.getMessage());
          ctx.write(LF);
        }
        flushBuffer();
        // Hands the failure to ScriptUtils.doWhenever with the flag set to true, letting the
        // script runner's whenever handling act on this statement.
        ScriptUtils.doWhenever(ctx, cmd, conn, true);
        Logger.info(LbCommand.class,"Logging Ended");
        // LbFileUtils.cleanup runs only on this exception path, after the "Logging Ended" entry.
        LbFileUtils.cleanup();
      }
      finally {
        // close runs on every exit from the try, including the parse-error return, where
        // setCommand has not yet run on this call. Any exception from close is ignored.
        try {
          LbUtils.getCommand().close();
        } catch ( Exception e ) {
        }
      }
      // Reached after success or a caught failure, so a claimed statement is always reported as
      // handled.
      return true;
 }
    return false;
  }
  /**
   * Flushes the output stream of the context held by LbUtils. An IOException is swallowed, since
   * nothing more can be written if the stream itself fails.
   */
  private void flushBuffer() {
    try {
      LbUtils.getContext().getOutputStream().flush();
    } catch ( IOException ioe ) {
      //if we can't write the stream we can't write anything worth while
    }
  }

  // sorts APPLICATION_SOURCE after the other export types
  private void sortExpType() {

    // Does nothing when EXPTYPE is null or empty.
    if ( null != LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.EXPTYPE)
         && !Objects.requireNonNull(LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.EXPTYPE)).toString().isEmpty() ) {
      // The value is split on commas without trimming, so an entry like " APPLICATION_SOURCE" with
      // a leading space is not matched by the comparator.
      List<String> types = Arrays.asList(LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.EXPTYPE).toString().split(","));
      // The comparator ranks APPLICATION_SOURCE above every other entry and treats all other pairs
      // as equal. Because sorting an ordered stream is stable, the other entries keep their order.
      // For example, "A,APPLICATION_SOURCE,B" becomes "A,B,APPLICATION_SOURCE".
      List<String> sortedList = types.stream().sorted((lhs, rhs) -> {
        if ("APPLICATION_SOURCE".equals(lhs)) {
          return 1;
        } else if ("APPLICATION_SOURCE".equals(rhs)) {
          return -1;
        } else {
          return 0;
        }
      }).collect(Collectors.toList());
      // Writes the reordered list back into the same option, joined with commas, for the APEX
      // generator to read.
      LbUtils.getCommand().setOptionValue(ApexOptions.Symbol.EXPTYPE, String.join(",", sortedList));
    }

  }

  /**
   * Prints the log file name only when the LOG flag is set on the active command, then the success
   * message, then flushes.
   */
  private void write_success(ScriptRunnerContext ctx) {
    ctx.write(LF);
    if ( LbUtils.getCommand().isFlagSet(LBOptions.Options.LOG)) {
        ctx.write( "Produced logfile: "+LbFileUtils.getLog().getName() + LF);
    }
    ctx.write(Messages.getString("LB_OPERATION_SUCCESS"));
    ctx.write(LF);
    flushBuffer();
  }

  /* ****************************************************************
   * These methods aren't actually used by the extension, the
   * implementation is to satisfy the interface.
   * ****************************************************************/
  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
  }
  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
  }
  /* *****************************************************************/

  /**
   * Need to specify type of parser
   */
  @Override
  public Type getParserType() {

    // Tells the script runner which command type to parse with. It matches the type handleEvent
    // passes to its own Parser.
    return LBOptions.commandType;
  }

  /**
   * This is an extension and we don't want to immediately connect.
   * If connection is needed it can obtain it when it needs it.
   */
  @Override
  public boolean needsConnection() {

    // Returning false keeps the runner from connecting up front. handleEvent checks connection
    // needs per command through LbUtils.checkConnection instead.
    return false;
  }

  /**
   * Records the level, then attaches one SecureLogFilter instance to the "liquibase" and root
   * java.util.logging loggers, sets their levels, and adjusts the root logger's handlers.
   */
  void configureLogging(Level logLevel) throws IOException {
    this.logLevel = logLevel;

    SecureLogFilter hideSQLPreconditionFailedWarningFilter = new SecureLogFilter();

    // Reads the log service from the current Liquibase Scope. Only a JavaLogService gets the
    // liquibase logger as its parent.
    LogService logService = Scope.getCurrentScope().get(Scope.Attr.logService, LogService.class);

    java.util.logging.Logger liquibaseLogger = java.util.logging.Logger.getLogger("liquibase");
    liquibaseLogger.setFilter(hideSQLPreconditionFailedWarningFilter);
    if (logService instanceof JavaLogService) {
      ((JavaLogService) logService).setParent(liquibaseLogger);
    }

    java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");
    rootLogger.setFilter(hideSQLPreconditionFailedWarningFilter);

    // The empty string names the root logger, so both the root and the "liquibase" logger receive
    // the level and the filter.
    List<String> channels = new ArrayList<>(Arrays.asList("", "liquibase"));

    for (String channel : channels) {
      java.util.logging.Logger logger = java.util.logging.Logger.getLogger(channel);

      // This sets the logging level for the logger
      logger.setLevel(logLevel);
      logger.setFilter(hideSQLPreconditionFailedWarningFilter);
    }

    //now do the same with handlers
    Handler[] handlers = rootLogger.getHandlers();

    // Only ConsoleHandlers get the level and filter. This matters because a handler drops records
    // below its own level even when the logger allows them, so FINEST output would otherwise not
    // reach the console. Every root handler gets the Liquibase formatter.
    for (Handler handler : handlers) {
      if (handler instanceof ConsoleHandler) {
        handler.setLevel(logLevel);
        handler.setFilter(hideSQLPreconditionFailedWarningFilter);
      }

      //Set the formatter on the handler
      JavaLogService.setFormatterOnHandler(logService, handler);
    }
  }

}

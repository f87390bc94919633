package oracle.dbtools.extension.diff;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.util.ConnectionsSupport;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.diff.exceptions.DiffProcessingException;
import oracle.dbtools.extension.diff.utils.MessagesUtils;
import oracle.dbtools.extension.diff.utils.SqlclUtils;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.extension.project.core.completers.NamedConnectionsCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Command listener and parser integration for `diff` command.
 * <p>
 * The <code>handleEvent()</code> method:
 * <ol>
 * <li><b>Command Parsing:</b> Parses diff-specific options (source, target, artifact-out, flags)</li>
 * <li><b>Connections:</b> Opens the target (or uses the current connection) and the source connection,
 * prompting for a password when needed</li>
 * <li><b>Duplicate Check:</b> Stops if source and target are the same connection</li>
 * <li><b>Processing:</b> Delegates to <code>SchemaDiffProcessor.run(...)</code> for core logic</li>
 * </ol>
 * The command can be invoked as `diff` or with the abbreviation `di`.
 *
 * <p>Implements SQLcl extension contracts:
 * <ul>
 *   <li>{@link SQLCLService} to register the extension with SQLcl</li>
 *   <li>{@link ParsedCommandListener} so SQLcl can parse/dispatch the command</li>
 * </ul>
 * Help text is provided via {@link IHelp}.
 */
public class  DiffCommand extends ParsedCommandListener implements IHelp, SQLCLService, Connected {
  /**
   * Entry point for diff command execution.
   * <p>
   * Parses CLI options, resolves connections and delegates to {@link SchemaDiffProcessor}.
   * All diff work (project setup, exports, comparisons, SQL generation)
   * is implemented in the processor to keep this class focused on wiring and options.
   *
   * @param conn current connection
   * @param ctx  SQLcl ScriptRunnerContext instance
   * @param cmd  ISQLCommand current command
   * @param parsedCommand ParsedCommand containing parsed options
   * @return true if the event was handled (diff command executed), false otherwise
   */
  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
    // Any command starting with "di" matches here, so the "diff" test is implied by the second
    // check. The parser has already accepted the command as diff or its abbreviation, so this only
    // guards against unrelated text.
    if (cmd.getLoweredTrimmedSQL().startsWith("diff") || cmd.getLoweredTrimmedSQL().startsWith("di")) {
      Connection conn1 = null, conn2 = null;
      Connection session = ctx.getCurrentConnection(), base = ctx.getBaseConnection();
      try {

        String source         = (String) parsedCommand.getOptionValue(DiffOptions.Symbol.SOURCE);
        String destination    = (String) parsedCommand.getOptionValue(DiffOptions.Symbol.TARGET);
        // Always true, so the processor is always asked to produce an artifact, whether or not an
        // output directory was given.
        boolean generateArtifact = true;
        String artifactOutOpt = (String) parsedCommand.getOptionValue(DiffOptions.Symbol.ARTIFACT_OUT);
        boolean isVerbose     = parsedCommand.isFlagSet(DiffOptions.Symbol.VERBOSE);
        boolean isDebug       = parsedCommand.isFlagSet(DiffOptions.Symbol.DEBUG);
        boolean parallelExports = parsedCommand.isFlagSet(DiffOptions.Symbol.PARALLEL_EXPORTS);
        boolean spoolLog      = parsedCommand.isFlagSet(DiffOptions.Symbol.LOG);
        boolean generateRollback = parsedCommand.isFlagSet(DiffOptions.Symbol.GENERATE_ROLLBACK);
        String projectDirOpt  = (String) parsedCommand.getOptionValue(DiffOptions.Symbol.PROJECT_DIR);
        boolean useExistingProject = projectDirOpt != null && !projectDirOpt.isBlank();

        Path outDir;
        // A blank option counts as absent, so the processor picks the default artifact directory
        // itself.
        Path requestedOutDir = (artifactOutOpt == null || artifactOutOpt.isBlank()) ? null : Paths.get(artifactOutOpt);
        Path resolvedOutDir = SchemaDiffProcessor.resolveArtifactOutputDirectory(ctx, requestedOutDir);
        outDir = resolvedOutDir;
        // Records whether the user chose the directory, as opposed to a resolved default. outDir
        // is non-null either way.
        boolean hasArtifactOut = requestedOutDir != null;
        // Print connecting message
        MessagesUtils.printVerboseMessage(ctx, isVerbose, Messages.DIFF_INFO_CONNECTING);

        // Target connection logic
        // If TARGET is provided, we must explicitly try to connect to it; a failure ends the command.
        // Without TARGET the current ScriptRunner connection is used.
        if (destination != null && !destination.isBlank()) {
          try {
            // A JDBC URL or EZConnect string opens directly. Anything else is a saved connection
            // name, which may need a password prompt.
            if (SqlclUtils.looksLikeJdbcUrl(destination) || SqlclUtils.looksLikeEzConnect(destination)) {
              conn2 = SqlclUtils.connectAuto(destination);
            } else {
              conn2 = connectPossiblyPrompting(ctx, destination, isDebug);
            }
            
            // If user cancelled the prompt/connection returned null
            if (conn2 == null) {
               // A null connection means the prompt was cancelled or failed and a message was
               // already printed, so the command ends quietly.
               return true; 
            }
          } catch (Exception e) {
            // Explicit target was requested but failed to connect.
            MessagesUtils.printException(ctx, isDebug, Messages.DIFF_ERROR_FAILED, e);
            return true;
          }
        } else {
          // No TARGET provided, fall back to current connection
          conn2 = ctx.getCurrentConnection();
          // Without an explicit target, diffing needs a live current session. A closed one is
          // treated the same as none.
          if (conn2 == null || conn2.isClosed()) {
              MessagesUtils.printMessage(ctx, MessagesUtils.Level.ERROR, Messages.DIFF_ERROR_NO_CURRENT_CONNECTION);
              return true;
          }
        }
        // The target schema is read before the source opens, so it names the project even if the
        // source later fails.
        String schema2 = conn2.getSchema();

        // Source connection logic
        try {
          // Unlike the target, source is a required option, so no blank check is made here.
          if (SqlclUtils.looksLikeJdbcUrl(source) || SqlclUtils.looksLikeEzConnect(source)) {
            conn1 = SqlclUtils.connectAuto(source);
          } else {
            conn1 = connectPossiblyPrompting(ctx, source, isDebug);
          }
          // If user cancelled the prompt/connection returned null
          if (conn1 == null) {
              return true;
          }
        } catch (Exception e) {
          MessagesUtils.printException(ctx, isDebug, Messages.DIFF_ERROR_FAILED, e);
          return true;
        }
        // Comparing a schema against itself would yield an empty diff, so the command stops with
        // an informational message.
        if (SqlclUtils.isSameConnection(conn1, conn2)) {
          MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, Messages.DIFF_INFO_SAME_CONN);
          return true;
        }
        String schema1 = conn1.getSchema();
        // For example, source HR and target HR_TEST give "diff_HR_vs_HR_TEST".
        String projectName = "diff_" + schema1 + "_vs_" + schema2;
        Path projectDir = useExistingProject
          ? Paths.get(FileUtils.getCWD(ctx)).resolve(projectDirOpt).toAbsolutePath().normalize()
          : Files.createTempDirectory("diff_project_");


        // Optional SPOOL to diff.log inside the artifact folder
        Path logPath = null;
        BufferedOutputStream logStream = null;
        if (spoolLog) {
          Path logFile = outDir.resolve("diff.log");
          logPath = logFile;
          // TRUNCATE_EXISTING means each run overwrites the previous diff.log in the same artifact
          // folder.
          logStream = new BufferedOutputStream(Files.newOutputStream(logFile, StandardOpenOption.CREATE,
                  StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE));
          // Everything written to the console during processing is also copied into the log
          // stream.
          if (ctx.getOutputStream() != null) ctx.getOutputStream().addToList(logStream);
        }
        try {
          SchemaDiffProcessor processor = new SchemaDiffProcessor();
          processor.run(ctx, conn1, conn2, schema1, schema2, projectName, projectDir,
              logPath, generateArtifact, outDir, hasArtifactOut, isVerbose, isDebug, useExistingProject,
              generateRollback, parallelExports);
        } finally {
          // The stream is detached before closing, so later console output is never written to a
          // closed stream.
          if (logStream != null && ctx.getOutputStream() != null) ctx.getOutputStream().removeFromList(logStream);
          if (logStream != null) {
            // A failure to close the log must not hide the diff result, so it is only reported in
            // debug mode.
            try { logStream.flush(); logStream.close(); } catch (IOException e) {
              try {
                MessagesUtils.printDebugMessage(ctx, isDebug,
                    Messages.DIFF_DEBUG_LOG_CLOSE_FAILED,
                    e.getMessage());
              } catch (IOException ignored) {
              }
            }
          }
        }
        return true;
      } catch (DiffProcessingException diffError) {
        // The debug flag is read again because the local from the try block is out of scope here.
        boolean debug = parsedCommand.isFlagSet(DiffOptions.Symbol.DEBUG);
        try {
          // The processing exception carries its own message key and arguments, so the message is
          // more specific than the generic failure.
          MessagesUtils.printException(ctx, debug, diffError.getMessageKey(), diffError, diffError.getArgs());
        } catch (IOException e) {
          // If even printing the error fails, the command still reports itself as handled rather
          // than propagating.
          try {
            MessagesUtils.printDebugMessage(ctx, debug, Messages.DIFF_DEBUG_PRINT_EXCEPTION_FAILED,
                e.getMessage());
          } catch (IOException ignored) {
          }
        }
        return true;
      } catch (Exception e) {
        boolean debug = parsedCommand.isFlagSet(DiffOptions.Symbol.DEBUG);
        try {
          MessagesUtils.printException(ctx, debug, Messages.DIFF_ERROR_FAILED, e);
        } catch (IOException ioe) {
          try {
            MessagesUtils.printDebugMessage(ctx, debug, Messages.DIFF_DEBUG_PRINT_EXCEPTION_FAILED,
                ioe.getMessage());
          } catch (IOException ignored) {
          }
        }
        return true;
      } finally {
        // The processor leaves the last connection it used on the context, so the session's own
        // connections are put back; connections opened by this command are released.
        ctx.setCurrentConnection(session);
        ctx.setBaseConnection(base);
        try { if (conn1 != null && conn1 != session) conn1.close(); } catch (SQLException ignored) { }
        try { if (conn2 != null && conn2 != session) conn2.close(); } catch (SQLException ignored) { }
      }
    }
    return false;
  }

  /**
   * Either opens a saved connection or returns null after telling the user why. Prompts up front
   * when the password is known to be missing. Otherwise it tries stored credentials first and
   * prompts once on a logon error.
   */
  private Connection connectPossiblyPrompting(ScriptRunnerContext ctx, String connectionName, boolean isDebug) throws Exception {
    // Prompt early if the stored connection requires a password that is not stored
    if (requiresStoredPassword(connectionName)) {
      try {
        return promptAndOpen(ctx, connectionName, isDebug, false);
      } catch (Throwable t) {
        // If prompting fails, report it and return null
        MessagesUtils.printException(ctx, isDebug, Messages.DIFF_ERROR_FAILED, t);
        return null;
      }
    }

    try {
      // Other SQLExceptions are rethrown unchanged. Only the two logon codes below lead to a
      // prompt.
      return SqlclUtils.connectNamed(connectionName);
    } catch (SQLException e) {
      // ORA-01005: null password given; logon denied, ORA-01017: invalid username/password
      if (e.getErrorCode() == 1005 || e.getErrorCode() == 1017) {
        // Prompts only once, with the retry marker in the label. A failure here propagates to the
        // caller.
        return promptAndOpen(ctx, connectionName, isDebug, true);
      }
      throw e;
    }
  }

  /**
   * Opens a saved connection using credentials read interactively. Returns null when the name is
   * unknown or the user cancels by leaving a field empty.
   */
  private Connection promptAndOpen(ScriptRunnerContext ctx, String connectionName, boolean isDebug, boolean retry) throws Exception {
    ConnectionsSupport support = ConnectionsSupport.ofDefaultStore();
    ConnectionDefinition def = support.lookupConnection(connectionName);
    if (def == null) {
      MessagesUtils.printMessage(ctx, MessagesUtils.Level.ERROR, Messages.DIFF_ERROR_FAILED,
          "Unknown connection: " + connectionName);
      return null;
    }
    ConnectionHelper helper = ConnectionHelperFactory.findHelper(ConnectionHelperContext.builder(def).build());
    String storedUser = helper.getUsername();
    // Extract role if present
    String role = helper.getCredentials().getRole();

    // Without a line-editing console, for example when run from a tool, the context's fields
    // provider collects the credentials.
    ConsoleService console = (ConsoleService) ctx.getProperty("script.runner.jline");
    if (console == null) {
      // No console available: ask the context's connect fields provider for the credentials instead,
      // seeded with the stored user, connection name and role.
      ConnectionDetails dummy = new ConnectionDetails("", false, storedUser, null, connectionName, role, false, -1, -1, null);
      ConnectionDetails updated = ctx.getConnectFieldsProvider().get3Fields(ctx, dummy, false);
       if (updated == null) {
         MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, Messages.DIFF_INFO_CANCELED);
         return null;
       }
       if (updated.getConnectPassword() != null && updated.getConnectPassword().isPresent()) {
         String finalUser = updated.getConnectName() != null ? updated.getConnectName() : storedUser;
         // An edited username from the provider overrides the stored one.
         return support.openConnection(connectionName, finalUser, updated.getConnectPassword(), role);
       }
       MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, Messages.DIFF_INFO_CANCELED);
       return null;
    }

    // Prompt for username if not provided or stored username is blank
    String username = storedUser;
    boolean shouldPromptForUsername = helper.requiresUsername();
    // Username is only asked for when the helper needs one and none is stored. Blank input
    // cancels.
    if (shouldPromptForUsername && (username == null || username.isBlank())) {
      String up = "Username? ('" + connectionName + "'?) ";
      username = console.readInput(up);
      if (username == null || username.isBlank()) {
        MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, Messages.DIFF_INFO_CANCELED);
        return null;
      }
    }

    String label = "(" + connectionName + "/" + (username != null ? username : "") + (retry ? " - retry" : "") + ") ";
    // Masked password input
    String password = console.readInput(label + "Password? (**********?) ", Character.valueOf('*'));
    
    if (password == null || password.isEmpty()) {
      MessagesUtils.printMessage(ctx, MessagesUtils.Level.INFO, Messages.DIFF_INFO_CANCELED);
      return null;
    }

    // The role read from the stored credentials is passed through, so privileged logins keep their
    // role.
    return support.openConnection(connectionName, username, Secrets.instance().of(password.toCharArray(), true), role);

  }

  /**
   * Checks if the stored connection describes a user/password that is missing secrets.
   */
  private boolean requiresStoredPassword(String connectionName) {
    try {
      ConnectionsSupport support = ConnectionsSupport.ofDefaultStore();
      ConnectionDefinition def = support.lookupConnection(connectionName);
      if (def == null) return false;
      ConnectionHelper helper = ConnectionHelperFactory.findHelper(ConnectionHelperContext.builder(def).build());
      boolean requires = helper.requiresPassword();
      boolean hasPwd = false;
      try {
        TextSecret pwd = helper.getPassword();
        hasPwd = pwd != null && pwd.isPresent();
      } catch (Throwable ignored) {
      }

      // Skip pre-prompt for wallet/Kerberos connections: let JDBC use the wallet/ticket instead of
      // prompting up-front.
      String authServices = def.getOjdbcProperties().getProperty("oracle.net.authentication_services");
      boolean isKerberos = authServices != null && authServices.contains("KERBEROS5");
      boolean hasCertWallet = def.hasCertificateWallet();
      if (isKerberos || hasCertWallet) return false;

      return requires && !hasPwd;
    } catch (Throwable ignored) {
      return false;
    }
  }

  @Override
  public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
    return createHelpPages(ctx, createType()).get(pagePath);
  }

  @Override
  public boolean needsConnection() {
    // False lets diff run with no current session when a target is given. The missing-session case
    // is handled in handleEvent.
    return false;
  }


  /**
   * Returns the command listener class used by SQLcl to register this extension.
   *
   * @return The command listener class
   */
  public Class<? extends CommandListener> getCommandListener() {
    // getClass() returns the subclass, if any, so that subclass is what gets registered.
    return getClass();
  }

  public String getExtensionDescription() {
    return Messages.getString("EXT_DESC");
  }

  public String getExtensionName() {
    return Messages.getString("EXT_NAME");
  }

  public String getExtensionVersion() {
    return Messages.getString("SQLclVersion.VERSION");
  }

  public String getCommand() {
    return DiffOptions.BASE_COMMAND;
  }

  public boolean isSqlPlus() {
    return false;
  }

  public String getDescription() {
    return Messages.getString("EXT_DESC");
  }

  /**
   * See <code>ParsedCommandListener</code>.
   */
  public boolean requiresDatabase(Connection conn, ScriptRunnerContext ctx) {
    return super.requiresDatabase(conn, ctx);
  }

  @Override
  protected Type createType() {
    // Description of the commands available ('grammar')
    return Factory.type(DiffOptions.Symbol.DIFF)
            .abbrevs(DiffOptions.BASE_COMMAND_S)
            .add(Factory.option(DiffOptions.Symbol.SOURCE).required().completer(new NamedConnectionsCompleter()).build())
            .add(Factory.option(DiffOptions.Symbol.TARGET).completer(new NamedConnectionsCompleter()).build())
            .add(Factory.option(DiffOptions.Symbol.ARTIFACT_OUT).build())
            .add(Factory.option(DiffOptions.Symbol.PROJECT_DIR).build())
            .add(Factory.option(DiffOptions.Symbol.PARALLEL_EXPORTS).flag().defaultValue(false).build())
            .add(Factory.option(DiffOptions.Symbol.LOG).flag().defaultValue(false).build())
            .add(Factory.option(DiffOptions.Symbol.GENERATE_ROLLBACK).flag().defaultValue(false).build())
            .add(Factory.option(DiffOptions.Symbol.VERBOSE).flag().defaultValue(false).build())
            .add(Factory.option(DiffOptions.Symbol.DEBUG).flag().defaultValue(false).build())
            .build();
  }
}

/*
 * Runs the APEX command inside a SQLcl session. handleEvent stores the session context in a static
 * field and claims statements that start with "apex" or "ax". processApexCommand then parses the
 * text into a MutableCommand and checks the connection and the APEX installation. It passes the
 * command to an APEXExport or an APEXLangHandler and writes results, errors and help text back to
 * the context. Help pages and the parser share one command Type, taken from ApexOptions.
 */
package oracle.dbtools.extension.apex.command;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.core.APEXLangHandler;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

//@formatter:off
/**
 * Parse, validate and process ApexCommand commands
 */
//@formatter:on
public class ApexCommand extends CommandListener implements IHelp, SQLCLService, Connected {
	/**
	 * Static, so one value is shared by all instances. handleEvent sets it on every call before
	 * processApexCommand and requestSqlclExit read it, so those two must not run first.
	 */
	public static ScriptRunnerContext ctx;

	/**
	 * Walks the cause chain and writes each message on its own CRLF-terminated line. For example,
	 * "A" caused by "B" gives "A\r\nB\r\n", and a null message prints as "null". Each cause is
	 * cast to Exception.
	 */
	public static String exceptionToString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.print(e.getMessage() + "\r\n");
		while (null != e.getCause()) {
			e = (Exception)e.getCause();
			pw.print(e.getMessage() + "\r\n");
		}
		pw.flush();
		return sw.toString();
	}

	private static APEXExport getApexExporter(Connection conn, ScriptRunnerContext ctx, MutableCommand command)
			throws InvalidParameterException, AppNotInstalledException {

		return new APEXExport(command, ctx, conn);
	}

	/**
	 * The connection may be null here, since VALIDATE and GENERATE reach this point without one.
	 * Output goes to the context's output stream.
	 */
	private static APEXLangHandler getAPEXLangHandler(Connection conn, ScriptRunnerContext ctx,
			MutableCommand command) {

		APEXLangHandler apexLangCommandHandler = new APEXLangHandler(command);
		apexLangCommandHandler.setCtx(ctx);
		apexLangCommandHandler.setConnection(conn);
		apexLangCommandHandler.setOutStream(ctx.getOutputStream());

		return apexLangCommandHandler;
	}

	/**
	 * Marks the current SQLcl session as exited.
	 *
	 * This methods allows to show the error message before requesting the exit
	 */
	private void requestSqlclExit() {
		// Callers invoke this only after writing their output or error message, so that text is
		// shown before the session ends.
		ctx.setExited(true);
	}

	/**
	 * Returns the parser type for the command
	 * 
	 * @return - command's parser type
	 */
	public Type getParserType() {
		// The parser in processApexCommand and the help pages use this same Type, so the grammar
		// and the help stay in step.
		return ApexOptions.getCommandType();
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.CommandListener#beginEvent(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.CommandListener#endEvent(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.extension.SQLCLService#getCommand()
	 */
	public String getCommand() {
		return "APEX";
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.extension.SQLCLService#getCommandListener()
	 */
	public Class<? extends CommandListener> getCommandListener() {
		// Returns the runtime class, so a subclass would register itself rather than ApexCommand.
		return this.getClass();
	}

	/**
	 * @see oracle.dbtools.extension.SQLCLService#getExtensionDescription()
	 */
	public String getExtensionDescription() {
		return ApexMessages.getString("EXT_DESC");
	}

	/**
	 * @see oracle.dbtools.extension.SQLCLService#getExtensionName()
	 */
	public String getExtensionName() {
		return "APEX";
	}

	/**
	 * @see oracle.dbtools.extension.SQLCLService#getExtensionVersion()
	 */
	public String getExtensionVersion() {
		return ApexMessages.getString("SQLclVersion.VERSION");
	}

	/**
	 * Rebuilds the help pages on every call. An unknown pagePath gives an empty Optional.
	 */
	public Optional<String> getHelp(ScriptRunnerContext ctx, final String pagePath) {
		return createHelpPages(ctx).get(pagePath);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.CommandListener#handleEvent(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// Must happen before processApexCommand, which reads only the static field.
		ApexCommand.ctx = ctx;

		// The SQL is lower-cased, trimmed and stripped of whitespace, so "APEX export" and "Ax
		// export" both match. Returning false leaves any other statement unhandled by this
		// listener.
		if (cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("apex")
				|| cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("ax")) {
			return processApexCommand(conn, cmd);
		}

		return false;
	}

	/**
	 * Process the provided ApexCommand command.
	 * 
	 * @param conn - current database connection, may be null
	 * @param cmd - the APEX command to process
	 * @return - always true, the command has been handled
	 */
	private boolean processApexCommand(Connection conn, ISQLCommand cmd) {
		// parse and process
		MutableCommand parsedCommand = null;
		boolean exitWhenDone = false;
		boolean isDebugModeOn = false;
		// Sets the JVM-wide user.dir property to the session's current directory, so the change
		// reaches every thread in the process, not just this command.
		System.setProperty("user.dir", ctx.prependCD(""));
		try {

			Parser parser = new Parser(ApexOptions.getCommandType(), ctx.getEnvironment());
			// Parse errors go straight to the context through the callback. An empty result
			// therefore needs no further message.
			Optional<ParsedCommand> optParsedCommand = parser.parse(cmd.getSql(), (error) -> {
				ctx.write(error + "\n");
			});
			if (optParsedCommand.isEmpty()) {
				return true; /* error message is already written */
			}
			// Wrapping lets later steps replace option values with setOptionValue without changing
			// the parsed command.
			parsedCommand = new MutableCommand(optParsedCommand.get());

			// The flag is read only when the command type defines it; otherwise exitWhenDone stays
			// false.
			if (parsedCommand.hasFlag(ApexOptions.Symbol.EXITWHENDONE)) {
				exitWhenDone = parsedCommand.isFlagSet(ApexOptions.Symbol.EXITWHENDONE);
			}

			if (parsedCommand.hasFlag(ApexOptions.Symbol.DEBUG)) {
				isDebugModeOn = parsedCommand.isFlagSet(ApexOptions.Symbol.DEBUG);
			}

			Id command = parsedCommand.getType().getId();

			// Only VALIDATE and GENERATE may run without a connection. Any other command with a
			// null connection writes NOT_CONNECTED, logs it and returns true.
			if (ApexOptions.Symbol.VALIDATE == command || ApexOptions.Symbol.GENERATE == command) {
				// these commands work without a database connection
			} else if (null == conn) {
				ctx.write(ApexMessages.getString("NOT_CONNECTED"));
				ctx.errorLog(ctx.getSourceRef(), ApexMessages.getString("NOT_CONNECTED"), cmd.getSql());
				return true;
			} else {
				/// connected and not apexvalidate
				try {
					// Works as an installation check: if it throws AppNotInstalledException, the
					// command stops with NOT_INSTALLED and nothing is dispatched.
					ApexUtil.newApexVersion(conn);
				} catch (AppNotInstalledException e) {
					ctx.write(ApexMessages.getString("NOT_INSTALLED") + "\n");
					return true;
				}

			}

			// The exporter is null only when there is no connection. By this point that means
			// VALIDATE or GENERATE, and neither branch below touches apexExport. Creating the
			// exporter can throw, and the catch block below handles that.
			APEXExport apexExport = null == conn ? null : getApexExporter(conn, ctx, parsedCommand);
			APEXLangHandler apexLangHandler = getAPEXLangHandler(conn, ctx, parsedCommand);

			// Dispatches on the parsed command id. Most branches end with a line separator, and an
			// id that matches no branch prints the APEX help page.
			if (ApexOptions.Symbol.LIST == command) {
				apexExport.list();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.LOG == command) {
				// LOG passes the fixed report name "apex.log" to printList, with the live
				// connection.
				String report = "apex.log";
				ApexUtil.printList(conn, ctx, report);
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT == command) {
				apexExport.doCapture();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_FEEDBACK == command) {
				apexExport.exportFeedback();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_WORKSPACE == command) {
				apexExport.exportWorkspace();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_ALL_WORKSPACES == command) {
				apexExport.exportAllWorkspaces();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_STATIC_FILES == command) {
				apexExport.exportStaticFiles();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_APPLICATION == command) {
				apexExport.exportApplication(false);
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_INSTANCE == command) {
				apexExport.exportInstance();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_COMPONENTS == command) {
				apexExport.exportComponents();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.EXPORT_ALL_APPLICATIONS == command) {
				apexExport.exportAllApplications();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.VERSION == command) {
				// VERSION prints a single line with writeln and adds no extra separator.
				ctx.writeln(ApexMessages.format("VERSION_MSG", ApexUtil._version));
			} else if (ApexOptions.Symbol.VALIDATE == command) {
				apexLangHandler.Validate();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.IMPORT == command) {
				apexLangHandler.Import();
				ctx.write(System.lineSeparator());
			} else if (ApexOptions.Symbol.GENERATE == command) {
				apexLangHandler.Generate();
				ctx.write(System.lineSeparator());
			} else {
				// Falls back to an empty string if no "APEX" help page exists.
				ctx.write(getHelp(ctx, "APEX").orElse("") + "\n");
			}
			// Exit is requested only after the command's output has been written.
			if (exitWhenDone) {
				requestSqlclExit();
			}
		} catch (SQLException | IOException | InvalidParameterException | InvalidApexExportException
				| AppNotInstalledException | ApexQueryException | OutputBufferNotInitialized e) {
			// Only the listed checked exceptions are caught here, and runtime exceptions pass on
			// to the caller. In debug mode the parsed values are dumped first, but only if parsing
			// succeeded.
			if (isDebugModeOn && parsedCommand != null) {
				ctx.write(parsedCommand.getFormattedValues());
			}
			ctx.writeln(e.getMessage());
			// Lets the session's WHENEVER settings react to the failure.
			ScriptUtils.doWhenever(ctx, cmd, conn, true);

			if (exitWhenDone) {
				requestSqlclExit();
			}
		}

		// Every path that returns normally reports the statement as handled, even after a parse or
		// connection error.
		return true;

	}

	public boolean isSqlPlus() {
		return false;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.extension.SQLCLService#getDescription()
	 */
	public String getDescription() {
		return ApexMessages.getString("EXT_DESC");
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.extension.SQLCLService#needsConnection()
	 */
	public boolean needsConnection() {
		return true;
	}

	private HelpPages createHelpPages(ScriptRunnerContext ctx) {

		// Topics are sorted alphabetically, and colour codes are used only when running on the
		// command line. Pages are built from the same command Type the parser uses.
		return new HelpPagesBuilder(ctx.getEnvironment())
				.alphaSort().enableColorCode(ctx.isCommandLine())
				.addHelpContainerFor(this)
				.addPages(
						new CommandPageAssemblers(ApexOptions.getCommandType()))
				.build();
	}
}

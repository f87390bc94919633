/*
 * Adds an "apex" command to the script runner. handleEvent acts only when the lowered,
 * whitespace-free text starts with "apex". It parses the arguments into the "apex.parms" parameter
 * set, then prints help. Otherwise, once a connection exists and APEX is found, it hands the
 * subcommand to ApexUtil listings or to an APEXExport built for that connection. getHelp builds
 * its text on a fresh context, apart from the session. Failures from parsing or exporting become a
 * chain of messages written to the output.
 */
package oracle.dbtools.extension.apex.command;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

public class ApexCommand extends CommandListener
		implements IHelp, SQLCLService, Connected, ICommandSyntax {
	/**
	 * Assigned on every handleEvent call, including calls for other commands, and shared by all
	 * instances, so it holds the context of the most recent event.
	 */
	public static ScriptRunnerContext ctx;
	/**
	 * Rebuilt by both getHelp and handleEvent and read only within the call that built it.
	 */
	private CommandHelp help;


	/**
	 * Returns the message string of this Exception Stack.
	 *
	 * @param Exception e
	 * 	            whose message will be displayed
	 * @return string containing e's message
	 */
	public static String exceptionToString(Exception e) {
		// Walks the cause chain and writes each message on its own "\r\n"-ended line; a wrapper
		// "A" caused by "B" gives "A\r\nB\r\n", and a null message prints as "null".
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw);
		pw.print(e.getMessage() + "\r\n");
		while (e.getCause() != null) {
			e = (Exception)e.getCause();
			pw.print(e.getMessage() + "\r\n");
		}
		pw.flush();
		String eStr = sw.toString();
		return eStr;
	}

	/**
	 * Gives each command a new exporter wired to the context, the connection, the output stream
	 * and the working directory.
	 */
	private static APEXExport getApexExporter(Connection conn, ScriptRunnerContext ctx)
			throws InvalidParameterException, AppNotInstalledException {
		APEXExport   apexExport = new APEXExport();
		apexExport.setCtx(ctx);
		apexExport.setConnection(conn);
		// prependCD with an empty name yields the directory set by the CD command, the same value
		// handleEvent copies into user.dir.
		apexExport.setCWD(ctx.prependCD(""));
		apexExport.setOutStream(ctx.getOutputStream());
		return apexExport;
	}

	/**
	 * Left empty, as is endEvent; all of the command's work happens in handleEvent.
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
	}

	@Override
	public String getCommand() {
		return "apex";
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return getClass();
	}

	@Override
	public String getCommandLongName() {
		return "apex";
	}
	
	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		// The parameter model comes from ApexOptions, the same options class the parser and help
		// are built from.
		return ApexOptions.commandModel;
	}

	@Override
	public String getCommandShortName() {
		// Only the "apex" prefix is tested in handleEvent.
		return "ax";
	}

	@Override
	public String getExtensionDescription() {
		return ApexMessages.getString("EXT_DESC");
	}

	@Override
	public String getExtensionName() {
		return "apex";
	}

	@Override
	public String getExtensionVersion() {
		return ApexMessages
				.getString("SQLclVersion.VERSION");
	}

	@Override
	public String getHelp() {
		try {
			// create general command help information
			help = new CommandHelp(new ScriptRunnerContext(),
									ApexOptions.class);
			// create report help to get available commands
			ScriptRunnerContext theCtx = new ScriptRunnerContext();
			// Parses the fixed text "apex help" into the same fresh context this help object uses,
			// so no session parameters are read or changed.
			help = new CommandHelp(theCtx,
					ApexOptions.class);
			CommandParser.loadParams("apex.parms",
					"apex help", theCtx,
					ApexOptions.class);
			return help.getCommandHelp();
		} catch (CommandHelpClassException | CommandOptionsClassException
				| InvalidCommandException | ParameterFailedValidationException
				| MissingRequiredParameterException
				| ConnectionNotValidException
				| ExtraParameterException e) {
			// Any parse or help failure returns the HELP_ERROR message instead of throwing.
			return ApexMessages.getString("HELP_ERROR");
		}
	}

	/**
	 * Handle the 'apex' command. Valid events to treat as commands
	 *
	 * @param Connection
	 *            conn - jdbc connection parsed in
	 * @param ScriptRunnerContext
	 *            ctx - context
	 * @param ISQLCommand
	 *            cmd - the command wrapper object
	 * @return true if the extension handled the command, false otherwise
	 */
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		ApexCommand.ctx = ctx;
		// User enters a command which begins with "apex ".
		// The following if statement keys off this.
		if (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("apex")) {
			return false;
		}
		// Note: current work directory is set by the CD command,
		// not the JVM. Change JVM to match the current work directory.
		// This allows APEX export to export to the directory specified
		// by the CD command.
		System.setProperty("user.dir", ctx.prependCD(""));
		String report = null;
		try {
			help = new CommandHelp(ctx, ApexOptions.class);
			// Fills the "apex.parms" set from the raw command text; the two reads below depend on
			// this parse having run first.
			CommandParser.loadParams("apex.parms",
					cmd.getSql(), ctx, ApexOptions.class,
					true, true);
			String _command = ctx.getParameterInstance()
					.getParameterAsString("apex.parms",
							CommandParserConstants.COMMAND);
			boolean _help = ctx.getParameterInstance()
					.getParameterAsBoolean("apex.parms",
							CommandParserConstants.HELP);
			// Help is handled before the connection check, so it works without a connection.
			if (_help) {
				ctx.write(help.getCommandHelp());
				return true;
			}

			// Returning true still marks the command as handled after the message is shown and
			// logged.
			if (conn == null) {
				ctx.write(ApexMessages.getString("ApexCmd.7"));
				ctx.errorLog(ctx.getSourceRef(),
						ApexMessages.getString("ApexCmd.7"),
						cmd.getSql());
				return true;
			}

			// determines what version of APEX is installed
			try {
				// The "version" case below prints ApexUtil._version, which is reached only after
				// this check has passed.
				ApexUtil.newApexVersion(conn);
			} catch (AppNotInstalledException e) {
				ctx.write(ApexMessages.getString("NOT_INSTALLED") + "\n");
				return true;
			}
			
			// The exporter is built before the switch, so list, log and version build one too,
			// even though they never use it.
			APEXExport apexExport = getApexExporter(conn, ctx);

			switch (_command) {
			case "list":
				report = "apex.list";
				ApexUtil.printList(conn, ctx, report);
				ctx.write(System.lineSeparator());
				break;
			case "log":
				report = "apex.log";
				ApexUtil.printList(conn, ctx, report);
				ctx.write(System.lineSeparator());
				break;
			case "export":
				apexExport.doCapture();
				ctx.write(System.lineSeparator());
				break;
			case "export-feedback": 
				apexExport.ExportFeedback();
				ctx.write(System.lineSeparator());
				break;
			case "export-workspace":
				apexExport.ExportWorkspace();
				ctx.write(System.lineSeparator());
				break;
			case "export-all-workspaces":
				apexExport.ExportAllWorkspaces();
				ctx.write(System.lineSeparator());
				break;
			case "export-static-files":
				apexExport.ExportStaticFiles();
				ctx.write(System.lineSeparator());
				break;
			// "export-application" and "export-all-applications" both call ExportAllApplications,
			// so they behave the same.
			case "export-application":
				apexExport.ExportAllApplications();
				ctx.write(System.lineSeparator());
				break;
			case "export-instance":
				apexExport.ExportInstance();
				ctx.write(System.lineSeparator());
				break;
			case "export-components":
				apexExport.ExportComponents();
				ctx.write(System.lineSeparator());
				break;
			case "export-all-applications":
				apexExport.ExportAllApplications();
				ctx.write(System.lineSeparator());
				break;
			case "version":
				ctx.write("APEX Version " + ApexUtil._version + " is installed."
						+ System.lineSeparator());
				break;

			// An unknown subcommand stores the help text in report and writes it to the
			// user.
			default:
				report = help.getCommandHelp();
				ctx.write(report);
				break;
			}
			// After the prefix check, every path returns true, including the error paths, so the
			// runner never treats an apex command as unhandled.
			return true;
		} catch (ParameterFailedValidationException 
				| CommandOptionsClassException | InvalidCommandException
				| CommandHelpClassException | MissingRequiredParameterException
				| ConnectionNotValidException | ExtraParameterException
				| SQLException | IOException
				| InvalidParameterException
				| InvalidApexExportException
				| AppNotInstalledException
				| OutputBufferNotInitialized e) {
			// Only the message chain is shown, with no stack trace; with the debug parameter set,
			// the parsed parameters are also printed as a table.
			ctx.write(exceptionToString(e));
			if (ctx.getParameterInstance().getParameterAsBoolean(
								"apex.parms", "debug")) {
				ctx.getParameterInstance()
						.printParametersAsTable("apex.parms");
			}
			return true;
		}
	}

	@Override
	public boolean isSqlPlus() {
		// Tells the runner this is not a SQL*Plus command.
		return false;
	}

	@Override
	public boolean needsConnection() {
		// Declares that a connection is required, while handleEvent still checks for a null
		// connection itself.
		return true;
	}

}

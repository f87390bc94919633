/*
 * Handles the DataPump (or dp) command in SQLcl: it parses the command text, merges saved SET
 * DATAPUMP settings with the command-line options, and runs an export or an import. handleEvent
 * checks the prefix and the connection, parses the text, gets the merged arguments from getOptions
 * and wraps them in a DataPumpModel marked as export or import. process then passes that model
 * through a preprocessor check, support handling, SQL generation, an optional cloud copy and
 * execution, flushing the tool log after each stage. Help text comes from pages built for the
 * command type in DataPumpOptions.
 */
package oracle.dbtools.extension.datapump.commands;

import java.io.PrintWriter;
import java.io.StringWriter;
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
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.raptor.utils.ToolLoggerResources;
import oracle.dbtools.util.Logger;

public class DataPumpCommand extends CommandListener
		implements IHelp, SQLCLService, Connected, ICommandSyntax {

	/**
	 * Resource bundle name passed to the help builder when it adds this command's help container.
	 */
	private final static String HELP_BUNDLE = "Help";
	private static final String NL = "\n";

	/**
	 * Both listener hooks do nothing, so all the work happens in handleEvent.
	 */
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public String getCommand() {
		return "DataPump";
	}

	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return getClass();
	}

	@Override
	public String getCommandLongName() {
		return "DataPump";
	}

	/**
	 * Options are not described here; parsing uses the command type from DataPumpOptions instead.
	 */
	@Override
	public Map<String, Map<String, StandardParameter>> getCommandModel() {
		return null;
	}

	@Override
	public String getCommandShortName() {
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

	/**
	 * Help pages are rebuilt on every call, and the requested path is looked up in them, giving an
	 * empty Optional when no page matches.
	 */
	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		return createHelpPages(ctx, DataPumpOptions.getCommandType()).get(pagePath);
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		// The match is a prefix test on the lowered, trimmed text. Once it matches, every path
		// returns true, error paths included, so the command counts as handled.
		if (cmd.getLoweredTrimmedSQL().startsWith(getCommand().toLowerCase())
				|| cmd.getLoweredTrimmedSQL().startsWith(getCommandShortName())) {

			// Without a connection nothing is parsed; only the connection error is shown.
			if (conn == null) {
				showConnectionRequired(ctx);
				return true;
			}

			// strip continuation characters unless already done
			if (cmd.getProperty("STRIPPED_CONTINUATION") == null) {
				cmd.setSql(ScriptUtils.checkforContinuationChars(cmd.getSql()));
			}

			Parser parser = new Parser(DataPumpOptions.getCommandType(), ctx.getEnvironment());

			// Parse errors are written to the context, and an empty result ends handling.
			Optional<ParsedCommand> optParsedCommand = parser.parse(cmd.getSql(), error -> ctx.writeln(error));

			if (!optParsedCommand.isPresent())
				return true;

			ParsedCommand parsedCommand = optParsedCommand.get();

			// merge the SET DATAPUMP settings with the command line options
			DataPumpArguments args = getOptions(ctx, cmd, parsedCommand);
			// A null result means the option error has already been reported by getOptions.
			if (args == null) {
				return true;
			}

			DataPumpModel model = new DataPumpModel(conn, ctx, cmd, args);
			// Now switch on subcommand: EXPORT or IMPORT
			String subCommand = parsedCommand
					.getType()
					.getName()
					.toLowerCase();

			// The parsed type name picks the operation, and its flag is set on the model before
			// process reads it. Any other name prints the top-level help page, looked up under the
			// upper-cased extension name.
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
				getHelp(ctx, this.getExtensionName().toUpperCase()).ifPresent(h -> ctx.write(h));
			}

			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public boolean needsConnection() {
		return true;
	}

	/**
	 * The order of steps sets precedence. SET DATAPUMP values come first, then non-null
	 * command-line options overwrite them, then fixed values, then defaults for keys still
	 * missing. For example, if SET gave includerows false and the command line omits it, it stays
	 * false; if neither gives it, it becomes true.
	 */
	private DataPumpArguments getOptions(ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {

		DataPumpArguments args = new DataPumpArguments(ctx);

		// get the parms set by SET DATAPUMP.
		ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();

		try {
			// Set the defaults if not already done
			if (!ctx.getParameterInstance().parametersContains("setdatapump.parms")) {
				CommandParser.loadParams("setdatapump.parms", "set datapump -default false", ctx,
						SetDataPumpOptions.class);
				if (parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
					ctx.write("Defaults Set");
					// Print out the parameters using a row
					ctx.getParameterInstance().printParametersAsRow("setdatapump.parms");
				}

			}

			// Copies every stored SET DATAPUMP entry into the arguments as the base layer.
			parameters.getParameters("setdatapump.parms").forEach((key, value) -> args.put(key, value));

			// Incorporate the command line args atop any defaults or SET settings
			for (Map.Entry<String, Object> entry : parsedCommand.getOptions().entrySet()) {
				// Options left null are skipped so they do not wipe out a SET value. Keys are
				// lower-cased to match the stored setting names.
				if (entry.getValue() != null) {
					args.put(entry.getKey().toLowerCase(), entry.getValue());
				}
			}

			// Copies whatever "command" holds after the merge.
			args.put("basecommand", args.get("command"));

			// we generate schema export.
			args.put("jobmode", "SCHEMA");
			// jobmode and keepmaster are written after the merge, so any user value for them is
			// overwritten.
			args.put("keepmaster", "true");

			// Default to true when not given.
			if (!args.contains("columnencryption"))
				args.put("columnencryption", "true");
			if (!args.contains("includemetadata"))
				args.put("includemetadata", "true");
			if (!args.contains("includerows"))
				args.put("includerows", "true");
			if (!args.contains("reusefile"))
				args.put("reusefile", "true");
			if (!args.contains("tablecompression"))
				args.put("tablecompression", "true");
			if (!args.contains("wait"))
				args.put("wait", "true");

		} catch (CommandOptionsClassException | InvalidCommandException | ParameterFailedValidationException
				| MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException e) {

			// The parser errors above come from loading the defaults. In debug mode the full stack
			// trace is shown; otherwise the message, a failure notice and the current settings
			// table are shown. The null return tells handleEvent to stop.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// In debug mode show the stack trace, otherwise the message and the current settings.

			if (parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
				e.printStackTrace(pw);
				ctx.write(sw.toString());
			} else {
				ctx.write(e.getLocalizedMessage() + NL);
				ctx.write(Messages.getString("FAILED_REQUEST"));
				parameters.printParametersAsTable("setdatapump.parms");
			}
			return null;

		}

		// the operation: EXPORT or IMPORT
		String subCommand = parsedCommand
				.getType()
				.getName()
				.toUpperCase();

		// The operation is stored in upper case, while handleEvent switches on the lower-cased
		// name.
		args.put("operation", subCommand);

		return args;

	}

	/**
	 * Each stage is followed by a log flush. A false result returns at once, which also skips the
	 * end-of-tool message and the timing line. A failed check or an unsupported case simply ends
	 * the chain and still reaches them.
	 */
	private void process(DataPumpModel model) {

		long start = System.currentTimeMillis();
		try {

			if (model.isVerbose() || model.isDebug()) {
				model.getToolLogger().logToolStart(DataPumpResources.getString("DP"));
			}

			if (model.getConn() != null) {

				if (model.isDebug()) {
					model.getToolLogger().log("debug on");
				}

				if (model.getConn() != null) {

					DataPumpPreprocessor preprocessor = new DataPumpPreprocessor(model);
					if (preprocessor.check()) {
						if (!model.ToolLoggerFlushLog())
							return;

						if (preprocessor.handleSupport()) {

							if (!model.ToolLoggerFlushLog())
								return;

							DataPumpGenerator generator = new DataPumpGenerator(model);
							generator.genSQL();

							if (!model.ToolLoggerFlushLog())
								return;

							// execute the script
							if (model.isNoExec()) {
								( model.getCtx() )
										.write(
												DataPumpResources.getString("NO_EXEC") + NL);
							} else {

								// For an import, files are copied from the cloud bucket before the
								// executor runs.
								if (model.isImport() && model.isArgTrue("copycloud")) {
									// copy from the cloud bucket
									DataPumpTransfer transfer = new DataPumpTransfer(model);
									transfer.transferFromCloud();

									if (!model.ToolLoggerFlushLog())
										return;
								}

								DataPumpExecutor executor = new DataPumpExecutor(model);
								boolean isExec = executor.execSql();
								if (!model.ToolLoggerFlushLog())
									return;

								// The export copy to the cloud runs only when execSql returned
								// true.
								if (isExec & model.isExport() && model.isArgTrue("copycloud")) {
									// copy to the cloud bucket
									DataPumpTransfer transfer = new DataPumpTransfer(model);
									transfer.transferToCloud();

									if (!model.ToolLoggerFlushLog())
										return;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

			// For ProcessFailedException only the wrapped exception's message is logged. Any other
			// exception is logged in full and also sent to the warning logger. In both cases the
			// method goes on to the end steps.
			if (e instanceof ProcessFailedException) {
				Exception e1 = ( (ProcessFailedException) e ).getOriginalException();
				model.getToolLogger().logError(e1.getLocalizedMessage());
			} else {
				model.getToolLogger().logException(e);
				Logger.warn(getClass(), e);
			}

		}

		if (model.isVerbose() || model.isDebug()) {
			model.getToolLogger().logToolEnd();
		}

		// The elapsed time is measured from the start of process, and is logged only when timing
		// is on in the context.
		if (model.getCtx().getTiming()) {
			// log the total elapsed time
			model.getToolLogger().log(
					ToolLoggerResources.format("TIMINGELAPSEDTOTAL", new Object[] { ToolLogger.getElapsedTime(start) }) + NL);
		}

		// Final flush, so that the end and timing lines are written out.
		model.ToolLoggerFlushLog();

	}

	/**
	 * The pages are colour-coded only on the command line and sorted alphabetically. Their text
	 * comes from the Help bundle, and they are assembled for the given command type with an empty
	 * array of further types.
	 */
	private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
		HelpPages helpPages =
				new HelpPagesBuilder(ctx.getEnvironment()).enableColorCode(ctx.isCommandLine()).alphaSort()
						.addHelpContainerFor(this, HELP_BUNDLE).addPages(new CommandPageAssemblers(type, new Type[0]))
						.build();

		return helpPages;
	}

	/**
	 * Uses a separate logger on the context's output stream because no model exists yet. Flushing
	 * is skipped if the context was interrupted.
	 */
	private void showConnectionRequired(ScriptRunnerContext ctx) {
		ToolLogger tLogger = new ToolLogger(ctx.getOutputStream());
		tLogger.logError(DataPumpResources.format("DPCMPD_CONN", getExtensionName().toLowerCase()));
		if (!ctx.isInterrupted()) {
			tLogger.flushLog();
		}
	}

}

/*
 * Registers a script-runner command, "migrateadvisor" or "ma", that claims matching input and
 * requires a connection. It parses the input into options and stores them as
 * "migrateadvisor.parms" parameters in the context. It then builds a CpatModel and runs the chosen
 * subcommand through a preprocess, execute, post-process and optional HTML report pipeline.
 * handleEvent must create _model before process uses it. One listener object keeps _model and its
 * start time across calls.
 */
package oracle.dbtools.commands;

import java.sql.Connection;
import java.util.Optional;

import oracle.dbtools.CpatResources;
import oracle.dbtools.common.CpatArguments;
import oracle.dbtools.common.CpatModel;
import oracle.dbtools.common.CpatOptionValues;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.exceptions.ProcessFailedException;
import oracle.dbtools.executors.CpatExecutor;
import oracle.dbtools.executors.CpatPostProcessor;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.generators.CpatPreprocessor;
import oracle.dbtools.generators.HtmlReportGenerator;
import oracle.dbtools.migrateadvisor.help.Messages;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpBundleBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.raptor.utils.ToolLoggerResources;
import oracle.dbtools.util.Logger;

public class MigrateAdvisorCommand extends CommandListener
implements IHelp, SQLCLService, Connected
{
	/**
	 * Full command word; it is also returned as the extension name.
	 */
	private static final String MIGRATEADVISOR = "migrateadvisor";

	/**
	 * Short alias, accepted only as the whole first word of the input.
	 */
	private static final String MA = "ma";

	/**
	 * Bundle base name for command help. createHelpPages combines it with the migrateadvisor
	 * Messages bundle.
	 */
	private static final String COMMAND_HELP_PATH = "oracle.dbtools.migrateadvisor.help.Help";

	/**
	 * Replaced on each successfully parsed command. process reads it without a null check, so
	 * process may only run after the assignment in handleEvent.
	 */
	private CpatModel _model;

	/**
	 * Set once, when the listener object is constructed. The elapsed-time line in process measures
	 * from this instant.
	 */
	final long start = System.currentTimeMillis();

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd)
	{
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd)
	{
	}

	@Override
	public String getCommand()
	{
		return MIGRATEADVISOR;
	}

	/**
	 * Returns the runtime class, so a subclass reports itself rather than this class.
	 */
	@Override
    public Class<? extends CommandListener> getCommandListener() {
        return getClass();
    }

	@Override
	public String getExtensionDescription()
	{
		return Messages.getString("EXT_DESC");
	}

	@Override
	public String getExtensionName()
	{
		return MIGRATEADVISOR;
	}

	@Override
	public String getExtensionVersion()
	{
		return Messages.getString("SQLclVersion.VERSION");
	}

	/**
	 * Builds the help pages again on every call from the same Type the parser uses, then looks up
	 * the requested page path.
	 */
	@Override
	public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        return createHelpPages(ctx, MigrateAdvisorOptions.typeCommand()).get(pagePath);
    }

	/**
	 * The same command Type is handed to the Parser in handleEvent, so the help text and the
	 * parsing rules stay in step.
	 */
	@Override
    public Type getParserType()
    {
        return MigrateAdvisorOptions.typeCommand();
    }

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd)
	{
		/**
		 * strip continuation characters unless that has already been done
		 */
		if (cmd.getProperty("STRIPPED_CONTINUATION") == null)
		{
			// The stripped text replaces the command's SQL, so the prefix test and the parser
			// below both see it without continuation characters.
			cmd.setSql(ScriptUtils.checkforContinuationChars(cmd.getSql()));
		}

		ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();

		// The "ma" alias is claimed only when it is the whole first word of the input.
		// Returning false lets other listeners handle the command.
		if (!cmd.getLoweredTrimmedSQL().startsWith(MIGRATEADVISOR)
				&& !cmd.getLoweredTrimmedSQL().split("\\s+", 2)[0].equals(MA))
		{
			// For "MA advise" the lowered first word is "ma", so the command is handled. For "mad
			// advise" neither test holds and control reaches this return.
			return false;
		}

		// show the command parameters when debug is on
		// debug is set by no option: an unset parameter is off
		if (Boolean.TRUE.equals(parameters.getParameterAsBoolean("migrateadvisor.parms", "debug")))
		{
			// This reads the parameter set before this input is parsed and reset further down.
			// What gets printed and the debug flag checked here are therefore the values stored by
			// the previous successful parse.
			ctx.getParameterInstance()
					.printParametersAsRow("migrateadvisor.parms");
		}

		if (conn == null)
		{
			// Returning true after the message marks the input as handled, so no other listener is
			// tried.
			ctx.write(CpatResources.getString("CPCMPD_CONN"));
			ctx.errorLog(ctx.getSourceRef(), Messages.getString("ApexCmd.7"),
					cmd.getSql());
			return true;
		}

		// Parse errors go to the context output one per line. A failed parse yields an empty
		// Optional, and the method still returns true without running anything.
		Parser parser = new Parser(MigrateAdvisorOptions.typeCommand(),
				ctx.getEnvironment());
		Optional<ParsedCommand> parsedCommand = parser.parse(cmd.getSql(),
				error -> {
					ctx.write(error + "\n");
				});

		boolean correctlyParsed = parsedCommand.isPresent();

		if (correctlyParsed)
		{
			// The reset runs first so that values from an earlier run cannot survive. Each option
			// of the parsed type is then stored under its lower-cased name, or for example "debug"
			// for an option named DEBUG.
			ctx.getParameterInstance().resetParameters("migrateadvisor.parms");
			for (Option<?> option : parsedCommand.get().getType().getOptions())
			{
				ctx.getParameterInstance().putParameter("migrateadvisor.parms",
						option.getName().toLowerCase(),
						parsedCommand.get().getOptionValue(option.getId()));
			}
		}
		// at this point the parameters for the command are known and the
		// actual command is run

		if (correctlyParsed)
		{
			// Built after the parameters are stored, from the same context and the same parsed
			// command.
			CpatArguments args = new CpatArguments(ctx);
			CpatOptionValues optionValues = new CpatOptionValues(
					parsedCommand.get());
			_model = new CpatModel(conn, ctx, cmd, args, optionValues);
			_model.getToolLogger().flushLog();
		}

		if (correctlyParsed)
		{
			// The subcommand's id name, lower-cased, picks the mode flag set on the model. A name
			// other than the three cases sets no flag and runs nothing.
			String type = parsedCommand.get().getType().getId().getName()
					.toLowerCase();
			switch (type)
			{
			case "advise":
				_model.isAdvise(true);
				process(ctx);
				break;
			case "properties":
				_model.isProperties(true);
				process(ctx);
				break;
			case "version":
				_model.isInfo(true);
				process(ctx);
				break;
			}
		}

		return true;
	}

	private HelpPages createHelpPages(ScriptRunnerContext ctx, Type type)
    {
		// The line size is read from the script.runner.setlinesize property. Integer.parseInt
		// throws NumberFormatException if the value's text is not a decimal integer.
		int lineSize = Integer.parseInt(ctx.getProperty("script.runner.setlinesize").toString());
        return new HelpPagesBuilder(ctx.getEnvironment())
            .lineSize(lineSize)
            .addHelpContainer(new HelpBundleBuilder(COMMAND_HELP_PATH).build())
            .addHelpContainer(new HelpBundleBuilder("oracle.dbtools.migrateadvisor.help.Messages").build())
            .addPages(new CommandPageAssemblers(type))
            .build();
    }

	/**
	 * Runs the pipeline in a fixed order. The preprocessor check gates the executor, the
	 * post-processor and the report. Any Exception is logged rather than thrown, and the closing
	 * log, timing and flush steps run whatever the outcome.
	 */
	private void process(ScriptRunnerContext ctx)
	{

		try
		{
			if (_model.isVerbose() || _model.isDebug())
			{
				_model.getToolLogger().logToolStart(CpatResources.getString("CP"));
			}

			if (_model.isDebug())
			{
				_model.getToolLogger().log("debug on");
			}

			if (_model.getConn() != null)
			{
				DBUtil.getConnectionResolver().getConnectionName(_model.getConn());

				CpatPreprocessor preprocessor = new CpatPreprocessor(_model);

				// A false check skips execution, post-processing and the report. The closing steps
				// after the try still run.
				if (preprocessor.check())
				{
					// Flushing here writes the preprocessing messages before the executor adds its
					// output.
					_model.getToolLogger().flushLog();

					CpatExecutor executor = new CpatExecutor(_model);
					executor.exec();

					CpatPostProcessor post = new CpatPostProcessor(
							_model);
					post.run();
					_model.getToolLogger().flushLog();

					// write the HTML report if one was requested
					if (_model.isDoHtml())
					{
						HtmlReportGenerator gen = new HtmlReportGenerator(_model);
						// The report goes to the directory the model holds.
						gen.writeReport(_model.getHtmlReportDir());
					}
				}
			}
			else
			{
				_model.getToolLogger().logError(CpatResources.getString("CPCMPD_CONN"));
			}
		}
		catch (Exception e)
		{
			if (e instanceof ProcessFailedException)
			{
				// Only the message of the wrapped original exception is logged, not the message of
				// the wrapper.
				Exception e1 = ((ProcessFailedException) e)
						.getOriginalException();
				_model.getToolLogger().logError(e1.getLocalizedMessage());
			}
			else
			{
				_model.getToolLogger().logException(e);
				// Other exceptions are logged to the tool log and also warned through the shared
				// Logger, with the exception attached.
				Logger.warn(getClass(), e);
			}
		}

		// Same condition as logToolStart above, so the start and end markers appear together.
		if (_model.isVerbose() || _model.isDebug())
		{
			_model.getToolLogger().logToolEnd();
		}

		// The elapsed time is measured from the listener's construction, not from the start of
		// this call.
		if (ctx.getTiming())
			_model.getToolLogger()
					.log(ToolLoggerResources.format("TIMINGELAPSEDTOTAL",
							ToolLogger.getElapsedTime(start)));
		// The final flush writes out everything logged in this run, including errors caught above.
		_model.getToolLogger().flushLog();

	}

	@Override
	public boolean isSqlPlus()
	{
		// Reports that this command is not a SQL*Plus command.
		return false;
	}

	@Override
	public boolean needsConnection()
	{
		// The script runner is told this command requires a connection; handleEvent also writes a
		// message and stops when the connection is null.
		return true;
	}

	

}

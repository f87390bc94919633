/*
 * Turns the optional log-level option into a java.util.logging level and applies it through
 * LogManager, in a single step. The option is matched case-insensitively against a fixed table. If
 * the option is absent, nothing changes and the step still reports success.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.utils.LogManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigureLogWorkflow extends Workflow {

	/**
	 * The keys are upper case because the input is upper-cased before lookup. INFO maps to FINE
	 * and TRACE maps to FINEST, and no other names are accepted.
	 */
	private Map<String, Level> logLevels = Map.of("INFO", Level.FINE, "TRACE", Level.FINEST);

	private ParsedCommand command;

	/**
	 * Constructor
	 * 
	 * @param command
	 * @param conn
	 * @param ctx
	 */
	public ConfigureLogWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.CONFIGURE_LOG, conn, ctx);
		this.command = command;
		List<Step> steps = new ArrayList<Workflow.Step>();
		steps.add(new SetLoggingLevel());
		super.setSteps(steps);
	}

	/**
	 * Sets the logging level
	 * 
	 */
	private class SetLoggingLevel implements Step {
		/**
		 * Sets the logging level.
		 * 
		 * @return Result
		 */
		@Override
		public Result run() {
			WorkflowLogger logger = getWorkflowLogger();
			String level = (String) command.getOptionValue(RCVOptions.Options.LOG_LEVEL);
			if (level != null) {
				// This logs the raw value as the user typed it, before it is upper-cased.
				logger.getLogger().log(Level.FINE, "Level: {0}", level);
				// Upper-casing first lets "trace" or "Trace" match the TRACE key.
				level = level.toUpperCase();
				// An unlisted name such as "DEBUG" ends the step as FAILED, and the current level
				// is left unchanged.
				if (!logLevels.containsKey(level))
				{
					logger.log(Level.SEVERE, "Incorrect log level: " + level);
					return new Result(Status.FAILED);
				}
				LogManager.setLogLevel(logLevels.get(level));
				logger.log(Level.INFO, "Set log level to: " + level);
			}
			return new Result(Status.SUCCESS);
		}
	}

}

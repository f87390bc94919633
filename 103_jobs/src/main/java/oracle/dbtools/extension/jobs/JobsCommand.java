/*
 * Defines the JOBS command (abbreviation "JB") and its CANCEL, LOGS and DELETE subcommands, and
 * routes each parsed form to a matching JobsProcessor method. createType builds a single ID option
 * and a single TASKNAME option and attaches them to the root and to every subcommand. beginEvent
 * calls JobsProcessor.init with the context before events are handled, and handleEvent dispatches
 * on the parsed type id.
 */
package oracle.dbtools.extension.jobs;

import java.sql.Connection;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Lists, cancels and deletes background jobs and shows or deletes their logs.
 */
public class JobsCommand extends ParsedCommandListener implements SQLCLService {
	/** Supported symbols */
	public enum Symbol implements Id {
		/**
		 * JOBS, CANCEL, LOGS, DELETE and DELETE_LOGS are type ids, ID and TASKNAME are options,
		 * and ALL and FINISHED are flags. START and WAIT4 are not used in createType here.
		 */
		JOBS
		, ID
		, TASKNAME
		, START
		, WAIT4
		, CANCEL
		, LOGS
		, DELETE
		, DELETE_LOGS
		, ALL
		, FINISHED
	}
	
	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return getClass();
	}
	
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		Id command = parsedCommand.getType().getId();
		if (command == Symbol.JOBS) {
			// The Integer cast matches the dataType declared for the ID option. TASKNAME is read
			// as a String.
			JobsProcessor.list(ctx, (Integer)parsedCommand.getOptionValue(Symbol.ID),
				(String)parsedCommand.getOptionValue(Symbol.TASKNAME));
		} else if (command == Symbol.CANCEL) {
			JobsProcessor.cancel(ctx, (Integer)parsedCommand.getOptionValue(Symbol.ID),
				(String)parsedCommand.getOptionValue(Symbol.TASKNAME));
		} else if (command == Symbol.DELETE) {
			// ALL and FINISHED are declared only under the DELETE type, so only this branch reads
			// the flags.
			JobsProcessor.delete(ctx, (Integer)parsedCommand.getOptionValue(Symbol.ID),
				(String)parsedCommand.getOptionValue(Symbol.TASKNAME),
				parsedCommand.isFlagSet(Symbol.ALL),
				parsedCommand.isFlagSet(Symbol.FINISHED));
		} else if (command == Symbol.LOGS) {
			JobsProcessor.showLogs(ctx, (Integer)parsedCommand.getOptionValue(Symbol.ID),
				(String)parsedCommand.getOptionValue(Symbol.TASKNAME));
		} else if (command == Symbol.DELETE_LOGS) {
			// DELETE_LOGS has no options attached, so only the context is passed.
			JobsProcessor.deleteLogs(ctx);
		}
		// This returns true for every id, including ones matched by no branch.
		return true;
	}

	@Override
	protected Type createType() {
		// Because these option objects are shared across all levels, "I" and "TN" mean the same
		// thing under JOBS, CANCEL, LOGS and DELETE.
		Option<Integer> id = Factory.option(Symbol.ID).abbrevs("I").dataType(Integer.class).build();
		Option<String> taskname = Factory.option(Symbol.TASKNAME).abbrevs("TN").build();
		
		Type cancel = Factory.type(Symbol.CANCEL)
			.abbrevs("C")
			.add(id).add(taskname)
			.build();
		// DELETE_LOGS nests under LOGS and is spelled "DELETE", so the input reads "LOGS DELETE".
		// Its own id lets handleEvent tell it apart from the top-level DELETE type, even though
		// both use the abbreviation "D".
		Type logs = Factory.type(Symbol.LOGS)
				.abbrevs("L")
				.add(id).add(taskname)
				.add(Factory.type(Symbol.DELETE_LOGS)
						.name("DELETE")
						.abbrevs("D")
						.build())
				.build();
		Type delete = Factory.type(Symbol.DELETE)
				.abbrevs("D")
				.add(id).add(taskname)
				.add(Factory.option(Symbol.ALL).abbrevs("A").flag().build())
				.add(Factory.option(Symbol.FINISHED).abbrevs("F").flag().build())
				.build();
		// This is the root type. The subcommands are added after the options, and each subcommand
		// is a distinct type id.
		return Factory.type(Symbol.JOBS)
				.abbrevs("JB")
				.add(id).add(taskname)
				.add(cancel)
				.add(logs)
				.add(delete)
				.build();
	}
	
	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// This initialises the shared processor state from the context at the start of each event.
		JobsProcessor.init(ctx);
	}
	
	@Override
	public String getExtensionVersion() {
		return JobsMessages.getString(JobsMessages.SQLclVersion_VERSION);
	}

	@Override
	public String getExtensionName() {
		return "Jobs command";
	}

	@Override
	public String getExtensionDescription() {
		return "Jobs command";
	}
}

/*
 * Adds the WAIT4 command (short form W4), which takes task names and an optional delay and hands
 * them to JobsProcessor.wait4. That call sleeps for the delay, then waits through the task manager
 * until the named tasks allow it to go on. beginEvent installs the jobs tracker, so tasks started
 * later are recorded and can be named here.
 */
package oracle.dbtools.extension.jobs;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.jobs.completers.JobNameCompleter;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;

public class Wait4Command extends ParsedCommandListener implements SQLCLService {
	protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		Id command = parsedCommand.getType().getId();
		
		// true is returned for any id, but only WAIT4 triggers a wait.
		if (command == Symbol.WAIT4) {
			JobsProcessor.wait4((List<String>)parsedCommand.getParameterValue(Symbol.TASKNAMES), (Integer)parsedCommand.getOptionValue(Symbol.DELAY));
		}

		return true;
	}
	
	/**
	 * Installs the jobs tracker with the task manager so that tasks added afterwards are recorded
	 * as jobs.
	 */
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		JobsProcessor.init(ctx);
	}
	
	public Class<? extends CommandListener> getCommandListener() {
		return this.getClass();
	}
	
	public String getExtensionDescription() {
		return "Wait4 command";
	}

	public String getExtensionName() {
		return "Wait4 command";
	}

	public String getExtensionVersion() {
		return JobsMessages.getString("SQLclVersion.VERSION");
	}
	
	public enum Symbol implements Id {
		WAIT4
		,TASKNAMES
		,DELAY
	}
	
	/**
	 * Task names are read as a list through StringList, and completion offers the current job
	 * names; DELAY (short form D) defaults to 0, which makes wait4 skip its sleep.
	 */
	protected Type createType() {		
		return Factory
				.type(Symbol.WAIT4).abbrevs("W4")
				
				.add(Factory.parameter(Symbol.TASKNAMES)
						.dataType(List.class)
						.completer(new JobNameCompleter())
						.transformer(new StringList())
						.build())

				.add(Factory.option(Symbol.DELAY).abbrevs("D")
						.dataType(Integer.class)
						.defaultValue(0)
						.build())

				.build();
	}
	
}

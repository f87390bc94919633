/*
 * Defines a BACKGROUND command (abbreviation "bg") that hands a command string to
 * JobsProcessor.run to be run in the background. createType builds the grammar: a WAIT4 list
 * option, a TASKNAME option, and a String grammar value that commandSpec takes from the parsed
 * nodes. handleEvent reads those three values back from the ParsedCommand and passes them on with
 * the context, connection and original command. The version text comes from JobsMessages.
 */
package oracle.dbtools.extension.jobs;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Node;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;

/**
 * Run commands in the background.
 */
public class BackgroundCommand extends ParsedCommandListener implements SQLCLService {
	/** Supported symbols */
	public enum Symbol implements Id {
		/**
		 * BACKGROUND is the command type's id, START names the grammar rule, and TASKNAME and
		 * WAIT4 identify the two options.
		 */
		BACKGROUND
		, START
		, TASKNAME
		, WAIT4
	}
	
	@Override
	public Class<? extends CommandListener> getCommandListener() {
		// getClass returns the runtime class, so a subclass reports itself rather than
		// BackgroundCommand.
		return getClass();
	}
	
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		Id command = parsedCommand.getType().getId();
		// Enum constants are unique, so an identity check is enough to match the type id.
		if (command == Symbol.BACKGROUND) {
			// These casts match the data types declared in createType: String for the grammar
			// value and List for WAIT4, whose StringList transformer produces it.
			JobsProcessor.run(ctx, conn, cmd, (String)parsedCommand.getGrammarValue(),
					(String)parsedCommand.getOptionValue(Symbol.TASKNAME),
					(List<String>)parsedCommand.getOptionValue(Symbol.WAIT4));
		}
		// This returns true on every path, including when the id is not BACKGROUND.
		return true;
	}

	@Override
	protected Type createType() {
		// The grammar value defaults to "" when no command text is parsed. Its START rule passes
		// commandSpec and the "commandspec" literal to Factory.seq, and commandSpec supplies the
		// String result.
		return Factory.type(Symbol.BACKGROUND).abbrevs("bg")
			.add(Factory.option(Symbol.WAIT4).abbrevs("W4").dataType(List.class)
					.transformer(new StringList()).build())
			.add(Factory.option(Symbol.TASKNAME).abbrevs("TN").build())
			.set(Factory.grammar().dataType(String.class).defaultValue("")
					.add(Factory.rule(Symbol.START).eq(
						Factory.seq(
							this::commandSpec,
							Factory.literal("commandspec")))
				.helpId())
				.build()).build();
	}
	

	private String commandSpec(List<Node> childNodes, TransformContext context, Environment environment) {
		// This takes only the first child's value. With an empty childNodes list, List.get(0)
		// throws IndexOutOfBoundsException.
		return (String)childNodes.get(0).getValue();
	}
	
	// Version
	@Override
	public String getExtensionVersion() {
		return JobsMessages.getString(JobsMessages.SQLclVersion_VERSION);
	}

	@Override
	public String getExtensionName() {
		return "Background command";
	}

	@Override
	public String getExtensionDescription() {
		return "Run commands in the background.";
	}

}

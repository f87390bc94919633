package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * One SHOW option: the words that name it, and what it prints.
 */
public interface IShowCommand {
	/** Prints the option's value; true when it was handled. */
	boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** The words (and their abbreviations) that name the option after SHOW. */
	String[] getShowAliases();

	/** True when the option needs a connection. */
	boolean needsDatabase();

	/** True when SHOW ALL prints the option. */
	boolean inShowAll();
}

/*
 * Holds per-run state for the Liquibase commands: errors keyed by file, and the active command.
 * Errors are added with addError, read through the count, map or text getters, and cleared with
 * resetErrorList.
 */
package oracle.dbtools.raptor.liquibase.configuration;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Contains the list of errors that we come across in this iteration of liquibase commands.
 */
public class SqlclConfig {

	/**
	 * Synchronized and insertion-ordered; a second error for the same file replaces the exception
	 * but keeps the file's first position.
	 */
	private final Map<String, Exception> errorList = Collections.synchronizedMap(new LinkedHashMap<String, Exception>());
	
	private ScriptRunnerContext SQLCL_CONTEXT;
	
	// Command mode.
	private ActiveCommand COMMAND;
	
	public void addError(String file, Exception error) {
		errorList.put(file, error);
	}
	
	/**
	 * Returns the live map, so callers see later additions and clears.
	 */
	public Map<String, Exception> getAllErrors() {
		return errorList;
	}
	
	public String getErrorLogAsString() {
		StringBuilder results =  new StringBuilder();
		// Keys are copied and walked backwards, so the most recently added file's root-cause
		// message comes first, one per line.
		Iterator<String> iterator =  new LinkedList<>(errorList.keySet()).descendingIterator();
		while(iterator.hasNext()) {
			String file = iterator.next();
			results.append(LbUtils.getRoot(errorList.get(file)).getLocalizedMessage()).append("\n");
		}
		return results.toString();
	}

	public int getErrorCount() {
		return errorList.size();
	}
	
	public ActiveCommand getActiveCommand() {
		return COMMAND;
	}

	public ActiveCommand getCommand() {
		return COMMAND;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public SqlclConfig setCommand(ActiveCommand cmd) {
		this.COMMAND = cmd;
		return this;
	}

	public void resetErrorList() {
		errorList.clear();
		
	}
}

/*
 * Holds per-run settings shared through the configuration: error messages grouped by file, a flag
 * for creating the action table that starts as true, and a script-runner context that stays null
 * until setContext is called.
 */
package liquibase.configuration;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SqlclConfig {

	/**
	 * ArrayListMultimap keeps every message, duplicates included, so getErrorCount counts
	 * messages, not files.
	 */
	private Multimap<String, String>	errorList					= ArrayListMultimap.create();
	private boolean						createActionTable			= true;
	private ScriptRunnerContext			SQLCL_CONTEXT;

	public SqlclConfig() {
	}

	public void addError(String file, String error) {
		if (errorList == null) {
			errorList = ArrayListMultimap.create();
		}
		errorList.put(file, error);
	}

	public Multimap<String, String> getAllErrors() {
		return errorList;
	}

	public int getErrorCount() {
		return errorList.size();
	}

	public ScriptRunnerContext getContext() {
		return SQLCL_CONTEXT;
	}

	public boolean getCreateActionTable() {
		return createActionTable;
	}

	/**
	 * Replaces the multimap instead of clearing it, so a reference taken earlier from getAllErrors
	 * still holds the old errors.
	 */
	public void resetErrorList() {
		errorList = ArrayListMultimap.create();
	}

	public SqlclConfig setContext(ScriptRunnerContext ctx) {
		SQLCL_CONTEXT = ctx;
		return this;
	}

	public void setCreateActionTable(boolean value) {
		createActionTable = value;
	}

}

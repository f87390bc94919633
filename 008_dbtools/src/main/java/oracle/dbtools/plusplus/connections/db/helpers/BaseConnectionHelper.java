/*
 * Holds the definition, script runner context and logger taken from the ConnectionHelperContext at
 * construction for subclasses, and builds their display entries.
 */
package oracle.dbtools.plusplus.connections.db.helpers;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Abstract implementation of {@link ConnectionHelper}, keeping track
 * of shared state and collaborators.
 */
public abstract class BaseConnectionHelper implements ConnectionHelper {

	protected final ConnectionDefinition definition;
	protected final ScriptRunnerContext ctx;
	protected final MessageLogger logger;
	
	protected BaseConnectionHelper(ConnectionHelperContext context) {
		this.definition = context.getDefinition();
		this.ctx = context.getScriptRunnerContext();
		this.logger = context.getMessageLogger();
	}
	
	protected static DisplayEntry createDisplayEntry(String key, String value) {
		return createDisplayEntry(key, value, false);
	}
	
	protected static DisplayEntry createDisplayEntry(String key, String value, boolean useNewLine) {
		// A null value is shown as an empty string, so key "User" with null gives "User: " through
		// the two-argument form, which uses one line.
		final String actualValue = (value == null) ? "" : value;
		return ConnectionHelper.displayEntry(key, actualValue, useNewLine);
	}
}

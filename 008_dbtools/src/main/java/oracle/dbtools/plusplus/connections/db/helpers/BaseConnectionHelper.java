package oracle.dbtools.plusplus.connections.db.helpers;

import oracle.dbtools.plusplus.connections.db.storage.NamedConnectionDefinition;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.plusplus.util.MessageLogger;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Abstract implementation of {@link ConnectionHelper}, keeping track
 * of shared state and collaborators.
 */
public abstract class BaseConnectionHelper implements ConnectionHelper {

	protected final NamedConnectionDefinition definition;
	protected final ScriptRunnerContext ctx;
	protected final MessageLogger logger;
	
	protected BaseConnectionHelper(NamedConnectionDefinition definition, CommandContext cmdCtx) {
		this.definition = definition;
		// Only the runner context and logger are kept, not the CommandContext itself.
		this.ctx = cmdCtx.getScriptRunnerContext();
		this.logger = cmdCtx.getMessageLogger();
	}
	
	protected static DisplayEntry createDisplayEntry(String key, String value) {
		return createDisplayEntry(key, value, false);
	}
	
	protected static DisplayEntry createDisplayEntry(String key, String value, boolean useNewLine) {
		// A null value prints as empty text rather than the word "null".
		final String actualValue = (value == null) ? "" : value;
		return ConnectionHelper.displayEntry(key, actualValue, useNewLine);
	}
}

/*
 * Runs a verb's main or post-execution command, returning its output.
 */
package oracle.dbtools.os;

import java.util.Map;

import oracle.dbtools.os.model.Verb;

public interface CommandExecutorI {
	OSStream execute(Verb v, CommandExecutorProvider.TYPE type, String invoker, Map<String, String> parameters);
}

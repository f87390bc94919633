package oracle.dbtools.plugin.api.cmdline;

import java.util.Map;

/**
 * A command of the command line. Its {@link oracle.dbtools.plugin.api.cmdline.annotations.Command}
 * annotation names it and declares its options and arguments.
 */
public interface CommandProvider {
	/**
	 * @param values the option and argument values, by name
	 * @throws Exception when the command fails; its message is shown to the user
	 */
	void execute(Map<String, Object> values) throws Exception;
}

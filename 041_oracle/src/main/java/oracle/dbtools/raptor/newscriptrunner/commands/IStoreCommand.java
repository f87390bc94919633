package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A setting that STORE SET writes into a file: the commands that set it again as it is now.
 */
public interface IStoreCommand {
    /** The SET commands, each ending with a line break ("" when there is nothing to store). */
    String getStoreCommand(ScriptRunnerContext ctx);
}

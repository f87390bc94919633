package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A setting that STORE SET can write to a script: the commands that set it back to its current
 * value.
 */
public interface IStoreCommand {
    /** The SET command(s), each ending with a new line, that restore the current value. */
    String getStoreCommand(ScriptRunnerContext ctx);
}

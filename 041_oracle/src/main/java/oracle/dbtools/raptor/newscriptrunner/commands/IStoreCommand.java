package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A setting that can write the command which sets it again to its current value (STORE SET).
 */
public interface IStoreCommand {
    /** The SET command that restores the setting's current value in the context. */
    String getStoreCommand(ScriptRunnerContext ctx);
}

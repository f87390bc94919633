package oracle.dbtools.worksheet.commands.scriptrunner.api;

/**
 * A piece of a run that a command runner task runs in its own thread, in order with the
 * statements around it.
 */
public abstract class AStatementRunnerTask {
    public abstract void runMe();
}

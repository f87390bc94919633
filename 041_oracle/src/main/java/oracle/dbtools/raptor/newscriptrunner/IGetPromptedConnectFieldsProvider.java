package oracle.dbtools.raptor.newscriptrunner;

/**
 * Asks for the user, password and database of a CONNECT that lacks them.
 */
public interface IGetPromptedConnectFieldsProvider {
    /** @return the completed details, or null when none could be had */
    ConnectionDetails get3Fields(ScriptRunnerContext ctx, ConnectionDetails in, boolean retry);
}

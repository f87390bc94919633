package oracle.dbtools.raptor.newscriptrunner.handlers;

import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedConnectFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The default when no console is attached: the details stay as given.
 */
public class StandAlonePromptedConnectFieldsProvider implements IGetPromptedConnectFieldsProvider {
    @Override
    public ConnectionDetails get3Fields(ScriptRunnerContext ctx, ConnectionDetails in, boolean retry) {
        return retry ? null : in;
    }
}

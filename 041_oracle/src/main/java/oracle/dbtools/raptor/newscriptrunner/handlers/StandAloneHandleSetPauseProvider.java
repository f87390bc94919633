package oracle.dbtools.raptor.newscriptrunner.handlers;

import oracle.dbtools.raptor.newscriptrunner.IGetHandlePauseProvider;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The default when no console is attached: nobody can be waited for, so the output goes on.
 */
public class StandAloneHandleSetPauseProvider implements IGetHandlePauseProvider {
    @Override
    public boolean handlePause(ScriptRunnerContext ctx, ISQLCommand cmd) {
        return true;
    }
}

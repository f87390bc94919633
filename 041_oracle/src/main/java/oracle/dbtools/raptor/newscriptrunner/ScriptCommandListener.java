package oracle.dbtools.raptor.newscriptrunner;

/**
 * Told around each statement a runner runs: the display it reports to is registered for the
 * statement's context (its node in the IDE) and unregistered when the statement is done.
 */
public interface ScriptCommandListener {
    void registerdisplay(ScriptRunnerContext ctx);

    void unregisterdisplay();
}

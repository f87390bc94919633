package oracle.dbtools.raptor.newscriptrunner;

/**
 * Waits for the user where output pauses (SET PAUSE, PAUSE).
 */
public interface IGetHandlePauseProvider {
    /** @return false when the user asked to stop */
    boolean handlePause(ScriptRunnerContext ctx, ISQLCommand cmd);
}

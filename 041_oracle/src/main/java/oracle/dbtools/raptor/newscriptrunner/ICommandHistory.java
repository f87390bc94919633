package oracle.dbtools.raptor.newscriptrunner;

/**
 * Where the commands that ran are kept for HISTORY.
 */
public interface ICommandHistory {
    void saveCommand(ISQLCommand cmd);
}

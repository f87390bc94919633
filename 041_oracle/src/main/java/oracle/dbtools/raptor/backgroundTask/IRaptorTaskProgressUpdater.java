package oracle.dbtools.raptor.backgroundTask;

/**
 * Receives the progress of a long-running task (rows fetched, statements run).
 */
public interface IRaptorTaskProgressUpdater {
}

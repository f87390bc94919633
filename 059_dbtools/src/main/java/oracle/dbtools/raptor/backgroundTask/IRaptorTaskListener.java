package oracle.dbtools.raptor.backgroundTask;

/**
 * Told of each change of a task's descriptor: its message, its progress and its status.
 */
public interface IRaptorTaskListener {

    void messageChanged(RaptorTaskEvent event);

    void progressChanged(RaptorTaskEvent event);

    void stateChanged(RaptorTaskEvent event);
}

package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.Future;

/**
 * Tracks the tasks shown in the IDE status bar, from the moment they start running.
 */
public interface ITaskTracker {

    void add(RaptorTask<?> task, Future<?> future);
}

package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.FutureTask;

/**
 * Tracks the tasks shown in the IDE status bar, from the moment they start running.
 */
public interface ITaskTracker<V> {

    void add(RaptorTask<V> task, FutureTask<V> future);
}

package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.Future;

/**
 * Keeps track of the tasks shown in the IDE's status bar while they run.
 */
public interface ITaskTracker {
  void add(RaptorTask<?> task, Future<?> future);
}

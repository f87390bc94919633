/*
 * Runs a Worker in the background by wrapping it in a task, named after the worker and shown in
 * the task viewer, and handing that task to the shared task manager. The task's work calls the
 * worker, and any cancel request is passed on to it.
 */
package oracle.dbtools.raptor.metrics.engine;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;

/**
 * Service for executing workers as cancellable background tasks.
 *
 */
class WorkerService {

  void submit(Worker worker) {

    RaptorTask<Void> raptorTask = new RaptorTask<Void>(worker.getDisplayName(), false, IRaptorTaskRunMode.TASKVIEWER) {

      @Override
      protected Void doWork() throws TaskException {

        worker.call();

        return null;
      }

      // Whether cancellation succeeds is whatever the worker's cancelCall reports.
      public boolean cancel() {
        return worker.cancelCall();
      }

    };

    // Set before the task is added, so the cancel path is available from the start.
    raptorTask.setCancellable(true);

    RaptorTaskManager taskManager = RaptorTaskManager.getInstance();
    taskManager.addTask(raptorTask);

  }

}

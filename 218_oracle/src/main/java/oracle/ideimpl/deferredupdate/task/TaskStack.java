package oracle.ideimpl.deferredupdate.task;

import java.util.ArrayDeque;
import java.util.Deque;

import oracle.ideimpl.deferredupdate.UpdateArb;

/**
 * The tasks performed so far, so that they can be rolled back (last first) or committed
 * together. A task whose perform fails is not kept.
 */
public class TaskStack {
  private final Deque<AtomicTask> _performed = new ArrayDeque<AtomicTask>();

  public void performTask(AtomicTask task, TaskContext ctx) throws TaskFailedException {
    task.perform(ctx);
    _performed.push(task);
  }

  /** Rolls back every performed task, last first; the failures are reported together at the end. */
  public void rollbackTasks(TaskContext ctx) throws TaskFailedException {
    StringBuilder failures = new StringBuilder();
    while (!_performed.isEmpty()) {
      try {
        _performed.pop().rollback(ctx);
      } catch (TaskFailedException e) {
        failures.append(UpdateArb.format(UpdateArb.ROLLBACK_FAILED, e.getMessage())).append('\n');
      }
    }
    if (failures.length() > 0) {
      throw new TaskFailedException(failures.toString().trim());
    }
  }

  /** Commits every performed task in the order they were performed. */
  public void commitTasks(TaskContext ctx) throws TaskFailedException {
    while (!_performed.isEmpty()) {
      _performed.removeLast().commit(ctx);
    }
  }
}

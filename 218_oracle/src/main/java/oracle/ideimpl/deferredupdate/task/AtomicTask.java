package oracle.ideimpl.deferredupdate.task;

/**
 * A step of a deferred update that can be undone: perform makes the change, rollback undoes a
 * performed change, commit makes it permanent (dropping what rollback would need).
 */
public abstract class AtomicTask {
  public abstract void perform(TaskContext ctx) throws TaskFailedException;

  public abstract void rollback(TaskContext ctx) throws TaskFailedException;

  public abstract void commit(TaskContext ctx) throws TaskFailedException;
}

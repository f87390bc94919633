package oracle.bali.share.thread;

import java.util.EventObject;

/**
 * Tells scheduler listeners that a task is being scheduled (id
 * <code>TASK_SCHEDULED</code>) or is about to run (id
 * <code>TASK_RUNNING</code>); a listener may reject the task.
 */
public class SchedulerEvent extends EventObject
{
  public static final int TASK_SCHEDULED = 1;
  public static final int TASK_RUNNING   = 2;

  public SchedulerEvent(Object source, int id, Task task, long time)
  {
    super(source);
    _id = id;
    _task = task;
    _time = time;
  }

  public int getID()
  {
    return _id;
  }

  public Task getTask()
  {
    return _task;
  }

  /**
   * @return the time, in milliseconds, the task is to run at
   */
  public long getTime()
  {
    return _time;
  }

  /**
   * Keeps the task from being scheduled or run.
   */
  public void rejectTask()
  {
    _rejected = true;
  }

  public boolean isTaskRejected()
  {
    return _rejected;
  }

  private final int     _id;
  private final Task    _task;
  private final long    _time;
  private boolean       _rejected;
}

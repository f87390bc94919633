package oracle.bali.share.thread;

import java.util.EventObject;

/**
 * Tells a task that its scheduler runs it, and when it was scheduled to run.
 */
public class TaskEvent extends EventObject
{
  public TaskEvent(Object source, Task task, long scheduledAt)
  {
    super(source);
    _task = task;
    _scheduledAt = scheduledAt;
  }

  public Task getTask()
  {
    return _task;
  }

  /**
   * @return the time, in milliseconds, the task was scheduled to run at
   */
  public long getScheduledTime()
  {
    return _scheduledAt;
  }

  private final Task _task;
  private final long _scheduledAt;
}

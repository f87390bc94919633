package oracle.bali.share.thread;

/**
 * Work that a <code>TaskScheduler</code> runs when its delay is over.
 */
public interface Task
{
  public void runTask(TaskEvent event);
}

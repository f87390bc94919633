package oracle.bali.share.thread;

import java.util.EventListener;

/**
 * Hears of the tasks a <code>TaskScheduler</code> schedules and runs.
 */
public interface SchedulerListener extends EventListener
{
  public void taskScheduled(SchedulerEvent event);

  public void taskRunning(SchedulerEvent event);
}

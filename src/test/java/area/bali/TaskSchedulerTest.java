/*
 * Checks TaskScheduler's delays, vetoes and cancels with latches and short sleeps. Each test makes
 * its own daemon scheduler, schedules lambdas as Tasks, and waits on a CountDownLatch for a later
 * task before asserting what an earlier one did. The Vetoed marker interface lets the listener
 * pick out, by type, the task to reject.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.bali.share.thread.SchedulerEvent;
import oracle.bali.share.thread.SchedulerListener;
import oracle.bali.share.thread.TaskScheduler;

import org.junit.jupiter.api.Test;

/**
 * The scheduler runs a task once its delay is over, and a listener's veto
 * keeps a task from being queued.
 */
class TaskSchedulerTest
{
  @Test
  void scheduledTaskRunsAndVetoedTaskNever() throws Exception
  {
    TaskScheduler scheduler = new TaskScheduler();
    // As a daemon, the scheduler's thread does not keep the JVM alive after the tests end.
    scheduler.setDaemon(true);

    CountDownLatch ran = new CountDownLatch(1);
    boolean[] vetoedRan = { false };

    scheduler.addSchedulerListener(new SchedulerListener()
    {
      public void taskScheduled(SchedulerEvent event)
      {
        // Calling rejectTask from taskScheduled keeps the task from being queued at all.
        if (event.getTask() instanceof Vetoed)
          event.rejectTask();
      }

      public void taskRunning(SchedulerEvent event)
      {
      }
    });

    // The cast makes the lambda a Vetoed so the listener can tell it apart. With a delay of 0 it
    // would run before the 10 ms task if it had been queued.
    scheduler.schedule((Vetoed)e -> vetoedRan[0] = true, 0);
    scheduler.schedule(e -> ran.countDown(), 10);

    assertTrue(ran.await(5, TimeUnit.SECONDS));
    // The 50 ms pause gives a queued vetoed task time to show itself before the flag is read.
    Thread.sleep(50);
    assertFalse(vetoedRan[0]);
  }

  @Test
  void cancelledTaskDoesNotRun() throws Exception
  {
    TaskScheduler scheduler = new TaskScheduler();
    scheduler.setDaemon(true);
    int[] count = { 0 };
    CountDownLatch later = new CountDownLatch(1);

    oracle.bali.share.thread.Task task = e -> count[0]++;
    // The task is cancelled well before its 200 ms is up. When the 300 ms task opens the latch,
    // that time has passed, so a count of 0 shows the cancel removed it.
    scheduler.schedule(task, 200);
    scheduler.cancel(task);
    scheduler.schedule(e -> later.countDown(), 300);

    assertTrue(later.await(5, TimeUnit.SECONDS));
    assertEquals(0, count[0]);
  }

  interface Vetoed extends oracle.bali.share.thread.Task
  {
  }
}

package oracle.dbtools.raptor.backgroundTask.internal.test;

import java.util.Arrays;

import junit.framework.TestCase;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;

/**
 * Queues ten tasks and blocks until all ten are FINISHED; the one that finishes last notifies.
 */
public class RaptorSchedulerTest extends TestCase {

    private RaptorTask[] taskArr;
    public Object obj=new Object();
    protected void setUp() throws Exception {
        taskArr = new RaptorTask[10];
        for (int i = 0; i < taskArr.length; i++) {
            final int taskId = i;
            RaptorTask task = new RaptorTask("Test task" + taskId) {

                public Object doWork() {
                    System.out.println("Task started "+this.hashCode()+":"+taskId+this.getStatus());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Task finished "+this.hashCode()+":"+taskId+this.getStatus());
                    wakeupEclipseDebugger();
                    return "";
                }
                /**
                 * Wakes the waiting test thread once every task has finished.
                 */
                private void wakeupEclipseDebugger() {
                    boolean flag = true;
                    for(RaptorTask task:taskArr)
                    {
                        // This task is still running here, so it is not counted. Any other task not
                        // yet FINISHED means another is still running; that task will repeat this
                        // check when it ends.
                        if(task != this && task.getStatus() != IRaptorTaskStatus.FINISHED)
                        {
                            flag = false;
                            break;
                        }
                    }
                    
                    if(flag)
                    {  synchronized (obj) {
                        obj.notify();
                    }
                    }
                }
            };
            taskArr[i] = task;
        }

    }

    protected void tearDown() throws Exception {

    }

    public void testScheduler() {
        for (int i = 0; i < taskArr.length; i++) {
            RaptorTaskManager.getInstance().addTask(taskArr[i]);

        }
        synchronized (obj) {
            try {
                // The notify may come before this wait, or not at all when two tasks end together
                // and each sees the other still running, so the statuses are also checked every
                // 100 ms.
                while (!Arrays.stream(taskArr).allMatch(task -> task.getStatus() == IRaptorTaskStatus.FINISHED)) {
                    obj.wait(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    
    }

}

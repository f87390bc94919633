/*
 * Queues ten tasks with the shared task manager and asks the tenth to pause. A shared monitor,
 * obj, and a stage counter then step the test thread through that task's life. After its 100 ms
 * sleep, the tenth task sets stage to 1 and notifies, and only then calls checkCanProceed. The
 * test thread resumes it and waits again until the task sets stage to 2 at its end. Every write
 * and read of stage happens while holding obj.
 */
package oracle.dbtools.raptor.backgroundTask.internal.test;

import java.util.concurrent.ExecutionException;

import junit.framework.TestCase;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;

public class RaptorSchedulerPauseTest extends TestCase {

    /**
     * Filled in setUp; each task compares itself with the last entry to decide whether it is the
     * one that signals the test thread.
     */
    private RaptorTask[] taskArr;
    public Object obj=new Object(); 
    int i;
    /**
     * Starts at 0, becomes 1 when the last task reaches its check and 2 when it finishes.
     */
    int stage;
    protected void setUp() throws Exception {
        taskArr = new RaptorTask[10];
        i = 0;
        for (; i < taskArr.length; i++) {
            RaptorTask task = new RaptorTask("Test task" + i) {

                public Object doWork() {
                    System.out.println("Task started "+this.hashCode());
                    try {
                        Thread.sleep(100);
                        System.out.println("Checking Status "+this.hashCode());
                        // Only the tenth task signals; the other nine just sleep, check and
                        // finish.
                        if(this==taskArr[taskArr.length-1])
                        {  synchronized (obj) {
                            System.out.println("I am invoking scheduler to resume me In the meantime I will wait for scheduler to wake up "+this.hashCode());
                            stage = 1;
                            obj.notify();
                           }
                           
                        }
                        // An InterruptedException or ExecutionException from here is printed, and
                        // the task still reports finished and, if last, sets stage 2.
                        checkCanProceed();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    System.out.println("Task finished "+this.hashCode());
                    if(this==taskArr[taskArr.length-1])
                    {  synchronized (obj) {
                        stage = 2;
                        obj.notify();
                    }
                       
                    }
                    return "";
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
        taskArr[9].requestPause();
        System.out.println("I have paused No.10 and I am going to wait");
        synchronized (obj) {
            //Wait for scheduler to wake me up.
            try {
                // A loop on stage guards this wait, so a notify sent before the wait begins
                // is not missed.
                while (stage < 1) {
                    obj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
       
        // Resuming only after stage reaches 1 means the task has already passed its signal point.
        taskArr[9].resume();
        System.out.println("I have resumed No.10 ");
        synchronized (obj) {
            try {
                // Waiting for the final stage keeps the test method from returning before the
                // tenth task ends.
                while (stage < 2) {
                    obj.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    
    }
    

}

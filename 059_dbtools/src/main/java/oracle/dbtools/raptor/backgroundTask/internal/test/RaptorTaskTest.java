/*
 * Runs single RaptorTask instances through the shared task manager in NO_GUI mode: one whose work
 * throws, one that completes, and tasks cancelled midway. TaskListener checks each message,
 * progress and status event in order against expected arrays. When a FINISHED or FAILED status
 * arrives, it asserts that every expected event has been seen. The test thread reads each outcome
 * through getResult, which must throw in testTaskFailure for that test to pass.
 */
package oracle.dbtools.raptor.backgroundTask.internal.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import junit.framework.Assert;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.SimpleIdeCore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaptorTaskTest {

    /**
     * Each expected array has its own cursor. A callback arriving past the end of its array fails
     * the size assertion before indexing, so an extra event shows as a named mismatch rather than
     * an ArrayIndexOutOfBoundsException.
     */
    private class TaskListener implements IRaptorTaskListener {

        private int lastMessage;
        private int lastStatus;
        private int lastProgress;
        String[] messages;
        IRaptorTaskStatus[] statuses;
        int[] progresses;

        /**
         * Rewinds the three cursors so the same expected arrays can be checked again; the arrays
         * themselves are left as set.
         */
        public void reset() {
            lastMessage = lastStatus = lastProgress = 0;
        }

        public void messageChanged(RaptorTaskEvent event) {
            assertSame(event.getPropertyChanged(), RaptorTaskDescriptor.PROPERTY.MESSAGE);
            assertTrue("Messages size mismatch", messages.length > lastMessage);
            assertEquals("Error", messages[lastMessage++], event.getTaskDescriptor().getMessage());
        }

        public void progressChanged(RaptorTaskEvent event) {
            assertSame(event.getPropertyChanged(), RaptorTaskDescriptor.PROPERTY.PROGRESS);
            assertTrue("Progress size mismatch", progresses.length > lastProgress);
            assertEquals("Error", progresses[lastProgress++], event.getTaskDescriptor().getProgress());
        }

        public void stateChanged(RaptorTaskEvent event) {
            assertSame(event.getPropertyChanged(), RaptorTaskDescriptor.PROPERTY.STATUS);
            assertTrue("Status size mismatch", statuses.length > lastStatus);
            assertEquals("Error", statuses[lastStatus++], event
                    .getTaskDescriptor().getStatus());

            // At a terminal status the counts must match exactly; for example, testGetResult
            // expects 2 statuses, 3 progresses and 4 messages. lastStatus has already been
            // incremented for the terminal event itself.
            if ((event.getTaskDescriptor().getStatus() == IRaptorTaskStatus.FINISHED)
                    || (event.getTaskDescriptor().getStatus() == IRaptorTaskStatus.FAILED)) {
                assertSame("Statuses-", statuses.length, lastStatus);
                assertSame("Progresses-", progresses.length, lastProgress);
                assertSame("Messages-", messages.length, lastMessage);
            }
        }
    }

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        SimpleIdeCore.initIde();
        // Runs after initIde, so no security manager is in place while the tests run.
        System.setSecurityManager(null);
    }

    @Test
    public void testTaskFailure() {
        RaptorTask<Boolean> task = new RaptorTask<Boolean>("Test1",false, IRaptorTaskRunMode.NO_GUI) {

            @Override
            protected Boolean doWork() {
                throw new NullPointerException("null pointer");
            }

        };
        // Only taskFailed should fire for this task; reaching taskFinished fails the test.
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFailed(RaptorTaskEvent event) {
                System.out.println("task failed");
                Assert.assertNotNull(event.getThrowable());
            }

            public void taskFinished(RaptorTaskEvent event) {
                System.out.println("task finished");
                fail("Task finished");
            }
        });
        RaptorTaskManager.getInstance().addTask(task);
        // Any exception from getResult is accepted. fail() throws an AssertionError, which is not
        // an Exception, so it escapes this catch and fails the test when getResult returns
        // normally.
        try {
            task.getResult();
            fail("failed");
        } catch (Exception e) {
        }

    }

    @Test
    public void testGetResult() {

        final TaskListener listener = new TaskListener();
        // The first expected message, "Task Running", is never set by doWork; one more message
        // follows for each loop pass. Progress rises by 30 per pass: 30, 60, 90.
        listener.messages = new String[] { "Task Running", "stage 1", "stage 2", "stage 3" };
        listener.statuses = new IRaptorTaskStatus[] { IRaptorTaskStatus.RUNNABLE, IRaptorTaskStatus.FINISHED };
        listener.progresses = new int[] { 30, 60, 90 };

        RaptorTask<Boolean> task = new RaptorTask<Boolean>("Test1",false, IRaptorTaskRunMode.NO_GUI) {

            @Override
            protected Boolean doWork() {
                for (int i = 0; i < 3; i++) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        fail(e.getMessage());
                        break;
                    }
                    setMessage("stage " + (i + 1));
                    getDescriptor().makeProgress(30);
                }
                return Boolean.TRUE;
            }

        };

        task.getDescriptor().addListener(listener);

        RaptorTaskManager.getInstance().addTask(task);
        try {
            // Any exception from getResult becomes a test failure carrying its message.
            assertTrue(task.getResult());
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    @Test
    public void testCancel() {
        // Repeats the cancel scenario 20 times, each time with a fresh task and listener.
        for (int i = 0; i < 20; i++) {
            final RaptorTask<Boolean> task = new RaptorTask<Boolean>("Test1",false, IRaptorTaskRunMode.NO_GUI) {

                @Override
                protected Boolean doWork() throws TaskException {
                    for (int i = 0; i < 3; i++) {

                        try {
                            // The task returns false instead of TRUE when checkCanProceed throws
                            // an ExecutionException.
                            checkCanProceed();
                        } catch (ExecutionException ee) {
                            return false;
                        }

                        // Empty busy loop between checks.
                        for (int j = 0; j < 10000; j++)
                            ;
                        setMessage("stage " + (i + 1));
                        getDescriptor().makeProgress(30);

                    }
                    return Boolean.TRUE;
                }

            };

            TaskListener listener = new TaskListener() {
                public void progressChanged(RaptorTaskEvent event) {
                    super.progressChanged(event);
                    // Cancel is requested when progress reaches 60, after the second pass, so the
                    // third pass's check sees it. Hence the expected progresses stop at 30, 60 and
                    // the last message is "Task Canceled".
                    if (event.getTaskDescriptor().getProgress() == 60)
                        task.requestCancel();
                }
            };
            listener.messages = new String[] { "Task Running", "stage 1", "stage 2", "Task Canceled" };
            listener.statuses = new IRaptorTaskStatus[] { IRaptorTaskStatus.RUNNABLE, IRaptorTaskStatus.FINISHED };
            listener.progresses = new int[] { 30, 60 };

            task.getDescriptor().addListener(listener);

            RaptorTaskManager.getInstance().addTask(task);

            try {
                // A CancellationException ends the whole method at this iteration, skipping the
                // remaining runs; any other exception fails.
                assertTrue("Task result should false", !task.getResult());

            } catch (Exception e) {
                if (e instanceof CancellationException)
                    return;
                fail(e.getMessage());
            }
            // Reached only when getResult returned false, in which case the descriptor must also
            // report cancellation.
            assertTrue("Task cancel flag should be true", task.getDescriptor().isCancelled());
        }
    }
}

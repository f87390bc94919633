/*
 * Drives RaptorTaskManager and RaptorMultiTask with small anonymous RaptorTask subclasses and
 * checks how each task ends. The end helper adds its listener before the task is queued, so the
 * end event cannot fire unseen, and each test waits on that future with a timeout. Cases cover
 * normal completion, failure with a cause, cancelling a running task, a sub-task cancelled before
 * it runs, and the JUnit 3 scheduler suite.
 */
package oracle.dbtools.raptor.backgroundTask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import junit.framework.TestResult;
import junit.framework.TestSuite;
import oracle.dbtools.raptor.backgroundTask.internal.test.RaptorSchedulerTest;

/**
 * Background work as the metrics engine's workers hand it on: the task manager queues a task, runs
 * its work on a thread of its own and ends it FINISHED, or FAILED with the cause of the
 * TaskException the work threw.
 */
class RaptorTaskManagerTest {

    /**
     * Both listener methods complete the same future, so whichever of the finished or failed
     * events arrives first is the result.
     */
    private static CompletableFuture<RaptorTaskEvent> end(RaptorTask<?> task) {
        CompletableFuture<RaptorTaskEvent> end = new CompletableFuture<>();
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
                end.complete(event);
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                end.complete(event);
            }
        });
        return end;
    }

    @Test
    void workRunsAndTheTaskFinishes() throws Exception {
        RaptorTask<String> task = new RaptorTask<String>("load", true, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected String doWork() {
                // The thread's name lets the test tell that the work ran on a manager thread, not
                // on the test thread.
                return Thread.currentThread().getName();
            }
        };
        CompletableFuture<RaptorTaskEvent> end = end(task);
        RaptorTaskManager.getInstance().addTask(task);

        RaptorTaskEvent event = end.get(10, TimeUnit.SECONDS);
        assertEquals(IRaptorTaskStatus.FINISHED, event.getTaskDescriptor().getStatus());
        assertEquals(true, task.getResult().startsWith("RaptorTaskThread"));
    }

    @Test
    void aFailureKeepsItsCause() throws Exception {
        IllegalStateException cause = new IllegalStateException("no connection");
        RaptorTask<Void> task = new RaptorTask<Void>("load", true, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected Void doWork() throws TaskException {
                // The cause is wrapped in a TaskException; the event must hand back the cause
                // itself, checked by identity.
                throw new TaskException(cause);
            }
        };
        CompletableFuture<RaptorTaskEvent> end = end(task);
        RaptorTaskManager.getInstance().addTask(task);

        RaptorTaskEvent event = end.get(10, TimeUnit.SECONDS);
        assertEquals(IRaptorTaskStatus.FAILED, event.getTaskDescriptor().getStatus());
        assertSame(cause, event.getThrowable());
    }

    @Test
    void aRunningTaskCancelledEndsFinishedNotFailed() throws Exception {
        CompletableFuture<Void> started = new CompletableFuture<>();
        RaptorTask<Void> task = new RaptorTask<Void>("copy", true, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected Void doWork() {
                // Signals that doWork is running, so the cancel below targets a started task.
                started.complete(null);
                try {
                    // Sleeps far beyond the 10-second waits, so only the interrupt from cancelTask
                    // ends it in time.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    // cancelled
                }
                // Returning normally after the interrupt is what lets the task end FINISHED.
                return null;
            }
        };
        task.setCancellable(true);
        CompletableFuture<RaptorTaskEvent> end = end(task);
        RaptorTaskManager.getInstance().addTask(task);
        started.get(10, TimeUnit.SECONDS);
        // the future is kept just after the task starts: until then there is nothing to interrupt
        for (int i = 0; i < 500 && !RaptorTaskManager.getInstance().cancelTask(task); i++) {
            // Retries every 10 ms, up to 500 times (about 5 seconds), until cancelTask reports
            // success.
            Thread.sleep(10);
        }

        // it ended FAILED with the CancellationException of its future
        assertEquals(IRaptorTaskStatus.FINISHED, end.get(10, TimeUnit.SECONDS).getTaskDescriptor().getStatus());
    }

    @Test
    void aSubTaskStoppedByItsCancelIsCancelledNotFailed() throws Exception {
        RaptorMultiTask all = new RaptorMultiTask("tables", true, IRaptorTaskRunMode.NO_GUI);
        RaptorTask<Void> copy = new RaptorTask<Void>("copy", true, IRaptorTaskRunMode.NO_GUI) {
            @Override
            protected Void doWork() throws TaskException {
                checkStatus("copy");
                return null;
            }
        };
        all.addTask(copy);
        // The cancel is requested before the run, so checkStatus inside doWork meets it at once.
        copy.requestCancel();

        // The multi-task runs on the test thread through call(), not through the manager.
        all.call();
        assertEquals(List.of(copy), all.getCancelledTasks());
        assertEquals(List.of(), all.getFailedTasks());
    }

    /** The manual scheduler check of ten tasks ends once they have all finished (it waited for ever). */
    @Test
    void theSchedulerCheckOfTenTasksEnds() {
        TestResult result = new TestResult();
        // assertTimeoutPreemptively runs the suite on another thread and stops it after 10
        // seconds, so a hang fails this test instead of blocking the run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new TestSuite(RaptorSchedulerTest.class).run(result));
        assertEquals(true, result.wasSuccessful());
    }
}

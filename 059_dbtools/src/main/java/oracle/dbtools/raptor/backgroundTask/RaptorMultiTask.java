/*
 * Runs the subtasks on a fixed pool and waits for them in the order they were added, sorting each
 * into finished, failed or cancelled. Cancelling the parent forwards a request to each subtask,
 * and later waits cancel the remaining futures. Any failure makes the whole task fail once all
 * have been waited for.
 */
package oracle.dbtools.raptor.backgroundTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task made of tasks: they run with at most the given number at once, and the task fails when
 * one of them fails. Afterwards it tells which of them finished, failed or were cancelled.
 */
public class RaptorMultiTask extends RaptorTask<Void> {
    /**
     * Tasks are added before the task runs; the future at index i belongs to the task at index i
     * here.
     */
    private final List<RaptorTask<?>> m_tasks = new ArrayList<RaptorTask<?>>();
    /**
     * The getters return copies of these lists, taken under each list's own lock.
     */
    private final List<RaptorTask<?>> m_finished = Collections.synchronizedList(new ArrayList<RaptorTask<?>>());
    private final List<RaptorTask<?>> m_failed = Collections.synchronizedList(new ArrayList<RaptorTask<?>>());
    private final List<RaptorTask<?>> m_cancelled = Collections.synchronizedList(new ArrayList<RaptorTask<?>>());
    private int m_parallelism = 1;

    public RaptorMultiTask(String name, boolean indeterminate, IRaptorTaskRunMode runMode) {
        super(name, indeterminate, runMode);
    }

    public void addTask(RaptorTask<?> task) {
        m_tasks.add(task);
    }

    /** How many of the tasks run at once (at least one). */
    public void setParallelism(int parallelism) {
        // Values below one become one, so 0 or -3 both give a single thread.
        m_parallelism = Math.max(1, parallelism);
    }

    @Override
    protected Void doWork() throws TaskException {
        ExecutorService pool = Executors.newFixedThreadPool(m_parallelism);
        try {
            List<Future<?>> futures = new ArrayList<Future<?>>();
            for (RaptorTask<?> task : m_tasks) {
                futures.add(pool.submit(task));
            }
            for (int i = 0; i < futures.size(); i++) {
                RaptorTask<?> task = m_tasks.get(i);
                try {
                    if (isCancelled()) {
                        futures.get(i).cancel(true);
                    }
                    futures.get(i).get();
                    m_finished.add(task);
                } catch (CancellationException e) {
                    m_cancelled.add(task);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, so each later get throws at once and the
                    // remaining subtasks also count as cancelled.
                    Thread.currentThread().interrupt();
                    m_cancelled.add(task);
                } catch (java.util.concurrent.ExecutionException e) {
                    // checkStatus reports a cancel as a TaskException wrapping a
                    // CancellationException; that counts as cancelled, and any other exception
                    // counts as a failure.
                    if (e.getCause() instanceof TaskException
                            && e.getCause().getCause() instanceof CancellationException) {
                        m_cancelled.add(task);
                    } else {
                        m_failed.add(task);
                    }
                }
            }
        } finally {
            // Interrupts any subtask still running, for example when an unchecked exception leaves
            // the loop.
            pool.shutdownNow();
        }
        if (!m_failed.isEmpty()) {
            // For example, two failures among five subtasks give "2 of 5 tasks failed".
            throw new TaskException(m_failed.size() + " of " + m_tasks.size() + " tasks failed");
        }
        return null;
    }

    /** Asks each of the tasks to stop. */
    @Override
    public boolean cancel() {
        for (RaptorTask<?> task : m_tasks) {
            // requestCancel marks each subtask, so its next checkStatus ends its work.
            task.requestCancel();
        }
        return true;
    }

    public List<RaptorTask<?>> getFinishedTasks() {
        return new ArrayList<RaptorTask<?>>(m_finished);
    }

    public List<RaptorTask<?>> getFailedTasks() {
        return new ArrayList<RaptorTask<?>>(m_failed);
    }

    public List<RaptorTask<?>> getCancelledTasks() {
        return new ArrayList<RaptorTask<?>>(m_cancelled);
    }
}

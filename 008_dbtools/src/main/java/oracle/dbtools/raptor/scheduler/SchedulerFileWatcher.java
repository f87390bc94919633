/*
 * Reschedules jobs whenever the scheduler file changes on disk. startWatching starts a daemon
 * thread that registers the file's parent directory with a WatchService for create and modify
 * events and then blocks in take(). For each event naming the file, it runs scheduler.scheduleJobs
 * inside the stored script runner context. stopWatching interrupts that thread, which ends the
 * loop and closes the watch service; an I/O failure is reported as a file error instead.
 */
package oracle.dbtools.raptor.scheduler;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scheduler.reporting.ReportLine;

public class SchedulerFileWatcher {

    private final SqlclScheduler scheduler;
    private final SchedulerFile schedulerFile;
    /**
     * volatile, so stopWatching, called from another thread, sees the thread assigned by
     * startWatching.
     */
    private volatile Thread thread;

    public SchedulerFileWatcher(final SchedulerFile schedulerFile, final SqlclScheduler scheduler) {
        this.scheduler = scheduler;
        this.schedulerFile = schedulerFile;
    }

    @SuppressWarnings("unchecked")
    public void startWatching(ScriptRunnerContext context) {
        // Runs on its own thread because take() blocks until an event arrives. A daemon thread: it
        // does not hold the program up when the scheduler ends.
        thread = new Thread(() -> {
            try (final WatchService watchService = FileSystems.getDefault().newWatchService()) {
                final Path schedulerFilePath = this.schedulerFile.getFilePath();
                final Path parentDir = schedulerFilePath.getParent();
                // The whole directory is registered, so events for every entry in it arrive and
                // are filtered by file name below.
                parentDir.register(watchService, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_CREATE);

                while (true) {
                    final WatchKey key = watchService.take();
                    for (WatchEvent<?> event : key.pollEvents()) {
                        // The event context is a path relative to the watched directory, hence the
                        // comparison with the file name alone.
                        final Path changed = ((WatchEvent<Path>) event).context();
                        if (changed != null && changed.equals(schedulerFilePath.getFileName())) {
                        		// One save can raise more than one event, so scheduleJobs may run
                        		// several times for a single change.
                        		context.runWithStoredContext(() -> this.scheduler.scheduleJobs(ScriptRunnerContext.getCurrentContext()));
                        }
                    }
                    // Without reset the key is not queued again and take() would deliver no
                    // further events for this directory.
                    key.reset();
                }
            } catch (InterruptedException e) {
                // stopWatching: the watch ends
            } catch (IOException e) {
                this.scheduler.getReporter()
                              .reportForAllJobs(
                                                ReportLine.ofNow(SchedulerFile.FileStatus.SCHEDULE_FILE_ERROR, ReportLine.Token.error(e.getMessage())));
            }
        }, "SchedulerFileWatcher");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops watching the file (its changes are no longer scheduled). */
    public void stopWatching() {
        Thread watching = thread;
        if (watching != null) {
            // The interrupt makes the blocked take() throw InterruptedException, which the watcher
            // thread treats as the end of the watch.
            watching.interrupt();
        }
    }

}

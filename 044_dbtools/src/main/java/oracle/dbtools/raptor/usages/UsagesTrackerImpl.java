package oracle.dbtools.raptor.usages;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.usage.UsageData;
import oracle.dbtools.raptor.usage.UsagesTracker;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

/**
 * Implementation of a usage tracker.  Reported data is buffered in memory
 * and written to log files, which are then sent to the server.
 */
public final class UsagesTrackerImpl extends UsagesTracker
{
    /**
     * Prefix and extension together identify log files; LogFileFilter matches both, so renamed
     * .bak files are excluded from later sends and purges.
     */
    private static final String LOG_FILE_PREFIX = "sqldev-usages-";
    private static final String LOG_FILE_EXTENSION = ".log";

    private static final String RETAIN_USAGES_TRACKING_LOGS_PROPERTY = "retain.usages.tracking.logs";

    private URL _extensionDir;
    private Long _startTime;
    private ShutdownHook _shutDownHook;
    private static final LogFileFilter LOG_FILE_FILTER = new LogFileFilter();
    private List<UsageData> activity = new ArrayList<UsageData>();

    public UsagesTrackerImpl()
    {
        super();
        // The start time is captured once and written into every report file written by this
        // instance.
        _startTime = System.currentTimeMillis();
        // Leftover logs are purged and sent before listeners are configured; both steps are
        // skipped when tracking is off.
        purgeAndProcessLogs();
        configureListeners();
    }

    public void report(UsageData report)
    {
        // Reports are dropped while tracking is off, so nothing is buffered.
        if(!isOn())
        {
            return;
        }
        
        if (report == null) 
        {
            Logger.warn(UsagesTracker.class, "UsageData should not be null.");
            return;
        }

        synchronized (activity)
        {
            activity.add(report);
            // The buffer is flushed at exactly 50 entries. The check uses equality, so it relies on
            // the buffer being cleared on every flush.
            if (activity.size() == 50)
            {
               flushToFile();
            }
        }
    }
    
    private void flushToFile()
    {
		// The buffer is copied and cleared before the task is queued, so reports arriving later
		// start a new batch instead of being written twice.
		final ArrayList<UsageData> report;
        synchronized (activity) {
            report = new ArrayList<UsageData>(activity);
            activity.clear();
        }
        RaptorTask task = new RaptorTask<Void>("Usage Data", true, IRaptorTaskRunMode.NO_GUI) {

            @Override
            protected Void doWork() throws TaskException {
                logToFile(report);
                return null;
            }
        };
        // While quitting, the batch is written synchronously, because a queued background task
        // might never run.
        if (Ide.isQuitting()) {
			logToFile(report);            
        } else {
            // no cancel
            task.setCancellable(false);
            RaptorTaskManager.getInstance().addTask(task);
        }
    }

    /*
     * Catch any exceptions so that a failure while logging does not propagate.
     */
    private void logToFile(List<UsageData> tracks) {
        try {
            URL fileURL = uniqueLogFileURL();
            FeatureUsageReport.writeReport(_startTime.toString(), tracks, fileURL);
            File logFile = new File(fileURL.getPath());
            // During shutdown the file is only written, not sent; it stays on disk and is sent by
            // the next session's processUnsentLogs.
            if(!Ide.isQuitting() && FileSender.getInstance().logToServer(logFile)){
                deleteFile(logFile);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace() ;
        }
    }

    /**
     * Generate a unique log file name from the current time.
     * @return URL to write to
     */
    private URL uniqueLogFileURL() {
        // File names are made unique by millisecond time, so two flushes within the same
        // millisecond would produce the same name.
        String fileName = LOG_FILE_PREFIX + System.currentTimeMillis() + LOG_FILE_EXTENSION;
        URL extnURL = URLFactory.newURL(extensionDir(), fileName);
        return URLFactory.newFileURL(new File(extnURL.getPath()));
    }

    /**
     * Get the system directory where log files are to be stored.
     * @return directory URL
     */
    private URL extensionDir() {
        if (_extensionDir == null) {
            _extensionDir = (ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.extras"));
        }
        return _extensionDir;
    }

    /**
     * Go through usage logs and attempt to send them to the server.
     * If successful, delete log file.
     */
    private void processUnsentLogs() {
        File[] unsentLogs = getPendingLogs();
        if (unsentLogs != null && unsentLogs.length > 0) {
            // Deletion is all or nothing: pending files are removed only when the whole batch is
            // sent successfully, and are otherwise kept for a later retry.
            if(FileSender.getInstance().logToServer(unsentLogs)) {
                for (File file : unsentLogs) {
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * Query extensions directory for usage logs that have not been sent to server.
     * @return null OR list of files
     */
    private File[] getPendingLogs() {
        File dirExtns = new File(extensionDir().getPath());
        return dirExtns.listFiles(LOG_FILE_FILTER);
    }

    /**
     * Delete a file.  If system property RETAIN_USAGES_TRACKING_LOGS_PROPERTY is
     * true, files will be renamed to keep usage tracking files.
     * @param file to delete
     */
    private void deleteFile(File file) {
        // When the retain property is true, sent or aged logs are renamed to .bak rather than
        // deleted.
        if(Boolean.getBoolean(RETAIN_USAGES_TRACKING_LOGS_PROPERTY)) {
            backupFile(file);
        }
        else {
            try {
                URL fileURL = file.toURI().toURL();
                URLFileSystem.delete(fileURL);
            }
            catch (MalformedURLException e) {
                // If the path cannot be turned into a URL, deletion is deferred until the JVM
                // exits.
                file.deleteOnExit();
            }
        }
    }

    /**
     * Rename filename to [name].bak
     * @param file
     */
    private void backupFile(File file) {
        try {
            URL src = file.toURI().toURL();
            URL tgt = URLFactory.newURL(URLFactory.newDirURL(file.getParent()), file.getName() + ".bak");
            boolean success = URLFileSystem.renameTo(src, tgt);
            Logger.fine(UsagesTracker.class, String.format("%s %s %s %s %s", "Rename",
                    URLFileSystem.getPlatformPathName(src), "to\n             ",
                    URLFileSystem.getPlatformPathName(tgt), success? "succeeded" : "failed"));
        } catch (MalformedURLException e) {
            Logger.warn(UsagesTracker.class, "Failed to backup log file: " + file, e);
        }
    }

    /**
     * Delete any/all log files that haven't been modified in the past week.
     */
    private void purgeOldLogs() {
        File[] logs = getPendingLogs();
        if (logs != null && logs.length > 0) {
            for (File file : logs) {
                maybePurgeFile(file);
            }
        }
    }

    /**
     * Delete any logs that haven't been touched in past week
     * @param file to evaluate and possibly delete
     */
    private void maybePurgeFile(File file) {
        // delete logs older than a week
        long dateModified = file.lastModified();
        Calendar historicalPoint = Calendar.getInstance();
        // The cutoff is now minus 7 days; for example, a file last modified 8 days ago is deleted.
        historicalPoint.add(Calendar.DAY_OF_MONTH, -7);

        if (historicalPoint.getTimeInMillis() > dateModified) {
            deleteFile(file);
        }
    }

    /**
     * Remove aged log files and send any unsent ones.
     */
    private void purgeAndProcessLogs() {
        if(!isOn()){
            return;
        }

        // Purging runs before sending, so stale logs are never uploaded.
        RaptorTask task = new RaptorTask<Void>("Usage Data", true, IRaptorTaskRunMode.NO_GUI) {

            @Override
            protected Void doWork() throws TaskException {
                purgeOldLogs();
                processUnsentLogs();
                return null;
            }
        };
        task.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Registers/unregisters listeners based on state of track usages
     * preference.
     */
    private void configureListeners()
    {
        // When tracking is off, the hook is removed only if one was created earlier.
        if(isOn())
        {
            ExitCommand.addShutdownHook(getShutdownHook());
        }
        else if(_shutDownHook != null)
        {
            ExitCommand.removeShutdownHook(_shutDownHook);
        }
    }

    /**
     * Returns a lazy created {@code ShutdownHook}.
     * @return {@code ShutdownHook} instance
     */
    private ShutdownHook getShutdownHook()
    {
        if(_shutDownHook == null)
        {
            _shutDownHook = new ShutdownHandler();
        }
        return _shutDownHook;
    }

    /**
     * Inner class to react to the shutdown command.
     *
     */
    private class ShutdownHandler implements ShutdownHook
    {
        public boolean canShutdown()
        {
            return true;
        }

        public void shutdown()
        {
            // The preference is checked again at shutdown, so switching tracking off mid-session
            // discards the buffered reports.
            if(!isOn())
            {
                return;
            }
            flushToFile();
        }
    }

    /**
     * Filter for log files.
     */
    private static class LogFileFilter implements FilenameFilter
    {
        public boolean accept(File dir, String name) {
            // The null check guards against null names; only names with both the prefix and the
            // .log suffix are accepted.
            return name != null && name.startsWith(LOG_FILE_PREFIX) && name.endsWith(LOG_FILE_EXTENSION);
        }
    }

    @Override
    public UsageData createUsageData() {
        return new UsageData();
    }

}

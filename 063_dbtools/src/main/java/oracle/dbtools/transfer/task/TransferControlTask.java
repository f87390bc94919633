/*
 * Drives a file-set transfer by feeding chunk copy tasks to the parent TransferTask and retuning
 * parallelism as chunks finish. doWork connects the locations and sizes the progress bar, then
 * gathers chunks and credits data already on the target. It queues only the first chunk and
 * returns; from then on, listeners on each chunk task call chunkFinished or requeue, and these
 * queue further chunks. workingQueueCount, nextChunk and the pool of target connections are shared
 * across those callbacks. Once no chunk remains and none is running, the pool is reduced to the
 * primary connection and an end admin task runs post-processing, which may call restart.
 */
package oracle.dbtools.transfer.task;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.util.Logger;

/**
 * @description
 * <p>A Transfer sub-task which controls transfer of a file set from source to target.</p>
 */
public class TransferControlTask extends TransferSubTask {

    private IRaptorTaskRunMode  mode;
    private FileSet             fileSet;
    private Location            targetLocation;

    private String              targetDir;
    private TransferTask        transferTask;

        /**
         * Progress units reserved for each admin phase, start and end: 5% of the payload.
         */
        private long adminTaskSize;
        /**
         * Guards against queueing a second end admin task, since several callbacks can find the
         * queue drained.
         */
        private boolean endAdminTaskQueued;
    private List<FileInfo>      fileInfos   = new ArrayList<FileInfo>();
    private List<FileChunk>     fileChunks  = new ArrayList<FileChunk>();

        private volatile int parallelismMin;
        private volatile int parallelismMax;
        private volatile int parallelism;
        /**
         * Cursor into fileChunks; only restart moves it back to zero.
         */
        private volatile int        nextChunk;

            /**
             * Number of re-queues a chunk gets after its first failure before it is abandoned.
             */
            private int         retryLimit              = 3;

        /**
         * Nanosecond timestamps and counters from the previous speed sample; lastSpeed of 0 marks
         * that no chunk has been measured yet.
         */
        private long            begTime;
        private volatile long   lastCount;
        private volatile double lastSpeed;
        private volatile long   lastTime;

    private String transferId;

    TransferControlTask(String name, IRaptorTaskRunMode mode, FileSet fileSet, Location targetLocation, String targetDir, TransferTask transferTask) {
        super(name, true, mode);
        this.mode               = mode;

        this.fileSet            = fileSet;
        this.targetLocation     = targetLocation;

        // Normalises the directory so file names can be appended directly.
        setTargetDir(targetDir);
        this.transferTask       = transferTask;
    }

    private
    void setTargetDir(String theTargetDir) {

        // A path containing any backslash gets a trailing backslash, otherwise a slash, e.g.
        // "C:\data" becomes "C:\data\" and "/tmp/x" becomes "/tmp/x/"; an empty string becomes
        // "/".
        targetDir = theTargetDir;
        // Terminate the directory with the separator style the path already uses.
        if (targetDir.indexOf("\\") != -1) {
            if (!targetDir.endsWith("\\"))
                targetDir += '\\';
        } else {
            if (!targetDir.endsWith("/"))
                targetDir += '/';
        }
    }

    @Override
    protected
    Void doWork() throws TaskException {

        try {

            initialize();
            determineInitialStrategy();
            startTransfer();

            return null; // Void result

        } catch (Exception e) {
            Logger.warn(getClass(), e);
            throw new TaskException(e);
        }
    }

    private
    void initialize()
            throws IOException {

        initTransferId();

        fileSet.getLocation().connect();
        targetLocation.connect();
        locationPool.put(targetLocation, true);

        // Example: a 1000-byte payload gives adminTaskSize 50 and a maximum of 1100, 50 for each
        // admin phase.
        long payloadSize = fileSet.getTotalSize();

        // Reserve a share of the progress for the start and end admin work.
        adminTaskSize = (long)(payloadSize * 0.05);
        setProgressMonitor(transferTask.getProgressMonitor());
        getProgressMonitor().setMax(payloadSize + 2 * adminTaskSize);

        setMultiSession(transferTask.isMultiSession());
        setParallelism(transferTask.getParallelism());
        // The lock is copied after setParallelism, whose call would be ignored if the lock were
        // already set.
        setParallelismLocked(transferTask.isParallelismLocked());
    }

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("-yyyyMMdd-HHmmss");
        private int workingQueueCount;

    private void initTransferId() {
        transferId = "Transfer";
        // A system property named HOSTNAME takes precedence over the environment variable; without
        // either the host part is omitted.
        String hostName = System.getProperty("HOSTNAME", System.getenv("HOSTNAME"));
        if (hostName != null && !hostName.isEmpty()) {
            transferId += '-' + hostName;
        }
        // Produces an id such as "Transfer-host-20240101-120000".
        transferId += DATE_FORMAT.format(new Date());

        Logger.info(getClass(), transferId);
    }

        private
        void determineInitialStrategy()
                throws IOException {

            // Gather file level infos together with chunking info
            for (FileInfo fileInfo : fileSet.getFileInfos(targetLocation, targetDir)) {

                // fileChunks keeps all chunks of all files in file order, which is the order
                // getNextChunkTask hands them out.
                fileInfos.add(fileInfo);
                fileChunks.addAll(fileInfo.getFileChunks());
            }

            doPreprocessingOnTarget(fileInfos, targetLocation, targetDir);

            // Determine already transferred data and reflect this in progress counters.
            for (FileInfo fileInfo : fileInfos) {

                // Credits data already on the target so the progress bar starts at the part left
                // to do.
                if (fileInfo.isTransferred()) {
                    // Complete transfers are very easy to check for.
                    getProgressMonitor().count(fileInfo.getLength());

                } else {
                    // Partial (incomplete) file transfers are counted chunk by chunk.
                    long count = 0;
                    for (FileChunk chunk : fileInfo.getFileChunks()) {
                        if (chunk.isTransferred()) {
                            count += chunk.getSize();
                        }
                    }
                    getProgressMonitor().count(count);
                }
            }
        }

            private
            void doPreprocessingOnTarget(List<FileInfo> fileInfos, Location targetLocation, String targetDir)
                    throws IOException {

                targetLocation.doPreProcessing(transferId, fileInfos, targetDir);
            }

        private
        void startTransfer() throws IOException {

            // Queue the first chunk; its speed decides the initial parallelism.
                begTime = System.nanoTime();
                lastTime = begTime;
            queueNextTransferTask();
            getProgressMonitor().setProgressOffset(adminTaskSize);
              // Starts the sample baseline at adminTaskSize, the same baseline avgSpeed subtracts
              // in chunkFinished.
              lastCount = adminTaskSize;
        }

            private
            boolean queueFinished() {

                return workingQueueCount == 0;
            }

        private
            void queueNextTransferTask()
                    throws IOException {

            TransferChunkTask task = getNextChunkTask();

            // Each queued chunk task raises workingQueueCount; it only drops when a chunk finishes
            // or is abandoned, so a retried chunk keeps its slot.
            if (null != task) {
                    workingQueueCount++;
                transferTask.addTask(task);
            } else if (queueFinished() && !endAdminTaskQueued) {
                endAdminTaskQueued = true;
                cleanupLocationPool();
                queueEndAdminTask();
            }
        }

            private
            void queueEndAdminTask()
                    throws IOException {

                TransferEndAdminTask  task = new TransferEndAdminTask(transferId, fileInfos, targetLocation, targetDir, mode);
                task.getDescriptor().addListener(new RaptorTaskAdapter() {
                    @Override
                    public void taskCancelled(RaptorTaskEvent event) {

                        // No local action needed
                    }

                    @Override
                    public void taskFailed(RaptorTaskEvent event) {

                        Throwable t = event.getThrowable();

                        if (null != t) {

                            // A restart request from post-processing restarts the chunk loop
                            // instead of ending the transfer.
                            if (t instanceof TransferRestartRequest) {

                                Logger.info(getClass(), t);
                                restart();

                            } else {
                                Logger.severe(getClass(), t);
                            }
                        }
                    }

                    @Override
                    public void taskFinished(RaptorTaskEvent event) {

                        // Credits the end admin share, which brings progress to its maximum.
                        getProgressMonitor().count(adminTaskSize);
                        // The parallelism range observed during the transfer is logged, each value
                        // less one, as the other parallelism log lines do.
                        Logger.info(getClass(), "parallelism=" + (parallelismMin -1) + (parallelismLocked? " (LOCKED)" : "-" + (parallelismMax-1)));
                    }
                });

                transferTask.addTask(task);
            }

        private
        TransferChunkTask getNextChunkTask() {

            // Skips chunks that are already transferred and returns null when the list is
            // exhausted.
            while (nextChunk < fileChunks.size()) {

                FileChunk chunk = fileChunks.get(nextChunk++);

                if (!chunk.isTransferred())
                    return getChunkTask(chunk);
            }

            return null;
        }

            private
            TransferChunkTask getChunkTask(final FileChunk fileChunk) {

                // In multi-session mode this takes a pooled or newly cloned connection and marks
                // it busy; the listeners below put it back as available.
                Location tgtLocation = getAvailableTargetLocation();

                final TransferChunkTask task = new TransferChunkTask(fileChunk, tgtLocation, mode);
                final FileInfo fileInfo = fileChunk.getFileInfo();
                TransferTaskProgressMonitor fileProgressMonitor = fileInfo.getProgressMonitor();
                // The file-level monitor is created once per file and shared by all of its chunks,
                // so per-file progress adds up across chunks.
                if (null == fileProgressMonitor) {
                    // Use the control monitor as the base level
                    fileProgressMonitor = new TransferTaskProgressMonitor(getProgressMonitor());
                    fileInfo.setProgressMonitor(fileProgressMonitor);
                }
                // Add a new level for the chunk monitor.
                task.setProgressMonitor(new TransferTaskProgressMonitor(fileProgressMonitor));
                task.getDescriptor().addListener(new RaptorTaskAdapter() {

                    @Override
                    public void taskCancelled(RaptorTaskEvent event) {
                    }

                    @Override
                    public void taskFailed(RaptorTaskEvent event) {

                        if (null != event.getThrowable()) Logger.warn(getClass(), event.getThrowable());

                        // Discount the current chunk progress from the current total progress.
                        long count = task.getProgressMonitor().getCount();
                        // Removes the partial bytes of the failed attempt, so the retry does not
                        // count them twice.
                        getProgressMonitor().count(-count);

                        // Re-queue the copy task.
                        locationPool.put(task.getTargetLocation(), true);
                        // The connection is returned as available before the retry, so the retry
                        // may pick it up again.
                        requeue(fileChunk);

                    }

                    @Override
                    public void taskFinished(RaptorTaskEvent event) {

                        try {

                            locationPool.put(task.getTargetLocation(), true);
                            // IOException from queueing the next chunk is only logged, because a
                            // listener has no caller to rethrow to.
                            chunkFinished(fileChunk);

                        } catch (IOException e) {
                            Logger.severe(getClass(), e);
                        }
                    }
                });

                return task;
            }

    private boolean multiSession = true;
        public
        boolean isMultiSession() {
            return multiSession;
        }
        public
        void setMultiSession(boolean multiSession) {
            this.multiSession = multiSession;
        }

    /**
     * Maps each target connection to true when it is free for a new chunk and false while a chunk
     * uses it.
     */
    private Map<Location, Boolean> locationPool = new HashMap<Location, Boolean>();
        /**
         * Scratch list for connections that failed to reconnect; it is emptied on every call of
         * getAvailableTargetLocation.
         */
        private List<Location>         deadLocations = new ArrayList<Location>();

        private boolean parallelismLocked;

        /**
         * Picks a free pooled target connection, or clones a new one when none is free.
         */
        private
        Location getAvailableTargetLocation() {

            // With single-session mode or a target that can't be cloned, every chunk shares the
            // primary connection.
            if (isMultiSession() && targetLocation.isCloneable()) {

                Location tgtLocation = null;

                for (Location location: locationPool.keySet()) {

                    // The first free entry that reconnects is chosen; one that throws is recorded
                    // as dead and the search continues.
                    if (locationPool.get(location)) {

                        try {

                            location.connect();
                            tgtLocation = location;

                        } catch (IOException e) {
                            deadLocations.add(location);
                            continue;
                        } finally {
                            // The flag is cleared in both cases; changing the value of an existing
                            // key isn't a structural change, so the iteration can go on, while
                            // removals wait for the loop below.
                            locationPool.put(location, false);
                        }
                        break;
                    }
                }

                // Dead locations are removed and disconnected after iterating over the pool
                for (Location deadLocation : deadLocations) {
                    locationPool.remove(deadLocation);
                    deadLocation.disconnect();
                }
                deadLocations.clear();

                if (null == tgtLocation) {

                    // A new clone is added to the pool as busy; if it can't connect, the chunk
                    // uses the primary connection, and the clone never enters the pool.
                    tgtLocation = targetLocation.clone();
                    try {

                        tgtLocation.connect();
                        locationPool.put(tgtLocation, false);

                    } catch (IOException e) {
                        // connect failed and this location must be dead.
                        tgtLocation = targetLocation;   // default back to the primary connection
                    }
                }

                return tgtLocation;
            }

            return targetLocation;
        }

        /**
         * During post-processing, it's safer to access the admin location directly
         */
        private
        void cleanupLocationPool() {

            // Disconnects every clone but keeps the primary connection, and marks it free for the
            // end admin task.
            for (Location location: locationPool.keySet()) {

                if (targetLocation != location)
                    location.disconnect();
            }

            locationPool.clear();
            locationPool.put(targetLocation, true);

        }

        protected
        synchronized void chunkFinished(FileChunk fileChunk)
                throws IOException {

            // Frees the finished chunk's slot before deciding how many new chunks to queue.
            workingQueueCount--;

            long curCount = getProgressMonitor().getCount();
            long maxCount = getProgressMonitor().getMax();
            // Example: a count of 550 of a maximum of 1100 gives curPct 50.00.
            double curPct = ((double)(curCount * 100))/maxCount;

            // No progress since the last measurement
            if (curCount == lastCount) {
                queueNextTransferTask();
                return;
            }

            long    curTime     = System.nanoTime();
            // Seconds since the previous sample and since the start; speeds are progress units,
            // bytes in the payload, per second.
            double  time        = (curTime - lastTime) / 1000000000.0;
            double  timeTot     = (curTime - begTime)  / 1000000000.0;

            double  curSpeed    = (double)(curCount  -  lastCount)    / time;
            double  avgSpeed    = (double)(curCount  -  adminTaskSize)/ timeTot;
            double  pctChange   = 0d;

            if (0d == lastSpeed) {

                // This is the first chunk finished.

                // If there's an initial "guess" on parallelism then we don't evaluate the speed. The user can
                // set the parallelism value before starting a transfer.
                if (0 < getParallelism()  && isParallelismLocked()) {

                    Logger.info(getClass(), "Preset locked parallelism (" + (parallelism -1) + ") 1st chunk speed: " + inByteFormat(curSpeed));

                } else {

                    // The lock is lifted briefly so that setParallelism takes effect, then
                    // restored.
                    boolean wasParallelismLocked = isParallelismLocked();
                    setParallelismLocked(false);

                    // 4194304 is 4 MiB; a first chunk slower than 4 MiB per second starts at
                    // parallelism 5, a faster one at 7.
                    boolean slowNetwork = curSpeed < 4194304;
                    if (slowNetwork)
                        setParallelism(5);
                    else
                        setParallelism(7);

                    Logger.info(getClass(), "Determine initial parallelism (" + (parallelism -1) + ") from 1st chunk speed: " + inByteFormat(curSpeed));

                    setParallelismLocked(wasParallelismLocked);
                }

                // queue enough chunks to fill the parallel "slots".
                int p = getParallelism();
                // Queues p-1 tasks, e.g. four for parallelism 5, on top of the slot just freed.
                for (int n=1; n<p; n++) {

                    queueNextTransferTask();
                }
            } else {

                // Adjust parallelism after a chunk is done
                pctChange = (curSpeed * 100)/ lastSpeed;
                double hysteresis = 20d;

                // Speed went up noticeably: add a parallel slot
                if (pctChange > 100 + hysteresis && getParallelism() < 9 && !isParallelismLocked()) {

                    setParallelism(parallelism + 1);
                    queueNextTransferTask();
                }

                // Speed dropped noticeably: give up a slot instead of queueing a replacement
                if (pctChange < 100 - 2 * hysteresis && getParallelism() > getMinParallelism())
                    setParallelism(parallelism - 1);
                else {

                    // replace the finished chunk
                    queueNextTransferTask();
                }

                // Ensures at least one task runs when the slots have shrunk to none, and lets an
                // empty chunk list reach the end admin step.
                if (workingQueueCount == 0)
                    queueNextTransferTask();
            }
            // Locks on the class, the same lock the static synchronized inByteFormat holds, so use
            // of the shared static df doesn't overlap.
            synchronized (TransferControlTask.class) {
            Logger.fine(getClass(), fileChunk.getName()
                    + ", curPct=" + df.format(curPct)
                    + ", parallelism=" + parallelism
                    + ", lastSpeed=" + inByteFormat(lastSpeed)
                    + ", curSpeed ="  + inByteFormat(curSpeed)
                    + ", pctChange=" + df.format(pctChange)
                    + ", avgSpeed=" + inByteFormat(avgSpeed));
            }

            // These values become the baseline for the next sample.
            lastCount   = curCount;
              lastSpeed   = curSpeed;
              lastTime    = curTime;
        }

        protected
        boolean isParallelismLocked() {
            return parallelismLocked;
        }

        protected
        void setParallelismLocked(boolean parallelismLocked) {
            this.parallelismLocked = parallelismLocked;
        }

        protected
        int getMinParallelism() {
            return parallelismMin;
        }

        protected
        int getParallelism() {

            return parallelism;
        }

        protected
        void setParallelism(int newParallelism){

            // While locked, every change is ignored, including the adjustments made in
            // chunkFinished.
            if (isParallelismLocked())
                return;

            // The first nonzero call after start sets the minimum; later calls widen the min and
            // max bounds, e.g. 7, then 6, gives min 6 and max 7.
            if (0 == parallelism)
                parallelismMin = newParallelism;

            parallelism = newParallelism;
            // The parent task is told each new value.
            transferTask.setParallelism(parallelism);

            if (parallelismMin > parallelism)
                parallelismMin = parallelism;
            if (parallelismMax < parallelism)
                parallelismMax = parallelism;

            Logger.fine(getClass(), String.valueOf(parallelism - 1));
        }

        protected
        synchronized void requeue(FileChunk fileChunk) {

            // retries returns the count before this failure, so counts 0, 1 and 2 get re-queued
            // and the fourth failure of a chunk abandons it.
            if (retries(fileChunk) < retryLimit) {

                transferTask.addTask(getChunkTask(fileChunk));

            } else {

                // The abandoned chunk gives up its slot, and the next chunk is queued in its
                // place.
                workingQueueCount--;
                Logger.severe(getClass(), "Retry limit exhausted for: " + fileChunk.getName());
                // Continue with the transfer of the remaining chunks/files
                try {
                    queueNextTransferTask();
                } catch (IOException e) {
                    Logger.severe(getClass(), e);
                }
            }
        }

        protected
        synchronized void restart() {

            // Takes back progress for every chunk still untransferred, including ones whose
            // attempts counted bytes, so the rerun counts them again from zero.
            long redoProgress = 0;
            for (FileChunk chunk : fileChunks) {
                if (!chunk.isTransferred()) {
                    redoProgress -= chunk.getSize();
                }
            }
            getProgressMonitor().count(redoProgress);

            try {
                // Reset the speed measurement so the first-chunk logic runs again
                lastSpeed  = 0d;
                // Rewinding the cursor makes getNextChunkTask revisit every chunk; it skips ones
                // already transferred.
                nextChunk = 0;
                endAdminTaskQueued = false;
                // Only one task is queued, and the first-chunk logic in chunkFinished picks the
                // parallelism again.
                queueNextTransferTask();
            } catch (IOException e) {
                Logger.severe(getClass(), e);
            }
        }

        private Map<FileChunk, Integer>  chunkRetryCount = new HashMap<FileChunk, Integer>();

            private
            int retries(FileChunk fileChunk) {

                // Returns how many times the chunk was already retried and records one more; the
                // first call for a chunk returns 0.
                Integer count = chunkRetryCount.get(fileChunk);
                count = null == count ? 0 : count;
                chunkRetryCount.put(fileChunk, count + 1);

                return count;
            }

        private static      DecimalFormat   df = new DecimalFormat("#0.00");
        public static synchronized
        String inByteFormat(double size){
            // Divides by 1024 until the value is below one of the next unit, e.g. 5,000,000 gives
            // "4.77 MiB"; values of a thousand TiB or more stay in TiB.
            double tmp = size/1024d;
            if (tmp < 1d) return df.format(tmp * 1024d) + " B";
            tmp = tmp/1024d;
            if (tmp < 1d) return df.format(tmp * 1024d) + " KiB";
            tmp = tmp/1024d;
            if (tmp < 1d) return df.format(tmp * 1024d) + " MiB";
            tmp = tmp/1024d;
            if (tmp < 1d) return df.format(tmp * 1024d) + " GiB";

            return df.format(tmp) + " TiB";
        }


    @Override
    protected
    void tearDown() {

        super.tearDown();
    }
}

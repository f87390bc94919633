/*
 * Provides a transfer Location backed by an object storage REST service, using a client built from
 * a named profile. connectImpl must run first, because it creates the client that every read,
 * write, list, exists and delete request goes through. Each call resolves a relative path against
 * the configured storage URL with getTargetUrl. Reads return streams that close the HTTP response
 * and check an MD5 when closed. Writes buffer into a temp file and upload from a background task
 * once the stream is closed, and BusyTaskListener entries in a shared list let disconnect wait for
 * those uploads. The main method and the test methods exercise these paths against a live
 * namespace.
 */
package oracle.dbtools.transfer.location;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.stream.Stream;

import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.http.entity.DynamicInputStreamWrapper;
import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.task.TransferTask;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.InputStreamProgressWrapper;
import oracle.dbtools.transfer.utility.MD5;
import oracle.dbtools.transfer.utility.RunnableTimer;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Pair;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class OracleOciStorageLocation extends Location {
    /**
     * Logging source for static contexts and the nested static listeners, where getClass() would
     * name a different class.
     */
    private final static Class<?> clazz = OracleOciStorageLocation.class;

    // oci components
    private static final String BUCKETS = "b"; // list buckets
    private static final String COMPARTMENTS = "c"; // list compartments
    private static final String OBJECTS = "o"; // list objects

    /**
     * Base URL against which every relative path is resolved. It is not final because
     * testGetTargetUrl swaps it temporarily and restores it in a finally block.
     */
    private CloudStorageUrl storageUrl;
    private String profile;
    /**
     * Null until connectImpl creates it, and clone leaves it null in the copy, so each instance
     * must be connected before any request method is used.
     */
    private OCIRESTClient client;
    /**
     * Pipe buffer of 8 * 1024 = 8192 bytes for asOutputStreamOrig. Once that many bytes are
     * unread, the writer blocks until the upload task reads some.
     */
    private static final int PIPE_SIZE = 8 * 1024;
    /**
     * Only stores the arguments; no request is made until connect runs.
     */
    public OracleOciStorageLocation(CloudStorageUrl storageUrl, String profile) {
        this.storageUrl = storageUrl;
        this.profile = profile;
    }

    @Override
    public boolean isCloneable() {
        return true;
    }

    @Override
    public Location clone() {
        // The copy shares the URL and profile but not the client, so it needs its own connect
        // before use.
        OracleOciStorageLocation clone = new OracleOciStorageLocation(storageUrl, profile);
        return clone;
    }

    @Override
    protected void connectImpl() throws IOException {
        // establish auth
        if (null == client) {
            try {
                // The client is created once and kept, so a later reconnect reuses it. Any failure
                // here, including an Error, is logged and rethrown as IOException.
                client = new OCIProfiles().getOciClient(profile);
            }
            catch (Throwable t) {
                String msg = "Unable to create client";
                Logger.severe(getClass(),msg,t);
                throw new IOException(msg,t);
            }
        }

        try {
             URL namespaceUrl = storageUrl.getNamespaceUrlAsOCI();
             // A HEAD on the namespace URL checks the credentials. Only 401 is treated as failure,
             // so other statuses such as 404 still leave the location connected.
             OCIRequest request = new OCIRequest.Builder().host(namespaceUrl.getHost()).method("head").target(namespaceUrl.getPath()).build();
             CloseableHttpResponse response = client.getResponse(request);
             try {
                 if (401 == response.getStatusLine().getStatusCode()) {
                     throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
                 }
             }
             finally {
                 // Closing in finally releases the connection whether or not the 401 check throws.
                 response.close();
             }

            Logger.info(getClass(),toString());
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
    }

    @Override
    public void disconnect() {
        // wait for outputStream tasks completion
        while (hasTask()) {
            // Polls every 250 ms while any upload is still registered in _taskListeners, logging
            // the pending tasks each round. An interrupt is logged and the loop keeps waiting, so
            // the method goes on only after every registered task has ended.
            try {
                Logger.info(getClass(), String.format("Waiting on [\n%s]", listTasks()));
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Logger.warn(getClass(), "Interrupted waiting on tasks to complete - pending operations may fail", e);
            }
        }

        // The parent disconnect runs only after the wait, so it never overlaps a registered
        // upload.
        super.disconnect();
    }

    @Override
    public InputStream asInputStream(Path path, long position, long size) throws IOException {
        // Passes no progress monitor, so the body stream is not wrapped for progress.
        return asInputStream(path, position, size, null);
    }

    /**
     * Sends a GET for the object and returns its body stream, which the caller must close: closing
     * releases the HTTP response and runs the MD5 check. A positive size asks for a byte range;
     * zero or a negative size reads the whole object and ignores position. A null return means the
     * response had no entity.
     */
    public InputStream asInputStream(Path path, long position, long size, TransferTaskProgressMonitor progressMonitor)
            throws IOException {
        InputStream in = null;
        try {
            CloudStorageUrl target = getTargetUrl(path);
            target.validateUrlAsObject();
            URL targetUrl = target.getFinalUrlAsOCI();
            OCIRequest request = new OCIRequest.Builder().host(targetUrl.getHost()).method("get").target(targetUrl.getPath()).build();
            boolean rangedRequest = false;
            if (0 < size) {
                // The range end is inclusive, so position 19 with size 17 gives "bytes=19-35",
                // exactly 17 bytes.
                String range = "bytes="+position+"-"+(position+size-1);
                request.addHeader("Range", range);
                rangedRequest = true;
            }

            CloseableHttpResponse response = client.getResponse(request);
            try {
                int statusCode = response.getStatusLine().getStatusCode();
                // A full read accepts only 200, and a ranged read also accepts 206. Any other
                // status, including 206 for an unranged request, throws with the reason phrase.
                if (200 != statusCode) {
                    if (!(rangedRequest && 206 == statusCode)) {
                        throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
                    }
                }
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // close on response close
                    in = entity.getContent();
                    if (progressMonitor != null) {
                        // Without a Content-Length header, the progress wrapper gets -1 as the
                        // expected length.
                        Header lengthHeader = response.getFirstHeader("Content-Length");
                        String length = (null == lengthHeader) ? null : lengthHeader.getValue();
                        long len = (null == length) ? -1 : Long.parseLong(length);
                        in =  new InputStreamProgressWrapper(in, progressMonitor, len);
                    }
                    Header objectManifestHeader = response.getFirstHeader("x-object-meta-X-Object-Manifest");
                    if (objectManifestHeader != null) {
                        rangedRequest = true;
                    }
                    // A ranged read, or an object whose response carries a manifest header, skips
                    // the MD5 check, because the content-md5 header then describes the whole
                    // object or a composite rather than the bytes being streamed. A full read
                    // whose response lacks content-md5 also skips the check.
                    final Header md5Header = rangedRequest ? null : response.getFirstHeader("content-md5");
                    final String md5Promised = (null == md5Header) ? null : md5Header.getValue();
                    final MessageDigest md5MessageDigest;
                    // The digest wraps the stream only when a promised value exists and does not
                    // begin with a double quote; in every other case no check is made on close.
                    if (null != md5Promised && !md5Promised.startsWith("\"")) {
                        md5MessageDigest = MD5.getMessageDigest();
                        in = new DigestInputStream(in, md5MessageDigest);
                    }
                    else {
                        md5MessageDigest = null;
                    }
                    in = new FilterInputStream(in) {
                        @Override
                        public void close() throws IOException {
                            super.close();
                            response.close();
                            // check MD5
                            if (null != md5Promised && !md5Promised.startsWith("\"")) {
                                // The digest covers only the bytes actually read, so closing
                                // before the end of the body yields a different hash and throws.
                                // The response is already closed at that point, so a mismatch
                                // still releases the connection.
                                String md5Received = new String(Base64.encodeBase64(md5MessageDigest.digest(), false));
                                if (!md5Promised.equals(md5Received)) {
                                    throw new IOException(String.format("\n\tMD5 %s\n\t!=  %s", md5Promised, md5Received));
                                }
                                Logger.info(getClass(), String.format("MD5 %s == %s", md5Promised, md5Received));
                            }
                          }
                    };
                }
            }
            finally {
                // close locally if no content
                if (null == in) {
                    // While in is still null (no entity, or a throw before the content was taken),
                    // nothing else will close the response, so it is closed here.
                    response.close();
                }
            }
            return in;
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
    }

    private OutputStream asOutputStreamTemp(CloudStorageUrl target) throws IOException {
        OutputStream out = null;

        return out;
    }

    /**
     * Returns a stream that writes to a local temp file; nothing is uploaded until close. Close
     * schedules a background upload task and returns without waiting for it. Callers learn the
     * outcome from aListener: call waitForDone, then getThrowable, which stays null on success.
     */
    public OutputStream asOutputStream(Path path, UserTaskListener aListener) throws IOException {
        Logger.info(getClass(), String.valueOf(path));
        OutputStream os = null;
        UserTaskListener listener = aListener;
        try {
            CloudStorageUrl targetCsu = getTargetUrl(path);
            targetCsu.validateUrlAsObject();

            // buffer into a temp file, upload on close
            Path tempPath = Files.createTempFile(
                    FileSystems.getDefault().getPath(System.getProperty("java.io.tmpdir")),
                    targetCsu.getNameSpace() + "_" + targetCsu.getBucket() + "_", null);
            // The temp file sits in java.io.tmpdir with a name starting with the namespace and
            // bucket, for example "ns_b1_" followed by a random part and the default ".tmp"
            // suffix.
            File tempFile = tempPath.toFile();
            os = new FileOutputStream(tempFile);
            os = new FilterOutputStream(os) {
                @Override
                public void close() throws IOException {
                    // The file is closed first so every written byte is on disk before it is
                    // reopened for reading.
                    super.close();
                    // This input stream is read by the task and handed to copy, and the task
                    // closes it afterwards.
                    InputStream is = new BufferedInputStream(new FileInputStream(tempFile));
                    String name = String.valueOf(targetCsu.getFinalUrlAsOCI().getPath());
                    // The task is named after the object's URL path, which is the name describe
                    // prints in the disconnect log.
                    RaptorTask<Void> task = new RaptorTask<Void>(name, true, IRaptorTaskRunMode.NO_GUI) {
                        @Override
                        protected Void doWork() throws TaskException {
                            try {
                                String target = null == path ? null : path.toString();
                                try {
                                    // copy resolves the same relative path again and uses the
                                    // default progress monitor with REPLACE_EXISTING.
                                    copy(is, target);
                                } finally {
                                    is.close();
                                }
                            } catch (Throwable t) {
                                // TaskException passes through unchanged; anything else is
                                // wrapped, since TaskException is the only checked type doWork may
                                // throw.
                                if (t instanceof TaskException) {
                                    throw (TaskException) t;
                                }
                                throw new TaskException(t);
                            }
                            return null;
                            }
                        };
                    // The wrapper forwards every event to the caller's listener, then deletes the
                    // temp file once the task ends. That keeps the caller's done flag in step with the
                    // cleanup.
                    if (listener !=null) task.getDescriptor().addListener(new UserTaskListenerWrapper(listener) {
                        @Override
                        public void done() {
                            super.done();
                            tempFile.delete();
                        }

                        @Override
                        public void stateChanged(RaptorTaskEvent event) {
                            super.stateChanged(event);
                            // This branch deletes the file when the task ends. The forwarded
                            // finish, fail and cancel callbacks run the delegate's own done(), not
                            // the override above.
                            if (!event.getTaskDescriptor().getStatus().isAlive()) {
                                tempFile.delete();
                            }
                        }
                    });
                    else task.getDescriptor().addListener(new UserTaskListener() {
                        @Override
                        public void done() {
                            super.done();
                            tempFile.delete();
                        }});
                    // Its taskScheduled adds it to _taskListeners, so disconnect waits for this
                    // upload.
                    BusyTaskListener ourListener = new BusyTaskListener();
                    task.getDescriptor().addListener(ourListener);
                    // There is no wait for the task to start here, because the file already holds
                    // all the data before the task is scheduled.
                    RaptorTaskManager.getInstance().addTask(task);
                }
            };
            return os;
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
}
    // PipedOutputStream variant, uploads while the stream is written
    public OutputStream asOutputStreamOrig(Path path, UserTaskListener aListener) throws IOException {
        Logger.info(getClass(), String.valueOf(path));
        OutputStream os = null;
        UserTaskListener listener = aListener;
        try {
            CloudStorageUrl targetUrl = getTargetUrl(path);
            targetUrl.validateUrlAsObject();
            // The upload task reads this pipe while the caller writes into the other end, so the
            // data is never staged on disk.
            PipedInputStream is = new PipedInputStream(PIPE_SIZE);
            os = new PipedOutputStream(is) {
                @Override
                public void close() throws IOException {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        Logger.ignore(getClass(), e);
                    }
                    super.close();
                }
            };
            String name = String.valueOf(targetUrl.getFinalUrlAsOCI().getPath());
            RaptorTask<Void> task = new RaptorTask<Void>(name, true, IRaptorTaskRunMode.NO_GUI) {
                @Override
                protected Void doWork() throws TaskException {
                    try {
                        String target = null == path ? null : path.toString();
                        // The PUT body is read from the pipe, so it ends only when the caller
                        // closes the returned stream.
                        copy(is, target);
                    } catch (Throwable t) {
                        if (t instanceof TaskException) {
                            throw (TaskException) t;
                        }
                        throw new TaskException(t);
                    }
                    return null;
                }
            };
            // The caller's listener is added directly, because there is no temp file to clean up.
            if (listener !=null) task.getDescriptor().addListener(listener);
            BusyTaskListener ourListener = new BusyTaskListener();
            task.getDescriptor().addListener(ourListener);
            RaptorTaskManager.getInstance().addTask(task);
            // Polls every 250 ms until the upload task is running, so a reader is already draining
            // the pipe when the caller starts writing.
            ourListener.waitForStart();
            return os;
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
    }

    //
    // task controls
    //
    private List<BusyTaskListener> _taskListeners = new CopyOnWriteArrayList<>();
    /**
     * The backing list is copy-on-write: task threads add and remove entries while disconnect and
     * listTasks iterate on another thread over a snapshot. hasTask is true while any listener
     * registered at scheduling has not yet reached done.
     */
    private boolean hasTask() {
        return !_taskListeners.isEmpty();
    }

    /**
     * Builds one describe entry per pending task for the log line in disconnect.
     */
    private String listTasks() {
        StringBuilder buf = new StringBuilder();
        for (OracleOciStorageLocation.BusyTaskListener listener : _taskListeners) {
            buf.append(describe(listener)).append('\n');
        }
        return buf.toString();
    }

    private void removeTask(BusyTaskListener task) {
        // Removing an entry that is not in the list leaves the list unchanged.
        _taskListeners.remove(task);
    }
    private void addTask(BusyTaskListener task) {
        _taskListeners.add(task);
    }

    /**
     * Internal tracker attached to each upload task by both output stream methods. It adds itself
     * to _taskListeners when the task is scheduled and removes itself when the task is cancelled,
     * fails or finishes, which is what disconnect waits on. It also keeps the last descriptor for
     * describe.
     */
    private class BusyTaskListener extends RaptorTaskAdapter {
        private boolean started;
        private RaptorTaskDescriptor taskDescriptor;

        public boolean hasStarted() { return started; }

        /**
         * Polls every 250 ms with no timeout and returns once taskRunning has set started.
         */
        public void waitForStart() throws InterruptedException {
            while (!hasStarted()) {
                Thread.sleep(250);
            }
        }

        protected RaptorTaskDescriptor getTaskDescriptor() { return taskDescriptor; }

        @Override
        public void stateChanged(RaptorTaskEvent event) {
            super.stateChanged(event);
            // Keeps the latest descriptor so listTasks can print its name, status and message.
            taskDescriptor = event.getTaskDescriptor();
        }

        @Override
        public void taskScheduled(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event));
            // Registration happens when the task is scheduled, not when it starts, so disconnect
            // also waits for tasks that are queued but not yet running.
            addTask(this);
        }

        public void taskRunning(RaptorTaskEvent event) {
            started = true;
        }

        public void taskCancelled(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event));
            done();
        }

        public void taskFailed(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event), event.getThrowable());
            done();
        }

        public void taskFinished(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event));
            done();
        }

        /**
         * Called from each terminal callback; removal takes the task out of what disconnect waits
         * on.
         */
        protected void done() {
            removeTask(this);
        }

    }

    /**
     * This is a caller-side handle for one task. It records whether the task started, whether it
     * is done, its last status, and the throwable from a failure. Only the done field is
     * volatile, so the other fields rely on the other thread's writes becoming visible.
     */
    public static class UserTaskListener extends RaptorTaskAdapter {
        private Throwable _taskThrowable;
        private boolean started;
        private volatile boolean done;
        private IRaptorTaskStatus _status;

        public Throwable getThrowable() { return _taskThrowable; }

        public boolean hasStarted() { return started; }

        public void waitForStart() throws InterruptedException {
            while (!hasStarted()) {
                Thread.sleep(250);
            }
        }

        public boolean isDone() {  return done; }

        /**
         * Polls every 250 ms with no timeout and returns once the task is cancelled, fails,
         * finishes, or done() is called directly.
         */
        public void waitForDone() throws InterruptedException {
            while (!isDone()) {
                Thread.sleep(250);
            }
        }

        public IRaptorTaskStatus getStatus() { return _status; }

        public void taskRunning(RaptorTaskEvent event) {
            started = true;
        }

        @Override
        public void stateChanged(RaptorTaskEvent event) {
            super.stateChanged(event);
            // Records the latest status, which getStatus returns to other threads.
            _status = event.getTaskDescriptor().getStatus();
        }

        public void taskCancelled(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event));
            done();
        }

        public void taskFailed(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event), event.getThrowable());
            // The throwable is stored before the volatile write in done(), so a thread that sees
            // isDone return true also sees it.
            _taskThrowable = event.getThrowable();
            done();
        }

        public void taskFinished(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event));
            done();
        }

        /**
         * Public so that a subclass can add work at the end of a task, as asOutputStream does to
         * delete its temp file.
         */
        public void done() {
            done = true;
        }
    }

    /**
     * Forwards the listed callbacks, every getter and both waits to a delegate. A subclass can
     * therefore add end-of-task work while the caller keeps polling its own listener. The
     * wrapper's own fields are never written or read, since every method that would touch them is
     * forwarded.
     */
    public static class UserTaskListenerWrapper extends UserTaskListener {
        UserTaskListener delegate;

        public UserTaskListenerWrapper(UserTaskListener listener) {
            super();
            delegate = listener;
        }

        @Override
        public void done() {
            // Sets the delegate's flag rather than this object's, so isDone on either object
            // reports the same value.
            delegate.done();
        }

        @Override
        public void taskPaused(RaptorTaskEvent event) {
            delegate.taskPaused(event);
        }

        @Override
        public void taskScheduled(RaptorTaskEvent event) {
            delegate.taskScheduled(event);
        }

        @Override
        public void messageChanged(RaptorTaskEvent event) {
            delegate.messageChanged(event);
        }

        @Override
        public void progressChanged(RaptorTaskEvent event) {
            delegate.progressChanged(event);
        }

        @Override
        public String toString() {
            // Includes the delegate, so log lines show which caller listener is wrapped.
            return super.toString() + "[delegate="+delegate.toString()+']';
        }

        @Override
        public Throwable getThrowable() {
            return delegate.getThrowable();
        }

        @Override
        public boolean hasStarted() {
            return delegate.hasStarted();
        }

        @Override
        public void waitForStart() throws InterruptedException {
            delegate.waitForStart();
        }

        @Override
        public boolean isDone() {
            return delegate.isDone();
        }

        @Override
        public void waitForDone() throws InterruptedException {
            delegate.waitForDone();
        }

        @Override
        public IRaptorTaskStatus getStatus() {
            return delegate.getStatus();
        }

        @Override
        public void taskRunning(RaptorTaskEvent event) {
            delegate.taskRunning(event);
        }

        @Override
        public void stateChanged(RaptorTaskEvent event) {
            delegate.stateChanged(event);
        }

        @Override
        public void taskCancelled(RaptorTaskEvent event) {
            delegate.taskCancelled(event);
        }

        @Override
        public void taskFailed(RaptorTaskEvent event) {
            delegate.taskFailed(event);
        }

        @Override
        public void taskFinished(RaptorTaskEvent event) {
            delegate.taskFinished(event);
        }
    }

    protected static String describe(RaptorTaskEvent event) {
        return describe(event.getTaskDescriptor());
    }

    protected static String describe(BusyTaskListener listener) {
        return describe(listener.getTaskDescriptor());
    }

    protected static String describe(RaptorTaskDescriptor rtd) {
        String msg = rtd.getMessage();
        // A null message prints as an empty string. Each entry starts and ends with a newline so
        // entries stack cleanly in multi-line logs.
        String desc = String.format("\n    %s %s %s\n", rtd.getName(), rtd.getStatus(), (null == msg) ? "" : msg);
        return desc;
    }

    //
    // implementation
    //
    private CloudStorageUrl getTargetUrl(Path path) throws IOException {
        // align Windows path to URL path
        return getTargetUrl((null == path) ? null : path.toString().replace("\\","/"));
    }

    /**
     * A null or empty path returns the configured storageUrl instance itself. Any other path
     * builds a new CloudStorageUrl from the final URL and qualifies it with the path, so the
     * configured object is never changed. The Path overload above first turns backslashes into
     * slashes, so "\b\testbucket" becomes "/b/testbucket".
     */
    private CloudStorageUrl getTargetUrl(String path) throws IOException {
        try {
            if (path == null || path.isEmpty()) {
                return storageUrl;
            }
            CloudStorageUrl targetUrl = new CloudStorageUrl(storageUrl.getFinalUrl());
            targetUrl.qualifiedUrl(path);
            return targetUrl;
        }
        catch (Throwable t) { throw asIOException(t); }
    }


    public long copy(InputStream in, String target) throws IOException {
       // Uses a fresh SimpleByteProgressMonitor and REPLACE_EXISTING; both upload tasks call this
       // overload.
       return copy(in, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public long copy(InputStream in, String target, TransferTaskProgressMonitor progressMonitor, CopyOption... options) throws IOException {
        Logger.info(getClass(),target);
        // in.available() is read once, before the upload starts. It is both the expected length
        // given to the progress wrapper and the value this method returns.
        long length = in.available();
        try {
            // Paths.get turns the string into a Path so the backslash normalization in
            // getTargetUrl applies.
            CloudStorageUrl csUrl = getTargetUrl(Paths.get(target));
            csUrl.validateUrlAsObject();
            URL targetUrl = csUrl.getFinalUrlAsOCI();
            InputStream inw =  new InputStreamProgressWrapper(in, progressMonitor, length);
            MessageDigest digest = MD5.getMessageDigest();
            // The digest wraps the progress wrapper, so it hashes exactly the bytes the request
            // body consumes.
            InputStream ing = new DigestInputStream(inw, digest);
            if (in instanceof PipedInputStream) {
                // Only piped input, such as that from asOutputStreamOrig, gets this extra wrapper.
                ing = new DynamicInputStreamWrapper(ing);
            }
            OCIRequest request = new OCIRequest.Builder().host(targetUrl.getHost()).method("put").target(targetUrl.getPath()).inputStream(ing).build();
            CloseableHttpResponse response = client.getResponse(request);
            try {
                if (200 != response.getStatusLine().getStatusCode()) {
                    throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
                }
            }
            finally {
                // check MD5
                String md5Promised = new String(Base64.encodeBase64(digest.digest(), false));
                // The local digest is taken in finally, after the body has been sent. It is
                // compared with the opc-content-md5 response header only when the status is 200;
                // for any other status, the IOException from the try stands. A missing header
                // fails the comparison and throws.
                Header md5Header = response.getFirstHeader("opc-content-md5");
                String md5Received = (null == md5Header) ? null : md5Header.getValue();
                response.close();
                if (200 == response.getStatusLine().getStatusCode()) {
                    if (!md5Promised.equals(md5Received)) {
                        throw new IOException(String.format("\n\tMD5 %s\n\t!=  %s", md5Promised, md5Received));
                    }
                    Logger.info(getClass(), String.format("MD5 %s == %s", md5Promised, md5Received));
                }
            }
            return length;
        }
        catch (Throwable t) { throw asIOException(t); }
    }

    /**
     * Deletes the object. Only 204 counts as success; any other status throws with the reason
     * phrase.
     */
    public void delete(String target) throws IOException {
        Logger.info(getClass(), target);
        try {
            CloudStorageUrl csUrl = getTargetUrl(Paths.get(target));
            csUrl.validateUrlAsObject();
            URL targetUrl = csUrl.getFinalUrlAsOCI();
            OCIRequest request = new OCIRequest.Builder().host(targetUrl.getHost()).method("delete").target(targetUrl.getPath()).build();
            CloseableHttpResponse response = client.getResponse(request);
            try {
                if (204 != response.getStatusLine().getStatusCode()) {
                    throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
                }
            }
            finally {
                response.close();
            }
        }
        catch (Throwable t) { throw asIOException(t); }

    }

    /**
     * Lists buckets, compartments or objects for type "b", "c" or "o", as maps parsed from the
     * JSON reply; any other type returns null. It starts from the configured storageUrl every
     * time. It also returns null when a named compartment is not found or the reply is not JSON.
     */
    public List<Map<?,?>> list(String type, String target) throws IOException {
        Logger.info(getClass(), target);
        try {
            // A typed null selects the String overload of getTargetUrl; a bare null literal would
            // be ambiguous between the two overloads.
            String t = null;
            CloudStorageUrl csUrl = getTargetUrl(t);
            URL targetUrl = csUrl.getFinalUrlAsOCI();
            String host = "";
            String path = "";

            String id = null;
            List<Map<?,?>> clist = null;

            switch (type) {
                case BUCKETS:
                    // Compartment lookups go to the host from getHostAsID, not to the storage
                    // URL's host.
                    host = csUrl.getHostAsID();
                    id = client.getTenancyId();
                    // list from specified compartment
                    // if no target specified use the tenancy
                    if (target != null && !target.isEmpty()) {
                        //find compartment id from name
                        path = "/20160918/compartments/?compartmentId="+id;
                        // id is cleared so that it stays null unless a compartment with exactly
                        // that name appears in the list under the tenancy id; in that case the
                        // method returns null.
                        id = null;
                        clist = reqList(host, path);
                        if (clist != null) {
                            for (int i = 0; i < clist.size(); i++) {
                                Map<?,?> entry = clist.get(i);
                                // The match is exact and case-sensitive, and the first match wins.
                                if (((String) entry.get("name")).equals(target)) {
                                    id = (String)entry.get("id");
                                    break;
                                }
                            }
                        } 
                        if (id == null) return null;
                    }
                    // eg https://objectstorage.us-phoenix-1.oraclecloud.com/n/{namespace}/b/"
                    if (!targetUrl.toString().endsWith("/b/")) {
                        targetUrl = csUrl.getNamespaceUrlAsOCI();
                        if (!targetUrl.toString().endsWith("/b/")) {
                            targetUrl = new URL(targetUrl.toString() + "/b/");
                        }
                    }
                    
                    host = targetUrl.getHost();
                    // use compartment as default
                    path = targetUrl.getPath() + "?compartmentId="+id;
                    break;
                case COMPARTMENTS:
                    host = csUrl.getHostAsID();
                    id = client.getTenancyId();
                    //Start at tenancy if no target specified
                    if (target != null) {
                        path = "/20160918/compartments/?compartmentId="+id;
                        id = null;
                        clist = reqList(host, path);
                        if (clist != null) {
                            for (int i = 0; i < clist.size(); i++) {
                                Map<?,?> entry = clist.get(i);
                                if (((String) entry.get("name")).equals(target)) {
                                    id = (String)entry.get("id");
                                    break;
                                }
                            }
                        } 
                        if (id == null) return null;
                        // After the name is resolved, this lists the compartments whose parent is
                        // the found id.
                        path = "/20160918/compartments/?compartmentId="+id;
                    } else {
                        //list compartments all Compartments
                        path = "/20160918/compartments/?compartmentId="+id+"&compartmentIdInSubtree=true";
                    }
                    break;
                case OBJECTS:
                    // Throws unless the configured URL names a bucket; "/o/" is then appended if
                    // missing.
                    csUrl.validateUrlAsBucket();
                    if (!targetUrl.toString().endsWith("/o/")) {
                        targetUrl = new URL(targetUrl.toString() + "/o/");
                    }
                        
                    host = targetUrl.getHost();
                    // eg https://objectstorage.us-phoenix-1.oraclecloud.com/n/{namespace}/b/{bucket}/o"
                    path = targetUrl.getPath();
                    break;
                default:
                    return null;
            }
            // return list
            return reqList(host, path);           
        }
        catch (Throwable t) { throw asIOException(t); }
    }

    /**
     * Sends a GET and parses the body. A non-200 status throws. A content type other than exactly
     * "application/json" returns null; that includes a missing entity, which defaults to a
     * non-JSON type.
     */
    private List<Map<?, ?>> reqList (String host, String path) throws IOException {
        
        try {
            OCIRequest request = new OCIRequest.Builder().host(host).method("get").target(path).build();
            CloseableHttpResponse response = client.getResponse(request);
            try {
                if (200 != response.getStatusLine().getStatusCode()) {
                    throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
                }
                HttpEntity  ent = response.getEntity();
                String ct = ent!= null && ent.getContentType() != null ? ent.getContentType().getValue():"application/octect";
                if (!ct.equals("application/json")){
                    return null;
                }
                // The body is read as UTF-8 before the finally block closes the response.
                return response != null && response.getEntity() != null ? mapList(EntityUtils.toString(response.getEntity(), "UTF-8")) : null;
           }
            finally {
                response.close();
            }
        } catch (Throwable t) { throw asIOException(t); }
    }
    
    /**
     * mapFrom returns a Map, so a reply whose top level is not already {"objects": is wrapped
     * inside that key first.
     */
    private String pre="{\"objects\":";
    private String post="}";
    
    /**
     * For example, the reply [{"name":"a"}] becomes {"objects":[{"name":"a"}]}, and the list under
     * "objects" holds one map. Null input or an empty parsed object gives an empty list.
     */
    private List<Map<?,?>> mapList(String jsonString) throws Exception {
        Map<String, ?> objectsMap = Collections.emptyMap();
         if (jsonString == null) return Collections.emptyList();
         
        if (!jsonString.startsWith(pre)) {
           StringBuffer obj = new StringBuffer();
           obj.append(pre);
           obj.append(jsonString);
           obj.append(post);
           jsonString = obj.toString();
        }
 
        objectsMap = JSON.std
            .mapFrom(jsonString);
            if (objectsMap == null || objectsMap.isEmpty()) return Collections.emptyList();
            List<Map<?,?>> listMap = (List<Map<?,?>>) objectsMap.get("objects");
            return listMap;
    }

    private static boolean DUMMY = false;

    @Override
    public ScriptOutput logExecuteScript(String tagName, String executeScriptStr, String scriptName, String targetDir) {
        return super.logExecuteScript(tagName, executeScriptStr, scriptName, targetDir);
    }

    @Override
    public ScriptOutput executeScript(String executeScriptStr, String scriptName, String targetDir) {
        return super.executeScript(executeScriptStr, scriptName, targetDir);
    }

    @Override
    public MD5 getMd5(Path path, long offset, long size) {
        return super.getMd5(path, offset, size);
    }

    @Override
    public String toString() {
        String url = storageUrl.toString();
        // Falls back to the raw URL text when getFinalUrl fails, so this line never makes toString
        // throw. A profile "p" gives "p@" followed by the URL, a space and the parent's text.
        try { url = String.valueOf(storageUrl.getFinalUrl()); }
        catch (Throwable t) { Logger.ignore(getClass(), t); }
        return profile+'@'+url+' '+super.toString();
    }

    @Override
    public boolean doPreProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException {
        return super.doPreProcessing(transferId, fileInfos, targetDir);
    }

    @Override
    public void doPostProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException, TransferRestartRequest {
        super.doPostProcessing(transferId, fileInfos, targetDir);
    }

    public static void main(String[] args) {
        // Logging is set up before anything logs, so the handler receives the first record.
        setUpLogging();
        // Connect and the tests run in a timed block. The finally block disconnects, which waits
        // for pending uploads, and then shuts down the task manager.
        RunnableTimer.time(clazz.getCanonicalName(), () -> {
            OracleOciStorageLocation storage = null;
            try {
                CloudStorageUrl csUrl = new CloudStorageUrl(NAMESPACE_URL);
                storage = new OracleOciStorageLocation(csUrl, PROFILE);
                storage.connect();
                storage.test();
            }
            catch (Throwable t) {
                Logger.severe(clazz, t);
                return;
            }
            finally {
                if (null != storage) storage.disconnect();
                RaptorTaskManager.getInstance().shutdown();
            }
        });
        if (DUMMY) {
            OracleOciStorageLocation storage = new OracleOciStorageLocation(null, "");
            storage.test();
        }
        return;
    }

    // to override or add attributes
    private static String NAMESPACE_URL = "https://objectstorage.us-phoenix-1.oraclecloud.com/n/samplenamespace";

    // override or add attributes
    private static String PROFILE = "freedb";
    /**
     * Relative bucket and object parts. Tests append them to NAMESPACE_URL for expected URLs and
     * also pass them as relative paths.
     */
    private static String BUCKET = "/b/testbucket";
    private static String OBJECT = "/o/test.object";
    /**
     * When true, setUpLogging also sends the org.apache.http logger at FINEST to the same handler.
     */
    public static boolean LOG_APACHE_HTTP = false;

    //
    // setup utility
    //
    public static void setUpLogging() {
        // The property is set before the SimpleFormatter below is created, because the formatter
        // takes its pattern from it. The fields are date and time to milliseconds, level padded to
        // six, source, message, then any throwable.
        System.setProperty("java.util.logging.SimpleFormatter.format",
                "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %4$-6s %2$s %5$s%6$s%n");
        // Prefixes each formatted record with the current thread.
        StreamHandler handler = new StreamHandler(System.err, new SimpleFormatter() {
            @Override
            public synchronized String format(LogRecord record) {
                return Thread.currentThread().toString() + ' ' + super.format(record);
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                // Flushing after each record writes it at once instead of holding it in the
                // handler's buffer.
                flush();
            } };
        handler.setLevel(Level.ALL);
        java.util.logging.Logger.getGlobal().addHandler(handler);
        if (LOG_APACHE_HTTP) {
            java.util.logging.Logger.getLogger("org.apache.http").addHandler(handler);
            java.util.logging.Logger.getLogger("org.apache.http").setLevel(Level.FINEST);
            // Keeps those records from also reaching parent handlers, so each prints once.
            java.util.logging.Logger.getLogger("org.apache.http").setUseParentHandlers(false);
        }
    }

    //
    // unit test
    //
    int OUTPUT_STREAM_MESSAGE_COUNT = 7;
    private static String filePath1 = "/Users/someuser/SHARED/test/employees.csv";

    /**
     * Runs four tests in order, each timed. A failure is logged and the next test still runs.
     */
    private void test() {
        try {
            RunnableTimer.time("testGetTargetUrl", () -> {
                try { testGetTargetUrl(null); } catch (Throwable t) { Logger.warn(getClass(), t); } });
            RunnableTimer.time("testRoundTripIO", () -> {
                try { testRoundTripIO(BUCKET); } catch (Throwable t) { Logger.warn(getClass(), t); } });
            RunnableTimer.time("testAsOutputStream", () -> {
                try { testAsOutputStream(BUCKET); } catch (Throwable t) { Logger.warn(getClass(), t); } });
             RunnableTimer.time("testObjectNameReservation", () -> {
                try { testObjectNameReservation(BUCKET); } catch (Throwable t) { Logger.warn(getClass(), t); } });
        }
        catch (Throwable t) {
            Logger.warn(getClass(), t);
        }

        return;
    }

    /**
     * Test variant of BusyTaskListener. Its done removes the listener, then calls the parent,
     * whose second removal leaves the list unchanged.
     */
    class TestTaskListener extends BusyTaskListener {
        TestTaskListener() {
            super();
        }

        @Override
        public void taskScheduled(RaptorTaskEvent event) {
            Logger.info(clazz, describe(event));
            addTask(this);
        }

        @Override
        protected void done() {
            removeTask(this);
            super.done();
        }
    }

    private static final String DATE_FORMAT_PATTERN = "yyyyMMdd_HHmmssSSS";
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    /**
     * Formats the current time with the shared pattern yyyyMMdd_HHmmssSSS for test output lines.
     */
    public static String dateTime() { return simpleDateFormat.format(new Date());}

    /**
     * Checks getTargetUrl against tables of relative paths, each paired with whether it should
     * resolve to the expected URL. Bucket paths are checked against the namespace URL; object
     * paths are checked with storageUrl set to the bucket. Every row runs; the first failure is
     * kept and thrown at the end, and storageUrl is restored in finally.
     */
    private void testGetTargetUrl(String bucketName) throws IOException {
        Logger.info(getClass(),"testGetTargetUrl "+bucketName);
        CloudStorageUrl holdStorageUrl =  storageUrl;
        try {
            Throwable failedException = null;
            final String format = "%s Testing [%s] %5s, %s == %s ?";

            CloudStorageUrl bucketCsu = new CloudStorageUrl(NAMESPACE_URL+BUCKET);
            URL bucketUrl = bucketCsu.getFinalUrlAsOCI();
            List<Pair<String,Boolean>> bucketTests = new ArrayList<>();
            // For example, "testbucket" and "/b/testbucket" must resolve to the bucket URL, while
            // "b/testbucket" and "/testbucket" must not; the backslash rows check the same cases
            // after normalization.
            bucketTests.add(new Pair(BUCKET, true));
            bucketTests.add(new Pair("b/testbucket", false));
            bucketTests.add(new Pair("/testbucket", false));
            bucketTests.add(new Pair("testbucket", true));
            bucketTests.add(new Pair("\\b\\testbucket", true));
            bucketTests.add(new Pair("b\\testbucket", false));
            bucketTests.add(new Pair("\\testbucket", false));
            for (Pair<String,Boolean> test: bucketTests) {
                Path path = Paths.get(test.first());
                URL testUrl = getTargetUrl(path).getFinalUrlAsOCI();
                // A row passes when its expected flag equals the actual URL equality, so a false
                // row passes when the URLs differ.
                if (test.second().booleanValue() == bucketUrl.equals(testUrl)) {
                    Logger.info(getClass(), String.format(format, "PASSED", test.first(), test.second(), bucketUrl, testUrl));
                    continue;
                }
                String msg = String.format(format, "FAILED", test.first(), test.second(), bucketUrl, testUrl);
                if (null == failedException) {
                    failedException = new IOException(msg);
                }
                Logger.info(getClass(), msg);
            }

            // Object rows resolve against the bucket URL from here on.
            storageUrl = bucketCsu;
            URL objectUrl = new CloudStorageUrl(NAMESPACE_URL+BUCKET+OBJECT).getFinalUrlAsOCI();
            List<Pair<String,Boolean>> objectTests = new ArrayList<>();
            objectTests.add(new Pair(OBJECT, true));
            objectTests.add(new Pair("o/test.object", false));
            objectTests.add(new Pair("/test.object", false));
            objectTests.add(new Pair("test.object", true));
            objectTests.add(new Pair("\\o\\test.object", true));
            objectTests.add(new Pair("o\\test.object", false));
            objectTests.add(new Pair("\\test.object", false));
            for (Pair<String,Boolean> test: objectTests) {
                Path path = Paths.get(test.first());
                URL testUrl = getTargetUrl(path).getFinalUrlAsOCI();
                if (test.second().booleanValue() == objectUrl.equals(testUrl)) {
                    Logger.info(getClass(), String.format(format, "PASSED", test.first(), test.second(), objectUrl, testUrl));
                    continue;
                }
                String msg = String.format(format, "FAILED", test.first(), test.second(), objectUrl, testUrl);
                if (null == failedException) {
                    failedException = new IOException(msg);
                }
                Logger.info(getClass(), msg);
            }
            if (failedException != null) throw failedException;
            Logger.info(getClass(), "testGetTargetUrl - PASSED");
        }
        catch (Throwable t) {
            Logger.warn(getClass(),"testGetTargetUrl - FAILED");
            throw asIOException(t);
        }
        finally {
            storageUrl = holdStorageUrl;
        }
    }

    /**
     * Writes seven timestamped lines a second apart through asOutputStream while hashing the
     * written bytes, waits for the upload, and downloads the object while hashing again. It then
     * deletes the object and compares the two hashes.
     */
    private void testAsOutputStream(String bucketName) throws IOException {
        Logger.info(getClass(),"testAsOutputStream "+bucketName);
        try {
            // The temp file only supplies a unique object name and is deleted at once.
            File file = File.createTempFile("testAsOutputStream", ".stream");
            String objectName = file.getName();
            file.delete();

            // test ascii text - character encoding is handled by Writer
            String targetAsString = bucketName+"/o/"+objectName;
            // The same relative path as targetAsString, built as a Path for the Path-based
            // methods.
            Path targetAsPath = Paths.get(bucketName, "o", objectName);
            UserTaskListener listener = new UserTaskListener();
            OutputStream os = asOutputStream(targetAsPath, listener);

            // wrap with MD5
            MessageDigest digestOut = MD5.getMessageDigest();
            // The digest sits outside the returned stream, so it hashes exactly what the writer
            // hands to the temp file.
            os = new DigestOutputStream(os, digestOut);

            Writer out = new OutputStreamWriter(new BufferedOutputStream(os), StandardCharsets.UTF_8);
            for (int i = 1; i < OUTPUT_STREAM_MESSAGE_COUNT + 1; ++i) {
                Thread.sleep(1000); // lots of work
                out.write(String.format("%s testAsOutputStream - %d\n", dateTime(), i));
                out.flush();
            }
            // Closing starts the upload task, waitForDone blocks until that task ends, and any
            // stored throwable is rethrown.
            out.close();
            listener.waitForDone();
            if (null != listener.getThrowable()) {
                throw listener.getThrowable();
            }

            // wrap with progress monitoring
            InputStream in = asInputStream(Paths.get(bucketName, "o", objectName), 0, 0, new SimpleByteProgressMonitor());
            // wrap with MD5
            MessageDigest digestIn = MD5.getMessageDigest();
            in = new DigestInputStream(in, digestIn);
            try {
                // The bytes are discarded and only the digest matters. Closing in also runs
                // asInputStream's own check against the response's MD5 header.
                OutputStream os1 = new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                    }
                };
                try {
                    byte[] buffer = new byte[4096];
                    int l;
                    while ((l = in.read(buffer)) != -1) {
                        os1.write(buffer, 0, l);
                    }
                    os1.flush();
                } finally {
                    os1.close();
                }
            } finally {
                in.close();
            }
            // Deletion runs before the hash comparison, so the object is removed even when the
            // hashes differ.
            delete(targetAsString);

            String md5Out = new String(Base64.encodeBase64(digestOut.digest(), false));
            String md5In = new String(Base64.encodeBase64(digestIn.digest(), false));
            if (!md5In.equals(md5Out)) {
                throw new IOException(String.format("\n\tMD5 %s\n\t!=  %s", md5Out, md5In));
            }
            Logger.info(getClass(), String.format("MD5 %s == %s", md5Out, md5In));

            Logger.info(getClass(),"testAsOutputStream - PASSED");
        }
        catch (Throwable t) {
            Logger.warn(getClass(),"testAsOutputStream - FAILED");
            throw asIOException(t);
        }
    }

    /**
     * Uploads a short string with copy and checks that it exists. It then reads the object back
     * whole and as a byte range, deletes it, and checks that it is gone.
     */
    private void testRoundTripIO(String bucketName) throws IOException {
        Logger.info(getClass(),"testRoundTripIO "+bucketName);
        try {
            File file = File.createTempFile("testRoundTripIO", ".pangram");
            String objectName = file.getName();
            file.delete();

            // sample test content
            String out  = "The wizard quickly jinxed the gnomes before they vaporized";
            // The text is 58 ASCII characters, so character positions equal byte offsets in the
            // range check below.
            InputStream source = new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8));

            String target = bucketName+"/o/"+objectName;
            copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);

            Path path = Paths.get(bucketName, "o", objectName);
            // copy finishes its PUT before returning, so the object can be checked right away.
            if (!exists(path)) {
                throw new IOException(String.valueOf(path)+" does not exist after create");
            }

            InputStream in = asInputStream(path, 0, 0, new SimpleByteProgressMonitor());
            StringBuilder sb = new StringBuilder();
            try (Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                int c = 0;
                while ((c = reader.read()) != -1) {
                    sb.append((char) c);
                }
            }

            // range read
            int position = 19;
            // Position 19 with size 17 requests bytes 19-35, "jinxed the gnomes", which is
            // compared with substring(19, 36).
            int size = 17;
            final String outr = out.substring(position, position+size);
            final InputStream inr = asInputStream(path, position, size, new SimpleByteProgressMonitor());
            StringBuilder sbr = new StringBuilder();
            try (Reader reader = new BufferedReader(new InputStreamReader(inr, StandardCharsets.UTF_8))) {
                int c = 0;
                while ((c = reader.read()) != -1) {
                    sbr.append((char) c);
                }
            }
            if (!outr.equals(sbr.toString())) {
                throw new IOException(String.format("Ranged retrieval failed. '%s' != '%s'", outr, sbr.toString()));
            }

            // A mismatch in the full read is only logged at the end, after delete, whereas a range
            // mismatch throws.
            delete(target);
            if (exists(path)) {
                throw new IOException(String.valueOf(path) + " exists after delete");
            }

            if (out.equals(sb.toString())) {
                Logger.info(getClass(), "testRoundTripIO - PASSED");
            }
            else {
                Logger.warn(getClass(), "testRoundTripIO - FAILED");
            }
            return;
        }
        catch (Throwable t) {
            Logger.warn(getClass(),"testRoundTripIO - FAILED "+t);
            throw asIOException(t);
        }
    }

    /**
     * Sends a HEAD for the object and returns true only on 200; any other status, such as 404,
     * gives false rather than an exception.
     */
    public boolean exists(Path path) throws IOException {
        boolean exists = false;
        try {
            CloudStorageUrl target = getTargetUrl(path);
            target.validateUrlAsObject();
            URL targetUrl = target.getFinalUrlAsOCI();
            OCIRequest request = new OCIRequest.Builder().host(targetUrl.getHost()).method("head").target(targetUrl.getPath()).build();
            CloseableHttpResponse response = client.getResponse(request);
            try {
                if (200 == response.getStatusLine().getStatusCode()) {
                    exists = true;
                }
            }
            finally {
                response.close();
            }

            Logger.info(getClass(), String.format("%s %s", exists, targetUrl));
        }
        catch (Throwable t) { throw asIOException(t); }
        return exists;
    }
 
    /**
     * When true, testObjectNameReservation first uploads a one-byte object so the name exists
     * before the real write.
     */
    static boolean RESERVE_NAME = true;

    /**
     * Reserves an object name with a one-byte upload, opens a second output stream on the same
     * path, and has a separate task write a file's content into it in timed batches. After waiting
     * for that upload, it reads the object back, deletes it, and compares the result with the
     * file.
     */
    private void testObjectNameReservation(String bucketName) throws IOException {
        Logger.info(getClass(),"testObjectNameReservation "+bucketName);
        try {
            File file = File.createTempFile("testObjectNameReservation", ".piped");
            String objectName = file.getName();
            file.delete();

            // sample test content
            final String content = fileToString(filePath1);

            String target = bucketName+"/o/"+objectName;
            Path path = Paths.get(bucketName, "o", objectName);
            UserTaskListener listener = null;
            if (RESERVE_NAME) {
                listener = new UserTaskListener();
                // Writes 'x' through asOutputStream, waits for the upload, and checks that the
                // object exists.
                Writer reserve = new OutputStreamWriter(asOutputStream(path, listener), StandardCharsets.UTF_8);
                reserve.write('x');
                reserve.close();
                listener.waitForDone();
                if (null != listener.getThrowable()) {
                    throw asIOException(listener.getThrowable());
                }
                if (!exists(path)) {
                    throw new IOException(String.valueOf(path) + " does not exist after create");
                }
            }

            listener = new UserTaskListener();
            // Opening the second stream uploads nothing yet, so the reserved one-byte object must
            // still exist.
            Writer out = new OutputStreamWriter(new BufferedOutputStream(asOutputStream(path, listener)), StandardCharsets.UTF_8);
            if (RESERVE_NAME) {
                if (!exists(path)) {
                    throw new IOException(String.valueOf(path) + " does not exist after new asOutputStream");
                }
            }
            final Writer out1 = out;
            String name = "testObjectNameReservation Data->PIPE task";
            // The writer task writes batches every 500 ms and then closes the stream, which starts
            // the upload. This thread waits on the upload's listener, which covers both the
            // writing and the upload.
            RaptorTask<Void> task = new RaptorTask<Void>(name, true, IRaptorTaskRunMode.NO_GUI) {
                @Override
                protected Void doWork() throws TaskException {
                    try {
                        int beginIndex = 0;
                        int length = content.length();
                        // max(1, ...) keeps batches non-empty for content shorter than seven
                        // characters; an empty batch would never advance beginIndex. For example,
                        // 100 characters give endIndex 14, seven batches of 14 and a last batch of
                        // 2.
                        int endIndex = Math.max(1, length/OUTPUT_STREAM_MESSAGE_COUNT);
                        while (beginIndex < length) {
                            Thread.sleep(500);
                            String batch = content.substring(beginIndex, Math.min(endIndex, length));
                            beginIndex += batch.length();
                            endIndex += batch.length();
                            out1.write(batch);
                            out1.flush();
                        }
                        out1.close();
                    } catch (Throwable t) {
                        if (t instanceof TaskException) {
                            throw (TaskException) t;
                        }
                        throw new TaskException(t);
                    }
                    return null;
                }
            };
            RaptorTaskManager.getInstance().addTask(task);
            listener.waitForDone();
            if (null != listener.getThrowable()) {
                throw listener.getThrowable();
            }

            if (!exists(path)) {
                throw new IOException(String.valueOf(path) + " does not exist after create");
            }

            InputStream in1 = asInputStream(path, 0, 0, new SimpleByteProgressMonitor());
            StringBuilder sb = new StringBuilder();
            try (Reader reader = new BufferedReader(new InputStreamReader(in1, StandardCharsets.UTF_8))) {
                int c = 0;
                while ((c = reader.read()) != -1) {
                    sb.append((char) c);
                }
            }

            delete(target);
            if (exists(path)) {
                throw new IOException(String.valueOf(path) + " exists after delete");
            }

            // Passes only if the final object holds the file content and not the reserved 'x'.
            if (content.equals(sb.toString())) {
                Logger.info(getClass(), "testObjectNamereservation - PASSED");
            } else {
                Logger.warn(getClass(), "testObjectNamereservation1 - FAILED");
            }
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
    }

    // utility
    private static String fileToString(String filePath) {
        // Appends "\n" after each line, so line endings become LF and a non-empty result ends with
        // a newline. If opening the file fails with IOException, the trace is printed and an empty
        // string is returned.
        StringBuilder contentBuilder = new StringBuilder();
        try {
            try (Stream<String> stream = Files.lines(Paths.get(filePath), StandardCharsets.UTF_8)) {
                stream.forEach(s -> contentBuilder.append(s).append("\n"));
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return contentBuilder.toString();
    }

    /**
     * Uploads a local file with copy, then downloads it to filePath plus "-" plus the simple class
     * name, logging the elapsed time of each direction.
     */
    private void testFileRoundTripIO(String filePath) {
        String tag = "testFileRoundTripIO(" + filePath + ")";
        Logger.info(getClass(), tag);
        try {
            String bucketName = BUCKET;
            File file = new File(filePath);
            String objectName = getClass().getSimpleName()+'-'+file.getName();

            InputStream source = new FileInputStream(file);
            String target = bucketName + "/o/" + objectName;
            long start = System.nanoTime(), now, duration;
            double elapsed;
            try {
                copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                source.close();
            }
            now = System.nanoTime();
            duration = now - start;
            // Nanoseconds divided by 1e9 give seconds; df prints 1,500,000,000 ns as "01.5000".
            elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            start = System.nanoTime();
            InputStream in = asInputStream(Paths.get(bucketName, "o", objectName), 0, 0, new SimpleByteProgressMonitor());
            try {
                OutputStream os = new FileOutputStream(filePath + '-' + getClass().getSimpleName());
                try {
                    byte[] buffer = new byte[4096];
                    int l;
                    while ((l = in.read(buffer)) != -1) {
                        os.write(buffer, 0, l);
                    }
                    os.flush();
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
            now = System.nanoTime();
            duration = now - start;
            elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Download Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");
        }
        catch (Throwable t) {
            Logger.warn(getClass(), t);
        }
        return;
    }
   /**
    * This field is written by the listener's thread and polled by the test thread, so it is
    * volatile.
    */
   private volatile boolean taskDone = false;

    /**
     * Uploads one local file through a TransferTask into the bucket. In taskFinished, it downloads
     * the file, hashes it and compares the hash with the local file's MD5. This thread polls
     * taskDone every 250 ms until a terminal callback sets it.
     */
    private void testManagedFileRoundTripIO(String filePath) {
        String tag = "testManagedFileRoundTripIO(" + filePath + ")";
        Logger.info(getClass(), tag);
        try {
            String bucketName = BUCKET;

            FileSet fileSet = new FileSet(Location.getLocal(), Collections.emptySet());
            fileSet.add(filePath);
            TransferTask transferTask = TransferManager.INSTANCE.createTransferTask(tag, IRaptorTaskRunMode.NO_GUI, fileSet, this, bucketName);
            final long start = System.nanoTime();
            final File file = new File(filePath);

         // get MD5
            MD5 md5 = new MD5();
            // Expected digest of the local file, base64 encoded like the downloaded one.
            final String md5Promised = new String(Base64.encodeBase64(md5.getHashBytes(filePath, "MD5")));

            // Reset before the task is added, so a value left from an earlier run cannot end the
            // wait at once.
            taskDone = false;
            transferTask.getDescriptor().addListener(new RaptorTaskAdapter() {
                public void taskCancelled(RaptorTaskEvent event) {
                    taskDone = true; // exit
                }

                public void taskFailed(RaptorTaskEvent event) {
                    Logger.severe(getClass(), event.getThrowable());
                    taskDone = true; // exit
                }

                public void taskFinished(RaptorTaskEvent event) {
                    try {
                        long now = System.nanoTime();
                        long duration = now - start;
                        double elapsed = duration / 1000000000.0;
                        Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");
                        InputStream in = asInputStream(Paths.get(bucketName, file.getName()), 0, 0, new SimpleByteProgressMonitor());
                        // wrap with MD5
                        MessageDigest md5MessageDigest = MD5.getMessageDigest();
                        in = new DigestInputStream(in, md5MessageDigest);
                        try {
                            OutputStream os = new FileOutputStream(filePath + '-' + clazz.getSimpleName());
                            try {
                                byte[] buffer = new byte[4096];
                                int l;
                                while ((l = in.read(buffer)) != -1) {
                                    os.write(buffer, 0, l);
                                }
                                os.flush();
                            } finally {
                                os.close();
                            }
                        } finally {
                            in.close();
                        }
                        // check md5
                        String md5Received = new String(Base64.encodeBase64(md5MessageDigest.digest(), false));
                        if (!md5Promised.equals(md5Received)) {
                            Logger.severe(clazz, String.format("\n\tMD5 %s\n\t!=  %s", md5Promised, md5Received));
                        } else {
                          Logger.info(clazz, String.format("MD5 %s == %s", md5Promised, md5Received));
                        }

                        now = System.nanoTime();
                        duration = now - start;
                        elapsed = duration / 1000000000.0;
                        Logger.info(getClass(), file.getName() + " Download Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");
                    } catch (Throwable t) {
                        Logger.severe(getClass(), t);
                    } finally {
                        // Set in finally so the waiting loop ends even if the download or the
                        // check throws.
                        taskDone = true; // exit
                    }
                }
            });

            RaptorTaskManager.getInstance().addTask(transferTask);
            try {
                while (!taskDone) {
                    Thread.sleep(250);
                }
            } catch (Throwable t) {
                Logger.severe(getClass(), tag, t);
             }
        }
        catch (Throwable t) {
            Logger.warn(getClass(), t);
        }
        return;
    }

    /**
     * Shared elapsed-time format: at least two integer digits and exactly four decimals.
     */
    private static DecimalFormat df = new DecimalFormat("#00.0000");
}

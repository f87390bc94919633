package oracle.dbtools.transfer.location;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.dbtools.transfer.TransferMessages;
import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.InputStreamProgressWrapper;
import oracle.dbtools.transfer.utility.MD5;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.util.Logger;

/**
 * A place files are read from and written to (the local file system, a database directory, an
 * object store, a host over SSH). A location is connected before use and disconnected after;
 * {@link #copy} writes a stream to a target under it, {@link #asInputStream} reads a part of a
 * file from it. A transfer task asks the target location to prepare the transfer and to check it
 * at the end ({@link #doPreProcessing}, {@link #doPostProcessing}).
 */
public abstract class Location implements Cloneable, Closeable {

    private volatile boolean connected;

    /**
     * The file system of this machine: paths are local files.
     */
    public static Location getLocal() {
        return new LocalLocation();
    }

    /**
     * Connects, once: a connected location stays so until {@link #disconnect()}.
     */
    public void connect() throws IOException {
        if (!connected) {
            connectImpl();
            connected = true;
        }
    }

    /**
     * The work of connecting (authenticating, opening a session); nothing by default.
     */
    protected void connectImpl() throws IOException {
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void close() throws IOException {
        disconnect();
    }

    /**
     * Whether {@link #clone()} gives another connection to the same place, so that chunks may be
     * sent over several at once.
     */
    public boolean isCloneable() {
        return false;
    }

    @Override
    public Location clone() {
        try {
            Location clone = (Location) super.clone();
            clone.connected = false;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Reads size bytes of a file from position; a size of 0 or less reads to the end.
     */
    public abstract InputStream asInputStream(Path path, long position, long size) throws IOException;

    /**
     * Writes the stream to the target, reporting the bytes to the monitor; answers the bytes
     * written (0 where the location cannot tell).
     */
    public abstract long copy(InputStream in, String target, TransferTaskProgressMonitor progressMonitor, CopyOption... options) throws IOException;

    public long copy(InputStream in, String target) throws IOException {
        return copy(in, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
    }

    public void delete(String target) throws IOException {
        throw new UnsupportedOperationException(TransferMessages.format("TransferUnsupportedOp", "delete"));
    }

    /**
     * Lists the entries of one type under the target, each as a map with at least its "name".
     */
    public List<Map<?, ?>> list(String type, String target) throws IOException {
        throw new UnsupportedOperationException(TransferMessages.format("TransferUnsupportedOp", "list"));
    }

    /**
     * Whether the file at path has the given size; a location that cannot tell answers true.
     */
    public boolean verifySize(String path, long size) {
        return true;
    }

    /**
     * The MD5 of size bytes of a file from offset, read through {@link #asInputStream}; null when
     * the file cannot be read.
     */
    public MD5 getMd5(Path path, long offset, long size) {
        try (InputStream in = asInputStream(path, offset, size)) {
            MessageDigest digest = MD5.getMessageDigest();
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return new MD5(MD5.convertByteArrayToHexString(digest.digest()));
        } catch (IOException e) {
            Logger.severe(getClass(), e);
            return null;
        }
    }

    /**
     * Runs a script at the location, as scriptName in targetDir.
     */
    public ScriptOutput executeScript(String executeScriptStr, String scriptName, String targetDir) {
        throw new UnsupportedOperationException(TransferMessages.format("TransferUnsupportedOp", "executeScript"));
    }

    /**
     * Runs a script as {@link #executeScript} does, logging the script and what it gave back
     * under the tag.
     */
    public ScriptOutput logExecuteScript(String tagName, String executeScriptStr, String scriptName, String targetDir) {
        Logger.info(getClass(), tagName + " " + scriptName + ":\n" + executeScriptStr);
        ScriptOutput output = executeScript(executeScriptStr, scriptName, targetDir);
        Logger.info(getClass(), tagName + " " + output);
        return output;
    }

    /**
     * Prepares the target before the chunks are sent, marking what is there already as
     * transferred; answers whether it did. Nothing to prepare by default.
     */
    public boolean doPreProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException {
        return false;
    }

    /**
     * Checks the chunks after they were sent: each that has its size at the target is
     * transferred; any other makes the transfer send it again.
     */
    public void doPostProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException, TransferRestartRequest {
        boolean restart = false;
        for (FileInfo fileInfo : fileInfos) {
            boolean all = true;
            for (FileChunk chunk : fileInfo.getFileChunks()) {
                if (chunk.isTransferred() || verifySize(chunk.getTargetPath(), chunk.getSize())) {
                    chunk.setTransferred(true);
                } else {
                    all = false;
                }
            }
            fileInfo.setTransferred(all);
            restart |= !all;
        }
        if (restart) {
            throw new TransferRestartRequest();
        }
    }

    /**
     * The throwable as an IOException (itself when it is one).
     */
    protected static IOException asIOException(Throwable t) {
        if (t instanceof IOException) {
            return (IOException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new IOException(t.getLocalizedMessage(), t);
    }

    /**
     * The local file system.
     */
    private static final class LocalLocation extends Location {

        @Override
        public boolean isCloneable() {
            return true;
        }

        @Override
        public InputStream asInputStream(Path path, long position, long size) throws IOException {
            InputStream in = Files.newInputStream(path);
            if (position > 0) {
                in.skipNBytes(position);
            }
            if (size <= 0) {
                return in;
            }
            return new FilterInputStream(in) {
                private long left = size;

                @Override
                public int read() throws IOException {
                    if (left <= 0) {
                        return -1;
                    }
                    int b = super.read();
                    if (b != -1) {
                        left--;
                    }
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (left <= 0) {
                        return -1;
                    }
                    int n = super.read(b, off, (int) Math.min(len, left));
                    if (n > 0) {
                        left -= n;
                    }
                    return n;
                }
            };
        }

        @Override
        public long copy(InputStream in, String target, TransferTaskProgressMonitor progressMonitor, CopyOption... options) throws IOException {
            Path path = Paths.get(target);
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            boolean replace = Arrays.asList(options).contains(StandardCopyOption.REPLACE_EXISTING);
            try (InputStream source = new InputStreamProgressWrapper(in, progressMonitor, -1);
                    OutputStream out = replace ? Files.newOutputStream(path)
                            : Files.newOutputStream(path, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
                return source.transferTo(out);
            }
        }

        @Override
        public void delete(String target) throws IOException {
            Files.delete(Paths.get(target));
        }

        @Override
        public boolean verifySize(String path, long size) {
            try {
                return Files.size(Paths.get(path)) == size;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public String toString() {
            return "local " + super.toString();
        }
    }
}

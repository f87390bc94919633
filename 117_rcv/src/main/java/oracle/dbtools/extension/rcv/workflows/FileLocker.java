/*
 * Runs a callable while holding an exclusive OS file lock on a given path, so separate processes
 * running the same work take turns. The constructor makes sure the parent directory exists.
 * execute first deletes a leftover file whose recorded PID is unreadable or no longer running. It
 * then polls tryLock once a second until timeOut seconds pass, writes its own PID into the file
 * while it holds the lock, and deletes the file once it is done. An empty Optional comes back on
 * timeout or when the callable returns null.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;

public class FileLocker
{
    private String lockFileName;
    private Path lockFilePath;
    /**
     * Timeout in seconds. With 0, the loop gives up after the first failed attempt, as soon as any
     * time has passed.
     */
    int timeOut = 0;

    public FileLocker(String lockFileName, int timeOut)
    {
        this.lockFileName = lockFileName;
        this.lockFilePath = Paths.get(lockFileName);
        this.timeOut = timeOut;
        Path parentDir = lockFilePath.getParent();
        // Files.createDirectories throws for an existing symbolic link even when the link points
        // to a directory, so that case is skipped. A failure to create the directory makes the
        // constructor throw.
        if (parentDir != null && !(Files.isSymbolicLink(parentDir) && Files.isDirectory(parentDir))) {
            try {
                Files.createDirectories(parentDir);
            } catch (IOException e) {
                RCVCommandBase.getLogger().getLogger().log(Level.FINE, "Failed to create directory.", e);
                throw new RuntimeException("Failed to create directory " + parentDir + ": " + e.getMessage());
            }
        }
    }

    @FunctionalInterface
    public interface TimeoutHandler {
        void onTimeout(long pid);
    }

    public <V> Optional<V> execute(Callable<V> function, TimeoutHandler timeoutHandler) {
        FileLock lock = null;
        File lockFile = new File(lockFileName);
        long lockOwnerPid = -1L;
        // A leftover non-empty file whose PID is unreadable or no longer running is deleted first,
        // so a crashed owner leaves no stale file.
        if (lockFile.exists()) {
            try {
                lockOwnerPid = readPidFromFile(lockFile);
                // An empty file is never deleted here, because its length is 0 even though parsing
                // it gives -1. Example: the file holds "4711" and no process 4711 exists, so the
                // file is removed before locking.
                if (lockFile.length() > 0 && (lockOwnerPid == -1L || !isProcessRunning(lockOwnerPid))) {
                    lockFile.delete();
                }
            } catch (IOException e) {
                // If the PID can't be read, proceed to acquire the lock
            }
        }

        // Opening in "rw" mode creates the file if it is missing, including after the stale delete
        // above.
        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
             FileChannel fileChannel = raf.getChannel()) {

            long startTime = System.nanoTime();
            long timeoutNanos = TimeUnit.SECONDS.toNanos(timeOut);

            while (true) {
                try {
                    // tryLock returns null while another process holds the lock;
                    // OverlappingFileLockException means this JVM already holds it. Both cases
                    // fall through to the timeout check and a one-second sleep.
                    lock = fileChannel.tryLock();
                    if (lock != null) {
                        long currentPid = ProcessHandle.current().pid();
                        // The PID is written at the start of the file, where the next caller's
                        // stale check reads it.
                        raf.write(String.valueOf(currentPid).getBytes(StandardCharsets.UTF_8));
                        // The callable runs while the lock is held; a null result becomes an empty
                        // Optional, which is the same result a timeout gives.
                        Optional<V> result = Optional.ofNullable(function.call());
                        try {
                            lock.release();
                        } catch (IOException e) {
                            RCVCommandBase.getLogger().getLogger().log(Level.FINE, "Failed to release lock file.", e);
                        }
                        return result;
                    }
                } catch (OverlappingFileLockException e) {
                    // Lock is already held within this JVM
                }

                if (System.nanoTime() - startTime > timeoutNanos) {
                    // The handler receives the PID read before the loop, or -1 when there was no
                    // file or it could not be parsed.
                    timeoutHandler.onTimeout(lockOwnerPid);
                    return Optional.empty();
                }
                Thread.sleep(1000); // wait 1 second before retrying
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The file is deleted only by the process that acquired the lock.
            if (lock != null) {
                // Only a caller that acquired the lock deletes the file, so a caller that timed
                // out leaves the owner's file in place.
                lockFile.delete();
            }
        }
    }

    public <V> Optional<V> execute(Callable<V> function) {
        return execute(function, (pid) -> RCVCommandBase.getLogger().log(Level.FINE, String.format("Timed out waiting for process %s to release the lock", pid)));
    }

    private long readPidFromFile(File lockFile) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "r")) {
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            // Whitespace is trimmed before parsing; non-numeric content, including an empty file,
            // yields -1.
            String pidString = new String(bytes, StandardCharsets.UTF_8).trim();
            return Long.parseLong(pidString);
        } catch (NumberFormatException e) {
            // Invalid content in the file, consider it stale
            return -1L;
        }
    }

    private boolean isProcessRunning(long pid) {
        // ProcessHandle.of is empty when no process with that PID exists at the moment of the
        // check.
        return ProcessHandle.of(pid).isPresent();
    }
}

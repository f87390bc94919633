/*
 * Wraps an input stream so that reading it drives a progress monitor through init, count and end.
 * The started and ended flags make init and end happen at most once each, whatever mix of reads,
 * skips and close comes. With a null monitor the wrapper still tracks those flags but reports
 * nothing.
 */
package oracle.dbtools.transfer.utility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import com.jcraft.jsch.SftpProgressMonitor;

import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;

/**
 * Reports the bytes read through it to a progress monitor: init on the first read, count on each
 * read, end at the end of the stream or on close. A monitor whose count answers false (its task
 * was cancelled) stops the read.
 */
public class InputStreamProgressWrapper extends FilterInputStream {
    private final TransferTaskProgressMonitor monitor;
    /**
     * Handed to init as the expected total; reads are not limited by it.
     */
    private final long max;
    private boolean started;
    private boolean ended;

    public InputStreamProgressWrapper(InputStream in, TransferTaskProgressMonitor aProgressMonitor, long max) {
        super(in);
        this.monitor = aProgressMonitor;
        this.max = max;
    }

    private void start() {
        if (!started) {
            started = true;
            if (monitor != null) {
                // The direction is PUT, and the wrapped stream's toString is given as the source.
                monitor.init(SftpProgressMonitor.PUT, String.valueOf(in), null, max);
            }
        }
    }

    private void counted(long n) throws IOException {
        // Counts of zero or less never reach the monitor, so an empty read cannot cancel the
        // transfer.
        if (n > 0 && monitor != null && !monitor.count(n)) {
            throw new InterruptedIOException("Transfer cancelled");
        }
    }

    private void end() {
        // end only follows a start, so closing a stream that was never read reports nothing.
        if (started && !ended) {
            ended = true;
            if (monitor != null) {
                monitor.end();
            }
        }
    }

    @Override
    public int read() throws IOException {
        start();
        int b = super.read();
        if (b == -1) {
            end();
        } else {
            counted(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        start();
        int n = super.read(b, off, len);
        if (n == -1) {
            end();
        } else {
            counted(n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        start();
        long skipped = super.skip(n);
        // Skipped bytes count as progress, but a skip never ends the monitor.
        counted(skipped);
        return skipped;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // In finally, so the monitor is ended even when the wrapped close throws.
            end();
        }
    }
}

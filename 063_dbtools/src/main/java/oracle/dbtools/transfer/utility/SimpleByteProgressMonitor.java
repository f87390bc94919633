package oracle.dbtools.transfer.utility;

import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;

/**
 * A progress monitor of its own (no parent), for a single copy outside a transfer task; it logs the
 * bytes moved every reportByteInterval bytes (0: once, at the end).
 */
public class SimpleByteProgressMonitor extends TransferTaskProgressMonitor {

    public SimpleByteProgressMonitor() {
        this(0);
    }

    public SimpleByteProgressMonitor(long reportByteInterval) {
        super(null);
        this.reportByteInterval = reportByteInterval;
    }
}

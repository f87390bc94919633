/*
 * Combines the task listener and JSch SFTP progress callbacks into one type.
 */
package oracle.dbtools.transfer.task;

import com.jcraft.jsch.SftpProgressMonitor;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;

public
interface TransferTaskProgressListener extends IRaptorTaskListener, SftpProgressMonitor {
}

/*
 * Runs the target's post-processing step as the last sub-task of a transfer. The constructor keeps
 * the transfer id, the file infos, the target location and the directory. doWork hands these to
 * the location's doPostProcessing. Any Throwable is wrapped in a TaskException, including a
 * TransferRestartRequest, whose failure event the control task's listener answers with a restart.
 */
package oracle.dbtools.transfer.task;

import java.io.IOException;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.util.Logger;

/**
 * @description
 * <p>A Transfer TaskControlTask sub-task that runs the post-processing on the target.</p>
 */
public class TransferEndAdminTask extends TransferSubTask {

    static final char EOL   = '\n';

    private String          transferId;
    private List<FileInfo>  fileInfos;
    private Location        targetLocation;
    private String          targetDir;

    public
    TransferEndAdminTask(String transferId,
                         List<FileInfo> fileInfos,
                         Location targetLocation,
                         String targetDir,
                         IRaptorTaskRunMode mode) {

        // The task is named after the class, since it isn't tied to any single file or chunk.
        super(TransferEndAdminTask.class.getSimpleName(), true, mode);

        this.transferId         = transferId;
        this.fileInfos          = fileInfos;
        this.targetLocation     = targetLocation;
        this.targetDir          = targetDir;

    }

    @Override
    protected
    Void doWork() throws TaskException {
        try {

            doPostprocessingOnTarget();
            return null;    // Void result

        } catch (Throwable t) {
            Logger.fine(getClass(), t);
            throw new TaskException(t);
        }
    }

    private
    void doPostprocessingOnTarget() throws IOException, TransferRestartRequest {

        targetLocation.doPostProcessing(transferId, fileInfos, targetDir);
    }

}

/*
 * Copies one file chunk to a target location as a background sub-task. The constructor takes the
 * chunk and the location to write through, and names the task after the chunk. doWork streams the
 * chunk's input into the chunk's target path and reports progress to whatever monitor was set on
 * the task beforehand. Any failure is logged and rethrown as a TaskException, so the task's
 * listeners see it as a failed task.
 */
package oracle.dbtools.transfer.task;

import java.nio.file.StandardCopyOption;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.util.Logger;

/**
 * @description
 * <p>A Transfer TaskControlTask sub-task for a single target transfer chunk.</p>
 */
public class TransferChunkTask extends TransferSubTask {

    private FileChunk   fileChunk;
    private Location    targetLocation;

    public
    Location getTargetLocation() {
        return targetLocation;
    }

    public
    TransferChunkTask(FileChunk fileChunk, Location targetLocation,  IRaptorTaskRunMode mode){
        super(fileChunk.getName(), true, mode);
        this.fileChunk = fileChunk;
        this.targetLocation = targetLocation;
    }

    @Override
    protected
    Void doWork() throws TaskException {
        try {
            // REPLACE_EXISTING lets a retried chunk overwrite whatever an earlier failed attempt
            // left at the same target path.
            targetLocation.copy(fileChunk.asInputStream(), fileChunk.getTargetPath(), getProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);

            return null;  // Void result

        } catch (Exception e) {

            Logger.fine(getClass(), e);
            throw new TaskException(e);
        }
    }
}

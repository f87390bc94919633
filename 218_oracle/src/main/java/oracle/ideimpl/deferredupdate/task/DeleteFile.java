package oracle.ideimpl.deferredupdate.task;

import java.io.File;

import oracle.ideimpl.deferredupdate.UpdateArb;

/**
 * Class for backing up and deleting a file so that delete can be "undone".
 * Extension of AtomicTask for use with TaskStack.
 * The backup file is renamed from the original file. When the task is rolled
 * back, the backup is restored, when the task is committed the backup is
 * deleted.
 */
class DeleteFile extends AtomicTask {
  private final File _fileToDelete;
  private File _backupFile;
  
  DeleteFile(File fileToDelete) {
    _fileToDelete = fileToDelete;    
  }
  
  @Override
    public void perform(TaskContext ctx) throws TaskFailedException {
    // Backup names are tried in order: "a.jar.DeleteFile", then "a.jar.DeleteFile.1",
    // "a.jar.DeleteFile.2", and so on until a name is free.
    final String extensionPart = ".DeleteFile"; // NOI18N
    File backupFile = new File(_fileToDelete.getPath() + extensionPart);
    int backupNumber = 0;

    // Find a name that does not exist and name it so we can undo a delete:
    while (backupFile.exists()) {
      backupFile = 
          new File(_fileToDelete.getPath() + extensionPart +
                   "." + (++backupNumber)); // NOI18N
    }

    // The file is renamed rather than deleted so that rollback can bring it back; renameTo reports
    // failure only by returning false.
    if (!_fileToDelete.renameTo(backupFile)) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.DELETE_FAILED_BACKUP,
                                                     _fileToDelete.getPath(),
                                                     backupFile.getPath()));
    }
    // Set only after a successful rename; rollback and commit rely on perform having succeeded.
    _backupFile = backupFile;
  }
  
  @Override
    public void rollback(TaskContext ctx) throws TaskFailedException {
    // Do not restore over a file that was put in place since the backup was made:
    if (_fileToDelete.exists()) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.RESTORE_DELETED_FILE_FAILED_1,
                                                     _fileToDelete));
    }
    
    // Renaming back restores the original contents; on failure the backup stays where it is, and
    // the message names that location.
    if (!_backupFile.renameTo(_fileToDelete)) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.RESTORE_DELETED_FILE_FAILED_2,
                                                     _fileToDelete,
                                                     _backupFile));
    }
  }
  
  @Override
    public void commit(TaskContext ctx) throws TaskFailedException {
    // Removal becomes permanent only here, so the delete can be undone until commit.
    if (!_backupFile.delete()) {
      throw new TaskFailedException(UpdateArb.format(UpdateArb.BACKUP_DELETE_FAILED,
                                                     _backupFile));
    }
  }
}

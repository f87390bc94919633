/*
 * Workflow step that backs up the database control file through BackupManager, logging to the
 * workflow's log file, and reports a nonzero RMAN return code as the add-protected-database
 * control file backup error.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import java.util.logging.Level;

import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.BackupManager;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class BackupControlFileStep implements Step {

  private Database database;
  private WorkflowLogger logger;

  public BackupControlFileStep(Database database, WorkflowLogger logger) {
    this.database = database;
    this.logger = logger;
  }

  @Override
  public Result run() {
    logger.log(Level.INFO, "Backing up control file");
    SystemCommand.ExecutionResult rmanResult =
        BackupManager.backupControlFile(database, logger.getLogFile());
    // Only return code 0 counts as success; for example, a return code of 1 produces the error
    // result with "1" as its argument.
    if (rmanResult.getReturnCode() != 0) {
      return Result.apdRmanBackupCfError(String.valueOf(rmanResult.getReturnCode()));
    }
    return new Result(Status.SUCCESS);
  }
}

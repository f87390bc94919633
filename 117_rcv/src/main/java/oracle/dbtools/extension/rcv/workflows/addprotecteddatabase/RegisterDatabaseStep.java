/*
 * Registers the database with the recovery catalog as one workflow step, after first checking that
 * a VPC user name is cached for it. BackupManager runs the registration. A nonzero return code
 * whose output contains RMAN-20002 makes the step SKIPPED. Any other nonzero code, or an
 * IOException, makes it FAILED.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import java.io.IOException;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.BackupManager;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;

public class RegisterDatabaseStep implements Step {

    private Database database;
    private WorkflowLogger logger;

    public RegisterDatabaseStep(Database database, WorkflowLogger logger) {
        this.database = database;
        this.logger = logger;
    }

    @Override
    public Result run() {
        logger.log(Level.INFO, "Registering database with recovery catalog");

        // OnboardDatabaseStep.savePassword is where the shown code caches this name, so that step
        // must run first; otherwise this step fails before any command runs.
        if (database.getFleetAgentContext().getProtectedDatabaseCache().getVpcUserName() == null) {
            return Result.apdVpcUserMetadataError();
        }


        try {
            SystemCommand.ExecutionResult registerResult = BackupManager.registerDatabase(database, logger.getLogger());
            // Only a nonzero return code is examined further.
            if (registerResult.getReturnCode() != 0) {
                // RMAN-20002: database already registered
                if (registerResult.getOutput().contains("RMAN-20002")) {
                    return new Result(Status.SKIPPED);
                }
                return Result.apdRegisterDbError(logger.getLogFile());
            }
        } catch (IOException e) {
            Workflow.logException(e, logger.getLogger());
            // An IOException from running the command maps to a different error result than a
            // nonzero return code.
            return Result.apdRegisterDbError2();
        }

        return new Result(Status.SUCCESS);
    }
}

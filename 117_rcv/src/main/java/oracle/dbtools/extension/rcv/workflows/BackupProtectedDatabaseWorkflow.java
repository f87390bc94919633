/*
 * Takes a backup of a protected database in three ordered steps, stopping at the first failure.
 * First it runs the encryption wallet check. Next it sets an RMAN configuration flag for a level 0
 * or level 1 backup. Last it runs a fetch-task workflow. Both sub-workflows share this workflow's
 * logger and run through runWithLock with verbose off.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.onboarding.EncryptionWalletCheck;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.workflows.fetchtask.FetchTaskWorkflow;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class BackupProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {
    /**
     * Stays 1 unless the LEVEL option is given; setBackupFlag treats every value other than 0 as a
     * level-one backup.
     */
    int level = 1;
    private ParsedCommand command;

    public BackupProtectedDatabaseWorkflow(ParsedCommand command, Connection conn,
            ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.BACKUP_DATABASE, conn, ctx);
        this.command = command;
    }

    @Override
    public void initState() {
        if (command.getOptionValue(RCVOptions.Options.LEVEL) != null) {
            level = command.getOptionValue(RCVOptions.Options.LEVEL);
        }
    }

    @Override
    public Result run(boolean verbose) {
        WorkflowLogger logger = getWorkflowLogger();
        if (verbose) {
            logger.info("Log file: " + logger.getLogFile());
        }

        initState();
        EncryptionWalletCheck walletCheck = new EncryptionWalletCheck(getConnection(), getContext());
        walletCheck.setLogger(logger);
        // Only a FAIL status stops the workflow, before anything is configured; the action plan,
        // if present, goes to the log at FINE, and only the check message is returned.
        CheckResult checkResult = walletCheck.run();
        if (checkResult.getStatus().equals(CheckResult.Status.FAIL)) {
            if (checkResult.getActionPlan() != null) {
                logger.log(Level.FINE, checkResult.getActionPlan());
            }
            return new Result(Status.FAILED, checkResult.getMessage());
        }

        Result result = setBackupFlag();
        if (result.getStatus().equals(Status.FAILED)) {
            return result;
        }

        return takeBackup();
    }

    private Result setBackupFlag() {
        WorkflowLogger logger = getWorkflowLogger();
        // Level 0 selects backup_level_zero_database; any other level, such as 1 or 2, selects
        // backup_level_one_database.
        String configName = level == 0 ? "backup_level_zero_database" : "backup_level_one_database";
        String configValue = "true";
        ConfigureRMANWorkflow configureRMANWorkflow = new ConfigureRMANWorkflow.Builder(configName, configValue)
                .fetchLatestConfig(true).build(getConnection());
        configureRMANWorkflow.setLogger(logger);
        return configureRMANWorkflow.runWithLock(false);
    }

    /**
     * The fetch-task workflow's result is returned as the backup result, so its failures reach the
     * caller unchanged.
     */
    private Result takeBackup() {
        Connection conn = getConnection();
        WorkflowLogger logger = getWorkflowLogger();

        FetchTaskWorkflow fetchTaskWorkflow = new FetchTaskWorkflow(conn, getContext(), false, false);
        fetchTaskWorkflow.setLogger(logger);
        return fetchTaskWorkflow.runWithLock(false);
    }
}

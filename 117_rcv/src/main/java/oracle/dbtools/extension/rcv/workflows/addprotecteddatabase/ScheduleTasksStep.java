/*
 * Schedules three jobs for the database: backup, VPC credential rotation and log removal. It runs
 * one AddScheduleWorkflow per job type, in that order, and each workflow shares the step's
 * connection, script context and logger.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import java.sql.Connection;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.extension.rcv.workflows.AddScheduleWorkflow;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ScheduleTasksStep implements Step {

    private Connection conn;
    private WorkflowLogger logger;
    private ScriptRunnerContext ctx;

    public ScheduleTasksStep(Connection conn, WorkflowLogger logger, ScriptRunnerContext ctx) {
        this.conn = conn;
        this.logger = logger;
        this.ctx = ctx;
    }

    @Override
    public Result run() {
        logger.log(Level.INFO, "Scheduling tasks");
        AddScheduleWorkflow addScheduleWf;
        // This SUCCESS is always overwritten, because the loop runs three times.
        Result result = new Result(Status.SUCCESS);

        JobType[] types = {JobType.BACKUP, JobType.ROTATE_VPC_CREDS, JobType.REMOVE_LOGS};
        for (JobType type : types) {
            addScheduleWf = new AddScheduleWorkflow(conn, ctx, type).add(true);
            addScheduleWf.setLogger(logger);

            // The first FAILED result stops the loop, so later jobs are not scheduled. Otherwise
            // the last job's result is returned, so a SKIPPED or SUCCESS from an earlier job is
            // lost.
            result = addScheduleWf.run(false);
            if (result.getStatus().equals(Status.FAILED)) {
                return result;
            }
        }

        return result;
    }
}

/*
 * Removes scheduled fleet agent jobs of the given types from the local scheduler file. Unless the
 * run is local-only, it repeats the removal on every remote node by running the same command with
 * the LOCAL flag over SSH. initState must run before the steps, because it fills the job list, the
 * connection name and the SSH connections they read. SaveConnection stores and propagates the
 * named connection, then RemoveJob edits the scheduler file and runs the remote commands.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJob;
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJobs;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scheduler.SchedulerFile;

public class RemoveScheduleWorkflow extends ProtectedDatabaseWorkflow {
    private boolean localOnly;
    private String connectionName;
    private List<SshHelper> sshConnections = new ArrayList<>();
    private List<FleetAgentJob> fleetAgentJobs = new ArrayList<>();
    private List<JobType> jobTypes;
    private Database database;

    public RemoveScheduleWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        // The JOB_TYPE option value is cast directly to a list of JobType values.
        this(conn, ctx, (List<JobType>) command.getOptionValue(RCVOptions.Options.JOB_TYPE), command.isFlagSet(RCVOptions.Options.LOCAL));
    }

    public RemoveScheduleWorkflow(Connection conn, ScriptRunnerContext ctx, List<JobType> jobTypes,
                                  boolean localOnly) {
        super(RCVCommand.SubCommand.REMOVE_SCHEDULE, conn, ctx);
        this.localOnly = localOnly;
        this.jobTypes = jobTypes;
        this.database = getDatabase();

        List<Step> steps = new ArrayList<>();
        steps.add(new SaveConnection());
        steps.add(new RemoveJob());
        super.setSteps(steps);
    }

    @Override
    public String getLockFileName() {
        return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(),
                RCVCommand.SubCommand.REMOVE_SCHEDULE + ".lock");
    }

    @Override
    public void initState() {
        // One FleetAgentJob is built for each requested type, in order, so a type listed twice
        // yields two entries that are each removed in turn.
        for (JobType type : jobTypes) {
            fleetAgentJobs.add(FleetAgentJobs.get(getDbUniqueName(), type));
        }

        connectionName = database.getFleetAgentContext().getConnectionName();
        // Local runs leave sshConnections empty, which makes SaveConnection skip itself.
        if (!localOnly) {
            sshConnections = database.getDatabaseMetadataCache().getSshConnections(getWorkflowLogger().getLogger());
        }
    }

    private class SaveConnection implements Step {
        @Override
        public Result run() {
            // With no remote nodes the named connection is not saved locally either, since only
            // the remote commands use it.
            if (sshConnections.isEmpty()) {
                return new Result(Status.SKIPPED);
            }

            ScriptRunnerContext ctx = getContext();
            Connection conn = getConnection();

            NamedConnectionsManager.saveConnection(conn, ctx, connectionName);
            if (!localOnly) {
                NamedConnectionsManager.propagateNamedConnectionToRemoteNodes(connectionName, sshConnections);
            }

            return new Result(Status.SUCCESS);
        }
    }

    private class RemoveJob implements Step {
        @Override
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            SchedulerFile schedulerFile;
            try {
                // Failure to open the scheduler file aborts the step before any job is touched.
                schedulerFile = new SchedulerFile();
            } catch (Exception e) {
                logException(e);
                return Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_INIT_ERROR_MSG"));
            }

            // The loop returns at the first job that cannot be removed; jobs removed before it
            // stay removed.
            for (FleetAgentJob fleetAgentJob : fleetAgentJobs) {
                String jobName = fleetAgentJob.getJobName();
                logger.log(Level.FINE, "Removing job " + jobName);
                try {
                    schedulerFile.removeJob(jobName);
                } catch (IOException e) {
                    logException(e);
                    return Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_REMOVE_JOB_ERROR_MSG", jobName));
                }
            }

            if (!localOnly) {
                // The job types are re-sent as comma-separated enum names, so [BACKUP,
                // ROTATE_VPC_CREDS] becomes "BACKUP,ROTATE_VPC_CREDS". The LOCAL flag stops the
                // remote node from fanning out again.
                RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.REMOVE_SCHEDULE)
                        .addOption(RCVOptions.Options.JOB_TYPE, jobTypes.stream()
                                .map(Enum::toString)
                                .collect(Collectors.joining(","))
                        )
                        .addFlag(RCVOptions.Options.LOCAL);

                for (SshHelper sshConnection: sshConnections) {
                    String remoteHost = sshConnection.getHost();
                    logger.log(Level.FINE, "removing backup task on remote host " + remoteHost);

                    SystemCommand.ExecutionResult scheduleBackupResult = sshConnection.executeRcvCommand(connectionName, rcvCommand,
                            database.getFleetAgentContext().getScriptsDirectory() + File.separator + "disable_backup.sql");

                    int rc = scheduleBackupResult.getReturnCode();
                    String scheduleBackupResultOutput = scheduleBackupResult.getOutput();

                    logger.log(Level.FINE, scheduleBackupResultOutput);
                    // A remote node counts as failed on a non-zero return code or on output
                    // containing "fail" in any letter case, and the first failing host ends the
                    // step without visiting later hosts.
                    if (rc != 0 || scheduleBackupResultOutput.toLowerCase().contains("fail")) {
                        return Result.wfRemoteCommandError(RcvMessages.format("SBJ_FAILED_DISABLE_BACKUP_ERROR_MSG",
                                remoteHost));
                    } else {
                        logger.log(Level.FINE, "Successfully disable backup on remote host " + remoteHost);
                    }
                }
            }

            return new Result(Status.SUCCESS);
        }
    }
}

/*
 * Removes scheduled jobs of the chosen types for a protected database. It deletes them from the
 * local scheduler file and, unless the run is local only, on each remote node over SSH by running
 * the same command with LOCAL. The job types come from the builder's list or from the JOB_TYPE
 * option of a parsed command. run() calls initState, propagateConnection and removeJobs in that
 * order; the last two rely on the job list, connection name and SSH connections that initState
 * fills.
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
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJob;
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJobs;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scheduler.SchedulerFile;

/**
 * Implements 'rcv remove schedule' command
 */
public class RemoveSchedule extends ProtectedDatabaseWorkflow<Void> {

    private boolean localOnly;
    private String connectionName;
    private List<SshHelper> sshConnections = new ArrayList<>();
    private List<FleetAgentJob> fleetAgentJobs = new ArrayList<>();
    /**
     * Must be non-null before run(); it comes from the builder constructor or from the JOB_TYPE
     * option in build().
     */
    private List<JobType> jobTypes;
    /**
     * Initialised after the superclass constructor runs, so getDatabase() sees the connection and
     * context passed to super.
     */
    private Database database = getDatabase();
    private WorkflowLogger logger;

    /**
     * Private constructor
     * @param conn
     * @param ctx
     */
    private RemoveSchedule(Connection conn, ScriptRunnerContext ctx) {

        super(RCVCommand.SubCommand.REMOVE_SCHEDULE, conn, ctx);
    }

    /**
     * Builds RemoveSchedule workflow objects
     */
    public static class Builder extends Workflow.Builder<Builder> {

        private RemoveSchedule removeSchedule;

        /**
         * Constructor that uses the parsed command
         * @param command
         * @param conn
         * @param context
         */
        public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {

            super(command, conn, context);
            removeSchedule = new RemoveSchedule(conn, context);
        }

        /**
         * Constructor that takes the job types to remove
         * @param conn
         * @param context
         * @param jobTypes 
         */
        public Builder(Connection conn, ScriptRunnerContext context, List<JobType> jobTypes) {

            super(conn, context);
            removeSchedule = new RemoveSchedule(conn, context);
            // Job types given here are replaced in build() when a parsed command is present.
            removeSchedule.jobTypes = jobTypes;
        }

        public Builder localOnly() {

            // The flag cannot be cleared once set, except by a parsed command's LOCAL flag in
            // build().
            removeSchedule.localOnly = true;
            return this;
        }

        @Override
        public RemoveSchedule build() {

           // check if command was passed in
           ParsedCommand command = getParsedCommand();
           if (command != null) {
                // The option value is cast without checking, so its elements are treated as
                // JobType values.
                removeSchedule.jobTypes = (List) command.getOptionValue(RCVOptions.Options.JOB_TYPE);
                removeSchedule.localOnly = command.isFlagSet(RCVOptions.Options.LOCAL);
           }

           return removeSchedule;
        }
    
        /**
         * Needed for generic builder object
         * @return
         */
        @Override
        public Builder self() {

            return this;
        }

    }

    @Override
    public void initState() {

        // One job is looked up per type; a duplicated type adds the same job twice, and its name
        // is removed twice.
        for (JobType type: jobTypes) {
            fleetAgentJobs.add(FleetAgentJobs.get(getDbUniqueName(), type));
        }
        
        connectionName = database.getFleetAgentContext().getConnectionName();

        // Local-only runs keep the empty list, which turns both the propagation and the remote
        // loop into no-ops.
        if (!localOnly) {
            sshConnections = database.getDatabaseMetadataCache().getSshConnections(getLogger().getLogger());
        }
    }

    /**
     * Runs the RemoveSchedule workflow
     */
    @Override
    public Void run() {

        initState();

        WorkflowLogger logger = getLogger();
        logger.info("Log file: " + logger.getLogFile());

        propagateConnection();

        removeJobs();
        
        return null;
    }

    /**
     * Propagates sysbackup connection to all the remote nodes
     */
    public void propagateConnection() {

        // no-op for single node databases and if --local flag was specified
        if (!sshConnections.isEmpty() && !localOnly) {
            // get the sysbackup connection string that is stored locally and propagate to all of the hosts
            NamedConnectionsManager.createSysbackupNamedConnection(getDbUniqueName(), getQuietLogger());
            NamedConnectionsManager.propagateSysbackupNamedConnectionToRemoteNodes(getDbUniqueName(), sshConnections);
        }
    }

    /**
     * Removes existing scheduled jobs, on the local node and, unless local only, on the remote nodes
     */
    public void removeJobs() {

        WorkflowLogger logger = getLogger();

        SchedulerFile schedulerFile;
        try {
            // A scheduler-file creation failure is logged and rethrown as schedulerFileError
            // before any job is removed.
            schedulerFile = new SchedulerFile();
        } catch (Exception e) {
            logException(e);
            throw Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_INIT_ERROR_MSG"));
        }

        // Remove job from database scheduled jobs 
        for (FleetAgentJob fleetAgentJob: fleetAgentJobs) {

            String jobName = fleetAgentJob.getJobName();
            logger.log(Level.FINE, "Removing job " + jobName);
            try {
                // The first I/O failure stops the loop, so later jobs stay in the scheduler file
                // and no remote node is contacted.
                schedulerFile.removeJob(jobName);
            } catch (IOException e) {
                logException(e);
                throw Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_REMOVE_JOB_ERROR_MSG", jobName));
            }
        }

        // no-op if --local flag was specified
        if (!localOnly) {
            // remove jobs on remote host
            RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.REMOVE_SCHEDULE)
                    .addOption(RCVOptions.Options.JOB_TYPE, jobTypes.stream().map(Enum::toString).collect(Collectors.joining(",")))
                    .addFlag(RCVOptions.Options.LOCAL);

            // Each node gets the job types, their toString values joined by commas, plus LOCAL, so
            // the node removes only its own jobs and contacts no further nodes.
            for (SshHelper sshConnection : sshConnections) {
                String remoteHost = sshConnection.getHost();

                logger.log(Level.FINE, "removing backup task on remote host " +  remoteHost);
                // The disable_backup.sql script path is passed for every job type, not only for
                // BACKUP.
                SystemCommand.ExecutionResult scheduleBackupResult = sshConnection.executeRcvCommand(connectionName, rcvCommand, database.getFleetAgentContext().getScriptsDirectory() + File.separator + "disable_backup.sql");
                int rc = scheduleBackupResult.getReturnCode();
                String scheduleBackupResultOutput = scheduleBackupResult.getOutput();
                logger.log(Level.FINE, scheduleBackupResultOutput);
    
                // A non-zero return code or any output containing "fail", in any case, is treated
                // as failure and aborts before the remaining nodes.
                if (rc != 0 || scheduleBackupResultOutput.toLowerCase().contains("fail")) {
                    throw Result.wfRemoteCommandError(RcvMessages.format("SBJ_FAILED_DISABLE_BACKUP_ERROR_MSG", remoteHost));
                } else {
                    logger.log(Level.FINE, "Successfully disable backup on remote host " + remoteHost);
                }
            }
        }
    }
}

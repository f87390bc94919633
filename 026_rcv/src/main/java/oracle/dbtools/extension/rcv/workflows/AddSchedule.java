/*
 * Schedules a recurring fleet agent job for one database in the local scheduler file, makes sure
 * the SQLcl daemon is running, and copies the resulting schedule to remote nodes over SSH. The
 * nested Builder creates the workflow either from a parsed command or from code. Its build()
 * method resolves the job type, interval, start time, the add-or-configure mode and local mode.
 * run() fills in the default interval and collects SSH connections unless the job is local. It
 * then creates the sysbackup named connection, lets createJob reuse or replace the current job,
 * adds that job and starts the daemon. Last, it sends a local configure command with the effective
 * schedule to each remote host.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVGrammar;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJob;
import oracle.dbtools.extension.rcv.models.jobs.FleetAgentJobs;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.extension.rcv.models.jobs.TimeUnit;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;
import oracle.dbtools.raptor.scheduler.SchedulerFile;
import oracle.dbtools.raptor.scheduler.exceptions.InvalidJobException;
import oracle.dbtools.raptor.scheduler.job.Job;

public class AddSchedule extends ProtectedDatabaseWorkflow<FleetAgentJob> {
    /**
     * When true, an existing readable job is kept as it is, even if the requested interval or
     * start differs.
     */
    private boolean add = false;
    /**
     * Null means the caller asked for no interval or start time; run() later replaces a null
     * interval with the job's default.
     */
    private Integer desiredInterval = null;
    private Integer desiredStartTime = null;
    private JobType jobType;
    private FleetAgentJob fleetAgentJob;
    private String connectionName;
    private boolean localOnly;
    private List<SshHelper> sshConnections = new ArrayList<>();
    /**
     * Filled from getDatabase() when the instance is constructed, after the superclass constructor
     * has run.
     */
    private Database database = getDatabase();
    private SchedulerFile schedulerFile;
    private WorkflowLogger logger;

    private AddSchedule(Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.ADD_SCHEDULE, conn, ctx);
    }

    private AddSchedule(RCVCommand.SubCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(command, conn, ctx);
    }

    public static class Builder extends Workflow.Builder<AddSchedule.Builder> {
        /**
         * The instance being configured; each setter writes straight into it.
         */
        private AddSchedule addSchedule;

        public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {
            super(command, conn, context);
            // Token 1 is the verb, so the CONFIGURE verb gives the CONFIGURE_SCHEDULE subcommand
            // and any other verb gives ADD_SCHEDULE.
            if (((Token) command.getTokens().get(1)).getValue().equalsIgnoreCase(RCVVerbs.CONFIGURE.name())) {
                addSchedule = new AddSchedule(RCVCommand.SubCommand.CONFIGURE_SCHEDULE, conn, context);
            } else {
                addSchedule = new AddSchedule(conn, context);
            }
        }

        public Builder(Connection conn, ScriptRunnerContext context, JobType jobType) {
            super(conn, context);
            addSchedule = new AddSchedule(conn, context);
            addSchedule.jobType = jobType;
        }

        public Builder(Connection conn, ScriptRunnerContext context) {
            super(conn, context);
            addSchedule = new AddSchedule(conn, context);
            addSchedule.jobType = JobType.BACKUP;
        }

        public AddSchedule.Builder desiredInterval(int desiredInterval) {
            addSchedule.desiredInterval = desiredInterval;
            return this;
        }

        /**
         * When build() has a parsed command, it overwrites this value with the job's local-only
         * setting or the LOCAL flag.
         */
        public AddSchedule.Builder localOnly(boolean localOnly) {
            addSchedule.localOnly = localOnly;
            return this;
        }

        public AddSchedule.Builder add(boolean add) {
            addSchedule.add = add;
            return this;
        }

        public AddSchedule.Builder startTime(int startTime) {
            addSchedule.desiredStartTime = startTime;
            return this;
        }

        /**
         * Option values from a parsed command override builder setters only when they are present,
         * apart from the job type, add and localOnly, which are always recomputed from the
         * command.
         */
        @Override
        public AddSchedule build() {
            ParsedCommand command = getParsedCommand();
            Connection conn = getConnection();
            Database database = RCVCommandBase.getDatabase(conn);
            if (command != null) {
                String jobType = (String) command.getOptionValue(RCVOptions.Options.JOB_TYPE);
                if (jobType != null) {
                    addSchedule.jobType = JobType.valueOf(jobType);
                } else {
                    addSchedule.jobType = JobType.BACKUP;
                }
                if (command.getOptionValue(RCVOptions.Options.INTERVAL) != null) {
                    addSchedule.desiredInterval = (Integer) command.getOptionValue(RCVOptions.Options.INTERVAL);
                }
                if (command.getOptionValue(RCVOptions.Options.START) != null) {
                    addSchedule.desiredStartTime = (Integer) command.getOptionValue(RCVOptions.Options.START);
                }
                // Only the ADD verb sets add, so CONFIGURE may replace a job whose schedule
                // differs.
                addSchedule.add = ((Token) command.getTokens().get(1)).getValue().equalsIgnoreCase(RCVVerbs.ADD.name());
                addSchedule.fleetAgentJob = FleetAgentJobs.get(database.getDbUniqueName(), addSchedule.jobType);
                // Remote nodes receive the LOCAL flag, which stops them from fanning out again.
                addSchedule.localOnly = addSchedule.fleetAgentJob.isLocalOnly() || command.isFlagSet(RCVOptions.Options.LOCAL);
            }
            // The job definition is looked up from the final job type so that builds without a
            // parsed command also get one.
            addSchedule.fleetAgentJob = FleetAgentJobs.get(database.getDbUniqueName(), addSchedule.jobType);
            addSchedule.connectionName = database.getFleetAgentContext().getConnectionName();
            // Without a parsed command, a localOnly value set through the builder is kept, and a
            // job type marked local-only forces local mode.
            if (command == null) {
                addSchedule.localOnly = addSchedule.localOnly || addSchedule.fleetAgentJob.isLocalOnly();
            }
            return addSchedule;
        }

        @Override
        public AddSchedule.Builder self() {
            return this;
        }
    }

    @Override
    public String getLockFileName() {
        // The lock name uses CONFIGURE_SCHEDULE whichever subcommand runs, so add and configure
        // share one lock per database.
        return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(), RCVCommand.SubCommand.CONFIGURE_SCHEDULE + ".lock");
    }

    @Override
    public FleetAgentJob run() {
        logger = getLogger();
        logger.log(Level.INFO, "Log file: " + logger.getLogFile());

        String jobName = fleetAgentJob.getJobName();
        // Only the interval gets a default; a missing start time stays null and is passed as null
        // to the job definition.
        if (desiredInterval == null) {
            desiredInterval = fleetAgentJob.getDefaultInterval();
        }
        if (!localOnly) {
            // In local mode the list stays empty, which later skips remote propagation.
            sshConnections = database.getDatabaseMetadataCache().getSshConnections(getLogger().getLogger());
        }
        // The sysbackup named connection is created before the job is written to the scheduler
        // file.
        NamedConnectionsManager.createSysbackupNamedConnection(getDbUniqueName(), getQuietLogger());
        schedulerFile = new SchedulerFile();

        // The job may be the existing one or a new one, and either is passed to addJob.
        Job job = createJob(schedulerFile);
        try {
            schedulerFile.addJob(job);
        } catch (IOException e) {
            logException(e);
            throw Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_ADD_JOB_ERROR_MSG", jobName));
        } catch (InvalidJobException e) {
            logException(e);
            throw Result.schedulerJobSyntaxError(jobName);
        }

        // A daemon that cannot be started aborts the workflow before any remote host is contacted.
        if (!startSchedulerDaemon()) {
            throw Result.sbjStartSchedulerError();
        }

        if (!localOnly && !sshConnections.isEmpty()) {
            NamedConnectionsManager.propagateSysbackupNamedConnectionToRemoteNodes(getDbUniqueName(), sshConnections);
            runOnRemoteNodes(job, fleetAgentJob.getTimeUnit());
        }

        return fleetAgentJob;
    }

    /**
     * Example: the current job starts at 2 with interval 24. A request for interval 24 and no
     * start keeps the job, while start 3 with interval 24 builds a new one.
     */
    private Job createJob(SchedulerFile schedulerFile) {
        Job job = fleetAgentJob.getCurrentJob(schedulerFile);
        Integer currentStartTime = null;
        Integer currentInterval = null;
        if (job != null) {
            int[] currentSchedule = FleetAgentJob.getSchedule(job, fleetAgentJob.getTimeUnit());
            // If the current job's schedule cannot be read, a new job is built even in add mode.
            if (currentSchedule == null) {
                return fleetAgentJob.createJob(desiredStartTime, desiredInterval);
            }
            currentStartTime = currentSchedule[0];
            currentInterval = currentSchedule[1];
            // In add mode a readable existing job always wins, and only a FINE message points to
            // the configure command.
            if (add) {
                logger.log(Level.FINE, "Job is already scheduled. Please run " +
                        RCVGrammar.Base.RCV + " " + RCVCommand.SubCommand.CONFIGURE_SCHEDULE + " if you want to change the existing job interval.");
                return job;
            }
        }
        // Only the requested values are compared with the current ones; a value that was not
        // requested does not force a rebuild.
        if (desiredStartTime != null && desiredInterval != null) {
            if (job != null && (desiredInterval.equals(currentInterval) && desiredStartTime.equals(currentStartTime))) {
                return job;
            }
        } else if (desiredStartTime != null) {
            if (job != null && desiredStartTime.equals(currentStartTime)) {
                return job;
            }
        } else if (desiredInterval != null) {
            if (job != null && desiredInterval.equals(currentInterval)) {
                return job;
            }
        }
        return fleetAgentJob.createJob(desiredStartTime, desiredInterval);
    }

    private void runOnRemoteNodes(Job job, TimeUnit timeUnit) {
        // The schedule is read back from the job, so remote hosts get the effective schedule,
        // including when an existing job was kept. Element 0 is the start and element 1 is the
        // interval.
        int[] schedule = FleetAgentJob.getSchedule(job, timeUnit);
        // Nothing is sent when the schedule cannot be read from the job.
        if (!localOnly && schedule != null) {
            RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.CONFIGURE_SCHEDULE)
                    .addFlag(RCVOptions.Options.LOCAL)
                    .addOption(RCVOptions.Options.INTERVAL, String.valueOf(schedule[1]))
                    .addOption(RCVOptions.Options.START, String.valueOf(schedule[0]))
                    .addOption(RCVOptions.Options.JOB_TYPE, String.valueOf(jobType));

            for (SshHelper sshConnection : sshConnections) {
                String remoteHost = sshConnection.getHost();
                logger.log(Level.FINE, String.format("running %s on remote host %s", rcvCommand.toString(), remoteHost));
                // Each host runs the command with the same connection name and the
                // schedule_backup.sql script under this database's scripts directory.
                SystemCommand.ExecutionResult scheduleBackupResult = sshConnection.executeRcvCommand(connectionName, rcvCommand, database.getFleetAgentContext().getScriptsDirectory() + File.separator + "schedule_backup.sql");

                int rc = scheduleBackupResult.getReturnCode();
                String scheduleBackupResultOutput = scheduleBackupResult.getOutput();
                logger.log(Level.FINE, scheduleBackupResultOutput);
                // A host fails on a nonzero return code or when its output contains "fail" in any
                // case. The first failure throws, so later hosts are not tried.
                if (rc != 0 || scheduleBackupResultOutput.toLowerCase().contains("fail")) {
                    throw Result.wfRemoteCommandError(RcvMessages.format("SBJ_FAILED_SCHEDULE_TASK_ERROR_MSG", remoteHost));
                }
                logger.log(Level.FINE, "Successfully scheduled task on remote host " + remoteHost);
            }

        }
    }

    private boolean startSchedulerDaemon() {
        // SQL_HOME takes priority; otherwise the Oracle home configured for this database is used,
        // which gives a path such as <home>/bin/sql.
        String sqlclHome = System.getenv("SQL_HOME");
        if (sqlclHome == null) {
            sqlclHome = DatabaseConfig.getOracleHome(getDbUniqueName());
        }
        String sqlPath = String.join(File.separator, sqlclHome, "bin", "sql");
        List<String> daemonStatusArgs = List.of(sqlPath, "-daemon", "status");
        List<String> daemonStartArgs = List.of(sqlPath, "-daemon", "start");
        SystemCommand.ExecutionResult statusResult = new SystemCommand().logger(logger.getLogger()).run(daemonStatusArgs);
        logger.log(Level.FINE, statusResult.getOutput());
        // The daemon counts as running only when the status call returns 0 and its output contains
        // "daemon is running".
        if (statusResult.getReturnCode() == 0 && statusResult.getOutput().toLowerCase().contains("daemon is running")) {
            return true;
        }
        SystemCommand sqlDaemonCommand = new SystemCommand().logger(logger.getLogger());
        SystemCommand.ExecutionResult startResult = sqlDaemonCommand.run(daemonStartArgs);
        logger.log(Level.FINE, startResult.getOutput());

        if (startResult.getReturnCode() == 0) {
            return true;
        } else {
            // A start return code of -1 means the command could not be executed, which makes a
            // failed start an exception instead of a false result.
            if (startResult.getReturnCode() == -1) {
                throw Result.commandExecException("Failed to start SQLCL daemon process.");
            }
            // Output saying the daemon is already running is accepted, which covers a daemon
            // started between the status check and the start call.
            if (startResult.getOutput().toLowerCase().contains("daemon is already running")) {
                return true;
            }
            // Any other failed start is logged at INFO, and the false result becomes a scheduler
            // start error in run().
            logger.log(Level.INFO, startResult.getOutput());
        }
        return false;
    }

}

/*
 * Puts a fleet-agent job (backup unless a job type is given) into the SQLcl scheduler file, makes
 * sure the SQLcl daemon is running, and repeats the same schedule on every remote node of the
 * database. The constructors resolve the database, the job definition and the named connection.
 * run then saves the connection, builds or reuses the job, writes it, starts the daemon and
 * finally calls runOnRemoteNodes. Remote nodes receive the same command with the local flag, so
 * each one writes only its own scheduler file. The localOnly field decides whether SSH connections
 * are loaded and used at all.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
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

/**
 * As per the user input options, sets up the scheduled task for the requested
 * job type (backup by default) using the scheduler under SQLcl.
 * When more than one node exists for a database, the workflow also makes equivalent
 * changes on each remote host.
 * If SQLcl daemon process is not already running, this process is started as well.
 */
public class AddScheduleWorkflow extends ProtectedDatabaseWorkflow {
    /**
     * True for the add verb. In that case an existing job is kept unchanged instead of being
     * rescheduled.
     */
    private boolean add = false;
    /**
     * Null means the option was not given. run replaces a null interval with the job's default
     * before the job is built.
     */
    private Integer desiredInterval = null;
    private Integer desiredStartTime = null;
    private JobType jobType;
    private FleetAgentJob fleetAgentJob;
    private String connectionName;

    /**
     * True when the job definition is local-only or the LOCAL flag is set. Remote invocations
     * always carry LOCAL, so they never fan out again.
     */
    private boolean localOnly;
    private List<SshHelper> sshConnections = new ArrayList<>();

    private Database database;
    private SchedulerFile schedulerFile;
    private WorkflowLogger logger;

    public AddScheduleWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        // The job type text must match a JobType constant exactly, since Enum.valueOf is
        // case-sensitive and throws IllegalArgumentException otherwise.
        this(conn, ctx, command.getOptionValue(RCVOptions.Options.JOB_TYPE) != null ? JobType.valueOf((String) command.getOptionValue(RCVOptions.Options.JOB_TYPE)) : JobType.BACKUP);

        if (command.getOptionValue(RCVOptions.Options.INTERVAL) != null) {
            desiredInterval = (Integer) command.getOptionValue(RCVOptions.Options.INTERVAL);
        }

        if (command.getOptionValue(RCVOptions.Options.START) != null) {
            desiredStartTime = (Integer) command.getOptionValue(RCVOptions.Options.START);
        }

        // The second token is the verb. Only ADD, in any case, marks this as an add; any other
        // verb allows rescheduling.
        add = ((Token) command.getTokens().get(1)).getValue().equalsIgnoreCase(RCVVerbs.ADD.name());
        // Recomputed here because the LOCAL flag is only visible on the parsed command.
        localOnly = fleetAgentJob.isLocalOnly() || command.isFlagSet(RCVOptions.Options.LOCAL);
    }

    public AddScheduleWorkflow(Connection conn, ScriptRunnerContext ctx, JobType jobType) {
        super(RCVCommand.SubCommand.CONFIGURE_SCHEDULE, conn, ctx);
        if (jobType != null) {
            this.jobType = jobType;
        }
        this.database = getDatabase();
        // The job definition is looked up by database unique name and by the jobType argument as
        // passed.
        this.fleetAgentJob = FleetAgentJobs.get(database.getDbUniqueName(), jobType);
        this.connectionName = database.getFleetAgentContext().getConnectionName();
        this.localOnly = fleetAgentJob.isLocalOnly();
    }

    /**
     * Fluent setter for callers of the three-argument constructor, which has no parsed command and
     * so leaves add false.
     */
    public AddScheduleWorkflow add(boolean add) {
        this.add = add;
        return this;
    }

    @Override
    public String getLockFileName() {
        // The lock is keyed on the subcommand rather than the job type, so every schedule change
        // for one database shares one lock file.
        return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(), RCVCommand.SubCommand.CONFIGURE_SCHEDULE + ".lock");
    }
    
    public Result run(boolean verbose) {
        logger = getWorkflowLogger();

        if (verbose) {
            logger.log(Level.INFO, "Log file: " + logger.getLogFile());
        }

        String jobName = fleetAgentJob.getJobName();

        if (desiredInterval == null) {
            desiredInterval = fleetAgentJob.getDefaultInterval();
        }

        if (!localOnly) {
            // Loaded before saveConnection, because propagating the named connection uses these
            // SSH connections.
            sshConnections = database.getDatabaseMetadataCache().getSshConnections(getWorkflowLogger().getLogger());
        }

        saveConnection();

        schedulerFile = new SchedulerFile();
        // createJob may return the existing job unchanged; addJob is still called with it. An
        // IOException is reported as a scheduler file error, and an InvalidJobException as a job
        // syntax error.
        Job job = createJob(schedulerFile);
        try {
            schedulerFile.addJob(job);
        } catch (IOException e) {
            logException(e);
            return Result.schedulerFileError(RcvMessages.format("SCHEDULER_FILE_ADD_JOB_ERROR_MSG", jobName));
        } catch (InvalidJobException e) {
            logException(e);
            return Result.schedulerJobSyntaxError(jobName);
        }

        // The daemon is started only after the job is written. If starting fails, the job stays in
        // the file and an error is returned.
        if (!startSchedulerDaemon()) {
            return Result.sbjStartSchedulerError();
        }

        // Remote nodes are handled last, so their result becomes the workflow result.
        if (!localOnly) {
            return runOnRemoteNodes(job, fleetAgentJob.getTimeUnit());
        }

        return new Result(Status.SUCCESS);
    }

    private void saveConnection() {
        ScriptRunnerContext ctx = getContext();
        Connection conn = getConnection();

        // Save current DB connection as a named connection
        NamedConnectionsManager.saveConnection(conn, ctx, connectionName);

        // Propagate connections identifiers to remote nodes
        if (!localOnly) {
            NamedConnectionsManager.propagateNamedConnectionToRemoteNodes(connectionName, sshConnections);
        }
    }

    private Job createJob(SchedulerFile schedulerFile) {
        // A job that exists but whose schedule cannot be read is replaced by a new one built from
        // the desired values.
        Job job = fleetAgentJob.getCurrentJob(schedulerFile);
        Integer currentStartTime = null;
        Integer currentInterval = null;

        if (job != null) {
            int[] currentSchedule = FleetAgentJob.getSchedule(job, fleetAgentJob.getTimeUnit());
            if (currentSchedule == null) {
                return fleetAgentJob.createJob(desiredStartTime, desiredInterval);
            }
            // Index 0 holds the start time and index 1 the interval.
            currentStartTime = currentSchedule[0];
            currentInterval = currentSchedule[1];

            // if configure_schedule add, not to modify settings, and just return the job details
            if (add) {
                logger.log(Level.FINE, "Job is already scheduled." +
                        " Please run " + RCVGrammar.Base.RCV + " " + RCVCommand.SubCommand.CONFIGURE_SCHEDULE + " if you want to change the existing job interval.");
                return job;
            }
        }

        /*
         * If the job already exists and the requested start time and/or
         * interval match its current schedule, return the existing job.
         */
        if (desiredStartTime != null && desiredInterval != null) {
            // Because run fills desiredInterval from the job default, a request that names only a
            // start time usually takes this branch and compares both values. For example, if the
            // current job has start 2 and interval 24, a request for start 2 and interval 24
            // returns the existing job. A request for start 3 builds a new job with start 3 and
            // interval 24.
            if (job != null) {
                if (desiredInterval.equals(currentInterval) && desiredStartTime.equals(currentStartTime)) {
                    return job;
                }
            }
        } else if (desiredStartTime != null) {
            if (job != null) {
                if (desiredStartTime.equals(currentStartTime)) {
                    return job;
                }
            }
        } else if (desiredInterval != null) {
            if (job != null) {
                if (desiredInterval.equals(currentInterval)) {
                    return job;
                }
            }
        }

        // Reached when there is no job or the requested schedule differs from the current one.
        return fleetAgentJob.createJob(desiredStartTime, desiredInterval);
    }

    private Result runOnRemoteNodes(Job job, TimeUnit timeUnit) {
        // The schedule is read back from the job actually written, so remote nodes get the
        // effective values even when an existing job was reused. A null schedule sends nothing and
        // returns success.
        int[] schedule = FleetAgentJob.getSchedule(job, timeUnit);
        if (!localOnly && schedule != null) {
            // The LOCAL flag keeps each remote node from loading SSH connections and calling other
            // nodes in turn.
            RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.CONFIGURE_SCHEDULE)
                    .addFlag(RCVOptions.Options.LOCAL)
                    .addOption(RCVOptions.Options.INTERVAL, String.valueOf(schedule[1]))
                    .addOption(RCVOptions.Options.START, String.valueOf(schedule[0]))
                    .addOption(RCVOptions.Options.JOB_TYPE, String.valueOf(jobType));

            for (SshHelper sshConnection: sshConnections) {
                String remoteHost = sshConnection.getHost();
                logger.log(Level.FINE, String.format("running %s on remote host %s", rcvCommand.toString(), remoteHost));
                SystemCommand.ExecutionResult scheduleBackupResult = sshConnection.executeRcvCommand(
                        connectionName,
                        rcvCommand,
                        database.getFleetAgentContext().getScriptsDirectory() + File.separator + "schedule_backup.sql"
                );

                int rc = scheduleBackupResult.getReturnCode();
                String scheduleBackupResultOutput = scheduleBackupResult.getOutput();
                logger.log(Level.FINE, scheduleBackupResultOutput);
                // A host fails on a nonzero return code or on output containing "fail" in any
                // case. The loop stops at the first failing host: hosts before it keep their new
                // schedule, and hosts after it are not attempted.
                if (rc != 0 || scheduleBackupResultOutput.toLowerCase().contains("fail")) {
                    return Result.wfRemoteCommandError(RcvMessages.format("SBJ_FAILED_SCHEDULE_TASK_ERROR_MSG", remoteHost));
                }


                logger.log(Level.FINE, "Successfully scheduled task on remote host " + remoteHost);
            }
        }

        return new Result(Status.SUCCESS);
    }

    private boolean startSchedulerDaemon() {
        // SQL_HOME takes precedence. Otherwise the Oracle home configured for this database is
        // used as the root of bin/sql.
        String sqlclHome = System.getenv("SQL_HOME");
        if (sqlclHome == null) {
            // If the variable does not exist, then evaluate it based on the default location
            sqlclHome = DatabaseConfig.getOracleHome(getDbUniqueName());
        }

        String sqlPath = String.join(File.separator, sqlclHome, "bin", "sql");
        List<String> daemonStatusArgs = List.of(sqlPath, "-daemon", "status");
        List<String> daemonStartArgs = List.of(sqlPath, "-daemon", "start");

        SystemCommand.ExecutionResult statusResult = new SystemCommand().logger(logger.getLogger()).run(daemonStatusArgs);
        logger.log(Level.FINE, statusResult.getOutput());
        // The daemon counts as running only when the status command exits with 0 and its output
        // contains "daemon is running".
        if (statusResult.getReturnCode() == 0
                && statusResult.getOutput().toLowerCase().contains("daemon is running")) {
            return true;
        }

        SystemCommand sqlDaemonCommand = new SystemCommand().logger(logger.getLogger());
        SystemCommand.ExecutionResult startResult = sqlDaemonCommand.run(daemonStartArgs);

        logger.log(Level.FINE, startResult.getOutput());

        if (startResult.getReturnCode() == 0) {
            return true;
        }

        // A start return code of -1 means the command could not be executed, which raises an
        // exception instead of returning false.
        if (startResult.getReturnCode() == -1) {
            throw Result.commandExecException("Failed to start SQLCL daemon process.");
        }

        // Treats a daemon that reports it is already running as success, which covers one started
        // between the status check and the start attempt.
        if (startResult.getOutput().toLowerCase().contains("daemon is already running")) {
            return true;
        }

        // Logged at INFO, not FINE, so the reason for the failed start is visible before false is
        // returned.
        logger.log(Level.INFO, startResult.getOutput());
        return false;
    }
}

/*
 * Fetches one task from the Recovery Service command engine and runs it against this database. run
 * may first refresh the ZRCV configuration, then opens an engine connection and calls three static
 * steps in a fixed order. init registers the agent and yields an agent ID, nextAction turns that
 * ID into an action ID, and executeTask fetches the action's TaskInfo, runs it through TaskManager
 * and reports the outcome back. For scheduled runs on multi-node databases, isApplicable decides
 * whether this instance is the one that fetches now. The static steps take a caller-owned
 * connection, so they can also be called directly.
 */
package oracle.dbtools.extension.rcv.workflows.fetchtask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalTime;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineResponse;
import oracle.dbtools.extension.rcv.models.commandengine.GetActionRequest;
import oracle.dbtools.extension.rcv.models.commandengine.InitRequest;
import oracle.dbtools.extension.rcv.models.commandengine.NextActionRequest;
import oracle.dbtools.extension.rcv.models.commandengine.UpdateActionStatusRequest;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseInstanceInfo;
import oracle.dbtools.extension.rcv.models.task.TaskInfo;
import oracle.dbtools.extension.rcv.utils.FleetEngine;
import oracle.dbtools.extension.rcv.utils.TaskManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.ProtectedDatabaseWorkflow;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateZRCVConfigurationWorkflow;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class FetchTaskWorkflow extends ProtectedDatabaseWorkflow {
    private boolean fetchLatestConfig;
    /**
     * Read from the base workflow once the superclass constructor has finished; isApplicable uses
     * it to list the database instances.
     */
    private Connection conn = this.getConnection();
    private int agentId;
    private int actionId;
    private int incorrectActionIdCount;
    private Connection fleetEngineConn;
    /**
     * Read once in the constructor from the metadata cache; init registers under it and
     * isApplicable compares the chosen node against it.
     */
    private int instanceId;
    private boolean scheduled;
    private Database database;

    /**
     * Command-line entry: always refreshes the configuration first, and treats the run as
     * scheduled only when the SCHEDULED flag is set.
     */
    public FetchTaskWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        this(conn, ctx, true, command.isFlagSet(RCVOptions.Options.SCHEDULED));
    }

    /**
     * Caches the database and this instance's ID here, so isApplicable and run use the values read
     * at construction.
     */
    public FetchTaskWorkflow(Connection conn, ScriptRunnerContext ctx, boolean fetchLatestConfig, boolean scheduled) {
        super(RCVCommand.SubCommand.FETCH_TASK, conn, ctx);
        this.fetchLatestConfig = fetchLatestConfig;
        this.scheduled = scheduled;
        database = this.getDatabase();
        instanceId = database.getDatabaseMetadataCache().getInstanceId();
    }

    @Override
    public boolean isApplicable() {
        // Only scheduled runs on multi-node databases are gated; manual runs and single-node
        // databases fall through to the final true.
        if (scheduled && database.getDatabaseMetadataCache().runsOnMultipleNodes()) {
            LocalTime now = LocalTime.now();
            int hour = now.getHour();
            int minute = now.getMinute();
            List<DatabaseInstanceInfo> instances = DatabaseInstanceInfo.getAllInstanceInfo(conn);
            int N = instances.size();

            WorkflowLogger logger = this.getWorkflowLogger();
            logger.log(Level.FINE, "INSTANCE ID: " + instanceId);
            logger.log(Level.FINE, "HOUR: " + hour);
            logger.log(Level.FINE, "MIN: " + minute);
            logger.log(Level.FINE, "number of nodes: " + N);


            // Pick the node for this time slot: (hour * minute) modulo the number of nodes
            int i = (hour * minute) % N;
            int nodeId = instances.get(i).getId();
            // A false result means this instance skips the run; the log message points users to
            // the chosen node's task log.
            boolean applicable = nodeId == instanceId;
            if (!applicable) {
                logger.log(
                    Level.FINE,
                    String.format("A remote node with instance ID %d will fetch a task at this time. Please go to the remote node to check the task log.", nodeId)
                );
            }
            return applicable;
        }
        return true;
    }

    @Override
    public Result run(boolean verbose) {
        WorkflowLogger logger = this.getWorkflowLogger();
        String dbUniqueName = this.getDbUniqueName();

        // Update the ZRCV configuration before fetching the task.
        if (fetchLatestConfig) {
            // Shares this workflow's logger so the refresh messages land in the same log.
            UpdateZRCVConfigurationWorkflow wf = new UpdateZRCVConfigurationWorkflow(
                this.getConnection(),
                this.getContext()
            );
            wf.setLogger(logger);

            try {
                // A failed refresh is not fatal: both a non-success result and an exception only
                // log a warning, and fetching continues with the old configuration.
                Result updateConfigResult = wf.run(false);
                if (!updateConfigResult.getStatus().equals(Status.SUCCESS)) {
                    logger.log(Level.FINE, updateConfigResult.getMessage());
                    logger.log(Level.WARNING, "Failed to update client with latest ZRCV config. Will attempt to fetch task with old config.");
                }
            } catch (Exception e) {
                logger.getLogger().log(Level.FINE, "Failed to update client with latest ZRCV config.", e);
                logger.log(Level.WARNING, "Failed to update client with latest ZRCV config. Will attempt to fetch task with old config.");
            }
        }

        // Only SQLException is caught here, from opening or closing the engine connection. init
        // and nextAction wrap their errors in unchecked exceptions, which pass through to the
        // caller.
        try {
            // These methods may throw exceptions for unexpected or unrecoverable errors
            try (Connection fleetEngineConn = FleetEngine.getEngineConnection(this.getDatabase())) {
                int agentId = init(dbUniqueName, instanceId, fleetEngineConn, logger);
                logger.log(Level.FINE, "Agent ID: " + agentId);
                int actionId = nextAction(dbUniqueName, agentId, fleetEngineConn, logger);
                logger.log(Level.FINE, "Action ID: " + actionId);
                return executeTask(this.getDatabase(), agentId, actionId, fleetEngineConn, logger);
            }
        } catch (SQLException e) {
            logger.log(Level.FINE, e.getMessage());
            return new Result(Status.FAILED, "Failed to either execute the RMAN task"
                + " or close the catalog connection. Please see log for details.");
        }
    }

    /**
     * Registers this instance with the command engine and returns the agent ID, retrying through
     * FleetEngine.retry with an error count of 2. A non-success status or null data throws the
     * unchecked exception built by Result.ftwEngineActionException, and a SQLException is rethrown
     * wrapped. Callers therefore get a real ID or an exception, never a sentinel. The unique name
     * is upper-cased before it is sent.
     */
    public static int init(String dbUniqueName, int instanceId, Connection fleetEngineConn, WorkflowLogger logger) {
        try {
            // Init and return agentId if success
            int maxErrorCount = 2;
            InitRequest initRequest = new InitRequest.Builder(
                fleetEngineConn,
                dbUniqueName.toUpperCase(),
                instanceId,
                logger.getLogger()
            ).build();
            FleetEngineResponse<Integer> response = FleetEngine.retry(maxErrorCount, initRequest);
            FleetEngineResponse.Status status = response.getStatus();
            if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                // There was an error from the command engine side, so throw an exception
                throw Result.ftwEngineActionException(RcvMessages.format(
                    "FTW_INIT_RESPONSE_ERROR_EXCEPTION_MSG1",
                    response.getMessage() != null ? response.getMessage() : ""
                ));
            }
            if (response.getData() == null) {
                // It was impossible to get the agent Id, so throw an exception
                throw Result.ftwEngineActionException(RcvMessages.format(
                    "FTW_INIT_FAILED_GET_AGENT_ID_EXCEPTION_MSG2",
                    response.getMessage()
                ));
            }
            return response.getData();
        } catch (SQLException e) {
            // Connection error, so throw an exception
            throw Result.fengDatabaseSqlException(RcvMessages.format("FENG_INIT_CONNECTION_ERROR_MSG"), e);
        }
    }

    /**
     * Returns the action ID queued for the given agent. It uses the same retry, status and
     * null-data checks as init. In the failed-status case a null message becomes an empty string,
     * while the null-data case passes the message as is.
     */
    public static int nextAction(String dbUniqueName, int agentId, Connection fleetEngineConn, WorkflowLogger logger) {
        try {
            // Agent ID was found. Next action.
            int maxErrorCount = 2;
            NextActionRequest nextActionRequest = new NextActionRequest.Builder(
                fleetEngineConn,
                dbUniqueName,
                agentId,
                logger.getLogger()
            ).build();
            FleetEngineResponse<Integer> response = FleetEngine.retry(maxErrorCount, nextActionRequest);
            FleetEngineResponse.Status status = response.getStatus();
            if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                // No action ID was found, so throw an exception
                throw Result.ftwEngineActionException(RcvMessages.format(
                    "FTW_INIT_FAILED_GET_ACTION_ID_EXCEPTION_MSG3",
                    response.getMessage() != null ? response.getMessage() : ""
                ));
            }
            if (response.getData() == null) {
                // No action ID was returned, so throw an exception
                throw Result.ftwEngineActionException(RcvMessages.format(
                    "FENG_NEXT_ACTION_ERROR_MSG",
                    response.getMessage()
                ));
            }
            return response.getData();
        } catch (SQLException e) {
            // Connection error, so throw an exception
            throw Result.fengDatabaseSqlException(RcvMessages.format("FENG_NEXT_ACTION_ERROR_MSG"), e);
        }
    }

    /**
     * Fetches the action, runs it and reports the outcome, turning every failure into a Result
     * instead of throwing. Engine errors and a directory that cannot be created get specific error
     * results, and any other exception is logged and becomes the generic unhandled error. SUCCESS
     * and SKIPPED tasks end in a plain SUCCESS result. Any other task result is returned as is,
     * after the engine is told of the failure.
     */
    public static Result executeTask(
        Database database,
        int agentId,
        int actionId,
        Connection fleetEngineConn,
        WorkflowLogger logger
    ) {
        FleetEngineResponse<TaskInfo> response = null;
        String dbUniqueName = database.getDbUniqueName();
        try {
            GetActionRequest getActionRequest = new GetActionRequest.Builder(
                fleetEngineConn,
                dbUniqueName,
                agentId,
                actionId,
                logger.getLogger()
            ).build();
            // Sent once, without the retry wrapper that init and nextAction use.
            response = getActionRequest.execute();
            FleetEngineResponse.Status status = response.getStatus();
            if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                // There was an error from the command engine side, so return an error result
                return Result.ftwEngineActionError(RcvMessages.format(
                    "FTW_FAILED_TO_FETCH_TASK_ERROR_MSG",
                    response.getStatus() != null ? response.getStatus() : "",
                    response.getMessage() != null ? response.getMessage() : ""
                ));
            }
            // Action was fetched
            TaskInfo taskInfo = response.getData();

            // Get task log file, in fleetagent context
            String taskLogDirectory = database
                .getFleetAgentContext()
                .getTaskLogsDirectory();
            // Creates the directory when it is missing so the task can write its log; if creation
            // fails, the method returns before the task runs.
            Path taskLogPath = Paths.get(taskLogDirectory);
            if (!Files.exists(taskLogPath)) {
                try {
                    Files.createDirectories(taskLogPath);
                } catch (IOException e) {
                    Workflow.logException(e, logger.getLogger());
                    return Result.fileCreateDirectoryError(taskLogDirectory);
                }
            }
            // Example: directory logs and task ID 42 give logs/task_42.log where the separator is
            // a slash.
            String taskLog = String.join(File.separator, taskLogDirectory, "task_" + taskInfo.getId() + ".log");

            logger.log(Level.INFO, "Fetching task from Recovery Service...");
            // Without braces, this check governs only the next statement: the pointer to the
            // detailed log is printed for every task type except 1.
            if (taskInfo.getType() != 1)
            logger.log(Level.INFO, String.format("See %s for detailed output", taskLog));

            // Execute task
            Result taskResult = TaskManager.executeTask(taskInfo, database, taskLog, logger.getLogger());
            // Success is reported with only the agent and action IDs; no error number or error
            // string is set on the request.
            if (taskResult.getStatus().equals(Status.SUCCESS)) {
                // Update Command Engine of successful task execution
                UpdateActionStatusRequest updateActionStatusRequest = new UpdateActionStatusRequest.Builder(
                    fleetEngineConn,
                    database.getDbUniqueName(),
                    agentId,
                    actionId,
                    logger.getLogger()
                ).build();
                FleetEngineResponse<Void> updateStatusResponse = updateActionStatusRequest.execute();
                logger.log(Level.FINE, "Notified Command Engine on task result: " + updateStatusResponse.getStatus());
            } else if (!taskResult.getStatus().equals(Status.SKIPPED)) {
                // Update command engine of failed task execution
                long errorStringIndex = Utils.findStringPosition(taskLog, "ERROR MESSAGE STACK FOLLOWS");
                String errorString = "";
                if (errorStringIndex != -1) {
                // Return string starting at errorStringIndex up to 4000 bytes
                    errorString = Utils.readBytesFromPosition(taskLog, errorStringIndex, 4000);
                    logger.log(Level.FINE, errorString);
                }
                UpdateActionStatusRequest updateActionStatusRequest = new UpdateActionStatusRequest.Builder(
                    fleetEngineConn,
                    dbUniqueName,
                    agentId,
                    actionId,
                    logger.getLogger()
                )
                    .errorNum(UpdateActionStatusRequest.Status.AGENT_FAIL.getValue())
                    .errorString(errorString)
                    .build();
                FleetEngineResponse<Void> updateStatusResponse = updateActionStatusRequest.execute();
                logger.log(Level.FINE, "Notified Command Engine on failed task: " + updateStatusResponse.getStatus());
                // Returns the task's own failure Result so the caller sees its message instead of
                // a generic one.
                return taskResult;
            } else {
                // SKIPPED means the engine had no backup task; control falls through to the
                // SUCCESS result.
                logger.log(Level.INFO, "Command Engine did not return a backup task. No work required.");
            }
        } catch (Exception e) {
            Workflow.logException(e, logger.getLogger());
            return Result.ftwUnhandledError();
        }
        return new Result(Status.SUCCESS);
    }

    @Override
    public void handleFailure() {
        // Closes the connection only when the field is non-null; a close failure is logged and
        // swallowed so failure handling does not throw.
        if (fleetEngineConn != null) {
            WorkflowLogger logger = this.getWorkflowLogger();
            try {
                logger.log(Level.FINE, "closing Command Engine connection");
                fleetEngineConn.close();
                logger.log(Level.FINE, "closed Command Engine connection");
            } catch (SQLException e) {
                logger.log(Level.FINE, "Failed to close command engine connection: " + e.getMessage());
            }
        }
    }
}

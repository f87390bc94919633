/*
 * Runs one task that the Command Engine hands out for this protected database. initState can first
 * refresh the ZRCV configuration through a nested UpdateZRCVConfigurationWorkflow. It then opens a
 * Command Engine connection, sends an init request to obtain an agent ID, and asks for the next
 * action ID. Every failure in initState is thrown as a RuntimeException. The single ExecuteTask
 * step reads that connection and both IDs to fetch the task, runs it through TaskManager with a
 * per-task log file, and then reports completion back to the Command Engine.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVGrammar;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.controllers.FleetEngine;
import oracle.dbtools.extension.rcv.controllers.TaskManager;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineResponse;
import oracle.dbtools.extension.rcv.models.commandengine.GetActionRequest;
import oracle.dbtools.extension.rcv.models.commandengine.InitRequest;
import oracle.dbtools.extension.rcv.models.commandengine.NextActionRequest;
import oracle.dbtools.extension.rcv.models.commandengine.UpdateActionStatusRequest;
import oracle.dbtools.extension.rcv.models.task.Task;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;

public class FetchTaskWorkflow extends ProtectedDatabaseWorkflow {

    private boolean fetchLatestConfig; // When set, the ZRCV configuration is updated before fetching the task.
    /**
     * Assigned from the data of the init response, then passed into the next-action, get-action
     * and update-status requests.
     */
    private int agentId;
    /**
     * Keeps its Java default of 0 when the next-action response carries no data, and ExecuteTask
     * then sends that 0 as the action ID.
     */
    private int actionId;
    private int incorrectActionIdCount;
    /**
     * Opened once in initState and shared by every Command Engine request in both initState and
     * ExecuteTask.
     */
    private Connection fleetEngineConn;
    /**
     * Comes from DatabaseUtils.getInstanceId on the session connection and is sent only in the
     * init request.
     */
    private int instanceId;

    /**
     * Delegates with fetchLatestConfig set to true, so the configuration refresh runs unless a
     * caller uses the four-argument constructor with false.
     */
    public FetchTaskWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        this(command, conn, ctx, true);
    }

    public FetchTaskWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx, boolean fetchLatestConfig) {
        super("fetch task", command, conn, ctx);
        this.fetchLatestConfig = fetchLatestConfig;

        // This workflow has exactly one step, and that step depends on the fields that initState
        // fills in.
        List<UnitOfWork> steps = new ArrayList<>();
        steps.add(new ExecuteTask());
        super.setSteps(steps);
    }

    /**
     * Sets instanceId, agentId, actionId and fleetEngineConn in that order, because each Command
     * Engine request needs the values from the steps before it.
     */
    @Override
    public void initState() {
        //init DB properties
        final String dbUniqueName = getDbUniqueName();
        final ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
        final Logger logger = getLogger();

        // Get instance ID
        this.instanceId = DatabaseUtils.getInstanceId(getConnection());

        if (fetchLatestConfig) {
            // Builds a command string from the grammar base, the UPDATE verb and the ZRCV_CONFIG
            // object, and logs parse errors as SEVERE; calling get() on an empty Optional throws
            // NoSuchElementException.
            Parser parser = new Parser(RCVGrammar.createType(), getContext().getEnvironment());
            String commandString = String.format("%s %s %s", RCVGrammar.Base.RCV, RCVVerbs.UPDATE, RCVObjects.ZRCV_CONFIG);
            Optional<ParsedCommand> updateZRCVConfigurationCommand = parser.parse(commandString, error -> logger.log(Level.SEVERE, error));
            UpdateZRCVConfigurationWorkflow wf = new UpdateZRCVConfigurationWorkflow(updateZRCVConfigurationCommand.get(), super.getConnection(), super.getContext());
            Result updateConfigResult = wf.run();
            // Any status other than SUCCESS from the nested workflow stops initState before any
            // Command Engine connection is opened.
            if(!updateConfigResult.getStatus().equals(Status.SUCCESS)) {
                String error = "Failed to update config.";
                if (updateConfigResult.getMessage() != null) {
                    error += "\n" + updateConfigResult.getMessage();
                }
                throw new RuntimeException(error);
            }
        }

        // First try to connect to get agent ID
        try {
            this.fleetEngineConn = FleetEngine.getEngineConnection(metadata);
            // This is the bound passed to FleetEngine.retry for the init request; the next-action
            // request below uses its own separate bound of the same value.
            final int maxErrorCount = 2;
            // Only the init request gets the upper-cased name, for example "orcl" becomes "ORCL";
            // the next-action and later requests get the name exactly as stored.
            InitRequest initRequest = new InitRequest.Builder(this.fleetEngineConn, dbUniqueName.toUpperCase(), this.instanceId).build();
            FleetEngineResponse response = FleetEngine.retry(maxErrorCount, initRequest);

            FleetEngineResponse.Status status = response.getStatus();
            if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                String error = "Failed to initiate session with Command Engine.";
                if (response.getMessage() != null) {
                    error += "\n" + response.getMessage();
                }
                throw new RuntimeException(error);
            }

            // A SUCCESS status with null data is still fatal, because an agent ID is required by
            // every later request.
            if (response.getData() == null) {
                throw new RuntimeException("Failed to get agent ID from Command Engine: " + response.getMessage());
            }
            this.agentId = (int)response.getData();
            logger.log(Level.FINE, "Agent ID: " + this.agentId);
        } catch (SQLException e) {
            throw new RuntimeException("Failed to initiate session with Command Engine: " + e.getMessage());
        }

        // Next, get action ID
        try {
            final int maxErrorCount = 2;
            NextActionRequest nextActionRequest = new NextActionRequest.Builder(this.fleetEngineConn, dbUniqueName, this.agentId).build();
            FleetEngineResponse response = FleetEngine.retry(maxErrorCount, nextActionRequest);

            FleetEngineResponse.Status status = response.getStatus();
            if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                String error = "Failed to get action ID from Command Engine.";
                if (response.getMessage() != null) {
                    error += "\n" + response.getMessage();
                }
                throw new RuntimeException(error);
            }

            // Null data is not treated as an error here, and actionId keeps its earlier value.
            if (response.getData() != null) {
                this.actionId = (int)response.getData();
                logger.log(Level.FINE, "Action ID: " + this.actionId);
            } 
        } catch (SQLException e) {
            throw new RuntimeException("Failed to get task from Command Engine: " + e.getMessage());
        }
    }

     // Execute the task
     private class ExecuteTask implements UnitOfWork {

        @Override
        public Result run() {
            final String dbUniqueName = getDbUniqueName();
            final ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            final Logger logger = getLogger();

            FleetEngineResponse response = null;
            try {
                // Uses the connection and the agent and action IDs from initState, so ExecuteTask
                // only works after initState has succeeded.
                GetActionRequest getActionRequest = new GetActionRequest.Builder(fleetEngineConn, dbUniqueName, agentId, actionId).build();
                response = getActionRequest.execute();

                FleetEngineResponse.Status status = response.getStatus();
                // Unlike initState, a failure here is returned as a FAILED Result with the status
                // and any message, not thrown.
                if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
                    String error = "Failed to fetch task!\nStatus: " + response.getStatus();
                    if (response.getMessage() != null) {
                        error += "\nerror message: " + response.getMessage();
                    }
                    return new Result(Status.FAILED, error);
                }

                Task task = (Task)response.getData();

                // For example, a logs directory of /x/logs gives /x/logs/tasks, and task 42 then
                // logs to /x/logs/tasks/task_42.log on a '/' separator system.
                String taskLogDirectory = String.join(File.separator, metadata.getLogsDirectory(), "tasks");
                // createDirectories also creates any missing parent directories.
                if(!Files.exists(Paths.get(taskLogDirectory))) {
                    Files.createDirectories(Paths.get(taskLogDirectory));
                }
                String taskLog = String.join(File.separator, taskLogDirectory, "task_" + task.getId() + ".log");
                logger.log(Level.INFO, "Fetching task from Recovery Service...");
                logger.log(Level.INFO, String.format("See %s for detailed output", taskLog));
                
                // A failed task result is returned unchanged, so the Command Engine is not
                // notified for that action.
                Result taskResult = TaskManager.executeTask(task, taskLog);
                if (!taskResult.getStatus().equals(Status.SUCCESS)) {
                    return taskResult;
                }

                logger.log(Level.FINE, String.format("Task %d completed successfully", task.getId()));

                // Notify Command Engine of task completion
                UpdateActionStatusRequest updateActionStatusRequest = new UpdateActionStatusRequest.Builder(fleetEngineConn, dbUniqueName, agentId, actionId).build();
                // The update status is logged only at FINE level, and the step returns SUCCESS
                // whatever that status is.
                response = updateActionStatusRequest.execute();
                logger.log(Level.FINE, "Notified Command Engine on task result: " + response.getStatus());
            } catch (SQLException | IOException e) {
                logger.log(Level.FINE, Utils.getStackTrace(e));
                return Result.ftwUnhandledError(e.getMessage());
            }

            return new Result(Status.SUCCESS);
        }
    }
}

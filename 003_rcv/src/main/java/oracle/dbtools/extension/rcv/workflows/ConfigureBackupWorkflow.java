/*
 * Sends one named backup setting and its value to the fleet engine for the connected database.
 * initState reads the name and value, takes the instance id from the database, and opens the fleet
 * engine connection, throwing if it cannot get one. The optional first step runs
 * UpdateZRCVConfigurationWorkflow. The main step then sends an init request to obtain an agent id,
 * and sends a configure request that carries that agent id.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions.Options;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.controllers.FleetEngine;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.commandengine.ConfigureRequest;
import oracle.dbtools.extension.rcv.models.commandengine.FleetEngineResponse;
import oracle.dbtools.extension.rcv.models.commandengine.InitRequest;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * The configure backup workflow configures the backup settings
 * by sending a named setting and its value to the fleet engine.
*/
public class ConfigureBackupWorkflow extends ProtectedDatabaseWorkflow {
  
  private String libraLocation;
  private String encryptionAlgorithm;
  private String preferredBackupSite;
  private boolean diagnosticUpload;
  private int maxChannels;
  private int archivalBackupInterval;
  
  private String configName;
  private String configValue;
  
  private int instanceId;
  private Connection fleetEngineConnection;

  public ConfigureBackupWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
    this(command, conn, ctx, true);
  }

  /**
   * When fetchLatestConfig is false, only the ConfigureBackup step is registered.
   */
  public ConfigureBackupWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx, boolean fetchLatestConfig) {
    super("configure protected_database", command, conn, ctx);

    List<UnitOfWork> steps = new ArrayList<>();
    if (fetchLatestConfig) {
      steps.add(new UpdateConfiguration());
    }
    steps.add(new ConfigureBackup());
    super.setSteps(steps);
  }

  @Override
  public void initState() {

    ParsedCommand command = getCommand();
    ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();

    // The value is dereferenced below, so CONFIG_VALUE must be present when initState runs.
    this.configName = (String) command.getOptionValue(Options.CONFIG_NAME);
    this.configValue = (String) command.getOptionValue(Options.CONFIG_VALUE);

    // Strip surrounding double quotes from the value
    this.configValue = this.configValue.replaceAll("^\"|\"$", "");
    
    // The instance id is sent with the init request so the fleet engine can match the running
    // instance.
    this.instanceId = DatabaseUtils.getInstanceId(getConnection());

    try {
      this.fleetEngineConnection = FleetEngine.getEngineConnection(metadata);
    } catch (SQLException e) {
      String error = String.format("Failed to get connection to fleet engine: %s", e.getMessage());
      // A SQL failure is rethrown through Result.cpdFleetAgentConnectionException, so initState
      // fails by throwing rather than by returning a failed Result.
      throw Result.cpdFleetAgentConnectionException(error, e);
    }
    // A null connection without an exception is treated as the same connection failure.
    if (fleetEngineConnection == null) {
      throw Result.cpdFleetAgentConnectionException("Failed to get connection to fleet engine!", null);
    }
  }

  private class UpdateConfiguration implements UnitOfWork {
    @Override
    public Result run() {
      getLogger();
      ScriptRunnerContext ctx = getContext();

      // Update the ZRCV configuration first
      Optional<ParsedCommand> updateZRCVConfigurationCommand = Workflow.generateParsedCommand(RCVVerbs.UPDATE, RCVObjects.ZRCV_CONFIG, null, null, ctx);
      UpdateZRCVConfigurationWorkflow wf = new UpdateZRCVConfigurationWorkflow(updateZRCVConfigurationCommand.get(), getConnection(), getContext());
      Result result = wf.run();
      return result;
    }
  }

  private class ConfigureBackup implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      String dbUniqueName = getDbUniqueName();

      try {
        // Get agentId from initRequest
        InitRequest initRequest = new InitRequest.Builder(fleetEngineConnection, dbUniqueName.toUpperCase(), instanceId).build();
        // FleetEngine.retry is called with 2 and the init request, and the response it returns is
        // checked below.
        FleetEngineResponse response = FleetEngine.retry(2, initRequest);
        FleetEngineResponse.Status status = response.getStatus();
        if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {
          return new Result(Status.FAILED, response.getMessage());
        } else {
          // A successful response with no data still fails, because the agent id is read from that
          // data.
          if (response.getData() == null) {
            return new Result(Status.FAILED, "Failed to initiate connection with Command Engine!");
          }
        }
        // The response data is cast to Integer to give the agent id used by the configure request.
        int agentId = (Integer) response.getData();

        // Send ConfigureRequest with the correct agentId
        ConfigureRequest configureRequest = new ConfigureRequest.Builder(fleetEngineConnection, dbUniqueName, agentId, configName, configValue).build();
        response = configureRequest.execute();
        status = response.getStatus();
        if (!status.equals(FleetEngineResponse.Status.SUCCESS)) {     
          String responseMessage = response.getMessage();
          // A null response message is replaced by an empty string, so the error text never shows
          // "null".
          String error = String.format("Failed to update protected database settings: %s %s", status, responseMessage == null ? "" : responseMessage);
          return new Result(Status.FAILED, error);
        }
      } catch (SQLException e) {
        // The full stack trace is logged only at FINE, and the user sees just the exception
        // message.
        logger.log(Level.FINE, Utils.getStackTrace(e));
        String error = String.format("Failed to update protected database configuration: %s", e.getMessage());
        return Result.cpdUpdateError(error);
      }
      return new Result(Status.SUCCESS);
    }
  }

}

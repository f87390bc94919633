/*
 * Creates a recovery service subnet in a VCN and then waits for it to become usable, as two steps
 * registered in that order. initState reads the command options, fills in a default endpoint and
 * display name, and builds the client manager that both steps use. The first step stores the
 * created subnet in a shared field, and the second step polls with that subnet, so the wait step
 * depends on the create step having succeeded. The outcome is reported as a Result whose error
 * factory names the step that failed.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions.Options;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.rest.OCIClientManager;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * This workflow adds a recovery service subnet to a VCN.
 */
public class AddRecoveryServiceSubnetWorkflow extends Workflow {

  private String vcnId;
  private String subnetId;
  private String displayName;
  private String compartmentId;

  private ZRCVClientManager zrcvClientManager;
  private ProtectedDatabaseMetadata metadata;
  private RecoveryServiceSubnet subnet;
  /**
   * Static, so the metadata is loaded once when the class loads and is shared by every instance of
   * this workflow.
   */
  private static GlobalMetadata globalMetadata = GlobalMetadata.load();

  public AddRecoveryServiceSubnetWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
    super("add recovery service subnet", command, conn, ctx);
    List<UnitOfWork> steps = new ArrayList<>();
    steps.add(new AddRecoveryServiceSubnet());
    steps.add(new WaitForRecoveryServiceSubnet());
    super.setSteps(steps);
  }

  @Override
  public boolean isApplicable() {
    return true;
  }

  @Override
  public void initState() {
    ParsedCommand command = getCommand();
    command.getOptions();

    // The database unique name comes from the live connection and is also used to build the
    // default display name below.
    String dbUniqueName = RCVCommand.getDbUniqueName(getConnection());
    metadata = RCVCommand.getProtectedDatabaseMetadata(dbUniqueName);

    vcnId = (String) command.getOptionValue(Options.VCN_ID);
    compartmentId = (String) command.getOptionValue(Options.COMPARTMENT_ID);
    subnetId = (String) command.getOptionValue(Options.SUBNET_ID);
    displayName = (String) command.getOptionValue(Options.DISPLAY_NAME);
    String endpoint = (String) command.getOptionValue(Options.ENDPOINT);

    // If no endpoint option is given, the default recovery service endpoint from OCIClientManager
    // is used.
    if (endpoint == null) {
     endpoint = OCIClientManager.getRecoveryServiceEndpoint();
    }
    // For example, dbUniqueName "ORCL" with no display name option gives "ORCL_recovery_subnet".
    if (displayName == null) {
      displayName = String.format("%s_recovery_subnet", dbUniqueName);
    }
    // The chosen endpoint is recorded on the shared metadata before the client manager is created
    // on the next line.
    globalMetadata.setRecoveryServiceEndpoint(endpoint);
    zrcvClientManager = RCVCommand.createZrcvClientManager(getLogger());
  }

  private class AddRecoveryServiceSubnet implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      logger.log(Level.INFO, "Create recovery service subnet");
      try {
        // The returned subnet is kept in the field so that WaitForRecoveryServiceSubnet can poll
        // it.
        subnet = zrcvClientManager.createRecoveryServiceSubnet(vcnId, compartmentId, displayName, subnetId);
      } catch (Exception e) {
        // Only the first string that Utils.getFirstString takes from the exception text goes into
        // the user message; the full exception is logged at FINE.
        String error = "Failed to create recovery service subnet: " + Utils.getFirstString(e.toString());
        logger.log(Level.FINE, error, e);
        return Result.assCreateServiceSubnetError(error);
      }
      return new Result(Status.SUCCESS);
    }
  }

  private class WaitForRecoveryServiceSubnet implements UnitOfWork {
    @Override
    public Result run() {
      Logger logger = getLogger();
      logger.log(Level.INFO, "Verify lifecycle state");
      try {
        // The refreshed subnet replaces the field, so the lifecycle checks below see the state as
        // it was after waiting.
        subnet = zrcvClientManager.waitForRecoveryServiceSubnetUpdate(subnet, 600, 20);
      } catch (Exception e) {
        String error = "Failed to get recovery service subnet state: " + Utils.getFirstString(e.toString());
        logger.log(Level.FINE, error, e);
        return Result.assGetServiceSubnetStateError(error);
      }
      LifecycleState lifeCycleState = subnet.getLifecycleState();
      // A subnet still in Creating after the wait is reported as a timeout, not as a wrong state.
      if (lifeCycleState.equals(LifecycleState.Creating)) {
        return Result.assLifecycleStatusTmt("Timed out waiting for recovery service subnet to become Active.");
      }
      // Any state other than Active or Creating, such as a failed or deleted state, becomes a
      // verify-lifecycle error that names the actual state.
      if (!lifeCycleState.equals(LifecycleState.Active)) {
        String error = String.format("The recovery service subnet's state is %s, expected it to be %s or %s", lifeCycleState.toString(),
            LifecycleState.Active.toString(),
            LifecycleState.Creating.toString());
        return Result.assVerifyLifecycleStatusError(error);
      }
      logger.log(Level.INFO, "The recovery service subnet ID is: " + subnet.getId());

      return new Result(Status.SUCCESS);
    }
  }
}

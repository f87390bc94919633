/*
 * Updates an existing recovery service subnet through the OCI Recovery API from CLI options. The
 * constructor copies the subnet id, the optional endpoint, and the compartment, display name,
 * subnet and network security group options. run checks that at least one change was given and
 * resolves the endpoint. It then applies any name, subnet or security group update first and any
 * compartment move afterwards. After each change it polls the subnet's lifecycle state and returns
 * an error result if the subnet is still updating or not active. The two public static helpers
 * build the request objects.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ChangeRecoveryServiceSubnetCompartmentDetails;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.UpdateRecoveryServiceSubnetDetails;
import com.oracle.bmc.recovery.requests.ChangeRecoveryServiceSubnetCompartmentRequest;
import com.oracle.bmc.recovery.requests.UpdateRecoveryServiceSubnetRequest;
import com.oracle.bmc.recovery.responses.ChangeRecoveryServiceSubnetCompartmentResponse;
import com.oracle.bmc.recovery.responses.UpdateRecoveryServiceSubnetResponse;

import java.sql.Connection;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigureRecoveryServiceSubnetWorkflow extends Workflow {
    /**
     * Explicit service endpoint; when it is null, run reads it from the protected database cache
     * through conn.
     */
    private String endpoint;
    private String id;
    private String compartmentId;
    /**
     * Subnet ids to set; a null or empty list is left out of the update details.
     */
    private List<String> subnets;
    private List<String> nsgs;
    private String displayName;
    private Connection conn;

    public ConfigureRecoveryServiceSubnetWorkflow(final ParsedCommand command, final Connection conn, final ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.CONFIGURE_RECOVERY_SERVICE_SUBNET, conn, ctx);
        this.conn = conn;
        endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
        id = (String) command.getOptionValue(RCVOptions.Options.ID);
        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
        displayName = (String) command.getOptionValue(RCVOptions.Options.DISPLAY_NAME);
        subnets = (List<String>) command.getOptionValue(RCVOptions.Options.SUBNETS);
        nsgs = (List<String>) command.getOptionValue(RCVOptions.Options.NETWORK_SECURITY_GROUPS);
    }

    @Override
    public Result run(boolean verbose) {
        // Only the four change options count, so a call given just an id or endpoint is rejected
        // with a missing-option exception before any client is created.
        if (compartmentId == null && displayName == null && subnets == null && nsgs == null) {
            String error = String.format("Please provide at least one of %s, %s, %s, %s",
                    RCVOptions.Options.COMPARTMENT_ID,
                    RCVOptions.Options.DISPLAY_NAME,
                    RCVOptions.Options.SUBNETS,
                    RCVOptions.NETWORK_SECURITY_GROUPS_O);

            throw Result.missingOptionException(error);
        }

        WorkflowLogger logger = this.getWorkflowLogger();

        // The endpoint is looked up from the connected database only when none was given.
        if (endpoint == null && conn != null) {
            endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
        }

        RecoveryClientManager recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());

        // Name, subnet and security group changes go in one update request and are applied before
        // any compartment move. A failure here returns before the compartment is changed.
        if (displayName != null || subnets != null || nsgs != null) {
            UpdateRecoveryServiceSubnetRequest request = updateRecoveryServiceSubnetRequest(id, displayName, subnets, nsgs);
            UpdateRecoveryServiceSubnetResponse response = recoveryClientManager.updateRecoveryServiceSubnet(request);
            logger.log(Level.FINE, response.toString());

            logger.log(Level.INFO, "Updating recovery service subnet");
            // waitForResourceUpdate is called with 600 and 20 and a supplier that re-reads the
            // subnet's lifecycle state; the state it returns decides the result.
            LifecycleState state = recoveryClientManager.waitForResourceUpdate(600, 20, () -> 
                recoveryClientManager.getRecoveryServiceSubnet(id).getLifecycleState());

             // A subnet still Updating after the wait is reported as a timeout; any other state
             // except Active is a lifecycle error naming Active and Updating as the expected
             // states.
             if (state.equals(LifecycleState.Updating)) {
                return Result.updResourceStatusTmt("recovery service subnet", id);
            } else if (!state.equals(LifecycleState.Active)) {
                return Result.verifyLifecycleStatusError("recovery service subnet", state.getValue(), LifecycleState.Active.getValue(), LifecycleState.Updating.getValue());
            }
        }

        // The compartment move is sent as a separate change-compartment request and is checked
        // with the same wait and state rules as the update.
        if (compartmentId != null) {
            ChangeRecoveryServiceSubnetCompartmentRequest request = changeRecoveryServiceSubnetCompartmentRequest(id, compartmentId);
            ChangeRecoveryServiceSubnetCompartmentResponse response = recoveryClientManager.changeRecoveryServiceSubnetCompartment(request);

            logger.log(Level.FINE, response.toString());
            logger.log(Level.INFO, "Changing recovery service subnet compartment");

            LifecycleState state = recoveryClientManager.waitForResourceUpdate(600, 20, () -> 
                    recoveryClientManager.getRecoveryServiceSubnet(id).getLifecycleState());

            if (state.equals(LifecycleState.Updating)) {
                    return Result.updResourceStatusTmt("recovery service subnet", id);
            } else if (!state.equals(LifecycleState.Active)) {
                return Result.verifyLifecycleStatusError("recovery service subnet", state.getValue(), LifecycleState.Active.getValue(), LifecycleState.Updating.getValue());
            }
        }

        // Reached only when every requested change ended with the subnet Active.
        return new Result(Status.SUCCESS);
    }

    /**
     * Returns null when nothing would change; run calls it only when at least one of the three is
     * set, so run never gets null. Empty lists are treated like null ones and omitted, so only
     * values that carry data are put into the details.
     */
    public static UpdateRecoveryServiceSubnetRequest updateRecoveryServiceSubnetRequest(final String rssId,
                                                                                        final String displayName,
                                                                                        final List<String> subnets,
                                                                                        final List<String> nsgs) {
        if (displayName == null && subnets == null && nsgs == null) {
            return null;
        }

        UpdateRecoveryServiceSubnetDetails.Builder builder = new UpdateRecoveryServiceSubnetDetails.Builder();

        if (displayName != null) {
            builder.displayName(displayName);
        }

        if (subnets != null && !subnets.isEmpty()) {
            builder.subnets(subnets);
        }

        if (nsgs != null && !nsgs.isEmpty()) {
            builder.nsgIds(nsgs);
        }

        return new UpdateRecoveryServiceSubnetRequest.Builder()
                .updateRecoveryServiceSubnetDetails(builder.build())
                .recoveryServiceSubnetId(rssId)
                .build();
    }

    /**
     * Builds the request that moves subnet rssId into compartmentId; neither value is checked
     * here.
     */
    public static ChangeRecoveryServiceSubnetCompartmentRequest changeRecoveryServiceSubnetCompartmentRequest(
                                                                                    final String rssId,
                                                                                    final String compartmentId) {
        
        ChangeRecoveryServiceSubnetCompartmentDetails details = new ChangeRecoveryServiceSubnetCompartmentDetails.Builder()
                .compartmentId(compartmentId)
                .build();
        return new ChangeRecoveryServiceSubnetCompartmentRequest.Builder()
                .recoveryServiceSubnetId(rssId)
                .changeRecoveryServiceSubnetCompartmentDetails(details)
                .build();
    }

}

/*
 * Creates a recovery service subnet on an existing VCN subnet and waits for it to become active.
 * initState checks the given subnet through the virtual network client. It fills a missing VCN,
 * compartment and display name from that subnet or from the connected database, builds the
 * recovery client and registers two steps with setSteps. The created subnet passes from the create
 * step to the wait step through the recoveryServiceSubnet field, so the steps must stay in that
 * order.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.core.model.Subnet;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.oci.VirtualNetworkClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Workflow for adding a recovery service subnet to a virtual cloud network
 */
public class AddRecoveryServiceSubnetWorkflow extends Workflow {

    private String vcnId;
    private String subnetId;
    private String displayName;
    private String compartmentId;
    private RecoveryClientManager recoveryClientManager;
    private VirtualNetworkClientManager virtualNetworkClientManager;
    private Database database;
    /**
     * Written by AddRecoveryServiceSubnet with the new subnet, then replaced by the refreshed
     * object in WaitForRecoveryServiceSubnet.
     */
    private RecoveryServiceSubnet recoveryServiceSubnet;
    private static GlobalMetadata globalMetadata = GlobalMetadata.load();
    private ParsedCommand command;
    private WorkflowLogger logger;
    private Connection conn;

    public AddRecoveryServiceSubnetWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.ADD_RECOVERY_SERVICE_SUBNET, conn, ctx);
        this.command = command;
        this.conn = conn;
        logger = getWorkflowLogger();
    }

    @Override
    public void initState() {
        command.getOptions();

        // Only read when a connection exists and no display name was given.
        String dbUniqueName = RCVCommandBase.getDbUniqueName(getConnection()); // Set dbUniqueName if there is a connection
        database = RCVCommandBase.getDatabase(getConnection());
        vcnId = (String) command.getOptionValue(RCVOptions.Options.VCN_ID);

        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
        subnetId = (String) command.getOptionValue(RCVOptions.Options.SUBNET_ID);
        displayName = (String) command.getOptionValue(RCVOptions.Options.DISPLAY_NAME);
        String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);

        // Start SDK client manager
        virtualNetworkClientManager = new VirtualNetworkClientManager(GlobalMetadata.load().getAuthentication(), logger.getLogger());

        // Check if the user provided subnet exists
        Subnet subnet = virtualNetworkClientManager.getSubnet(subnetId);
        // A null lookup result aborts with an invalid-option error that names the subnet option
        // and the given id. This happens before any recovery client is created.
        if (subnet == null) {
            throw Result.invalidOptionException(
                    RcvMessages.format(
                            "WF_INVALID_SUBNET_ID_OPTION",
                            RCVOptions.Options.SUBNET_ID.getName().toLowerCase(),
                            subnetId
                    )
            );
        }

        // Get the endpoint and instantiate the sdk clients
        if (endpoint == null) {
            if (conn != null) {
                // The endpoint falls back to the one cached for the protected database when a
                // connection exists; otherwise the client manager receives null.
                endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
            }
        }
        recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());

        // If the VCN is not provided, retrieve it from the subnet
        if (vcnId == null) {
            // Unless they are overridden, the recovery subnet is registered with the same VCN and
            // compartment as the looked-up subnet.
            vcnId = subnet.getVcnId();
        }

        // If the compartment ID is not provided, retrieve it from the subnet
        if (compartmentId == null) {
            compartmentId = subnet.getCompartmentId();
        }

        // If the displayName is not provided, use a default value.
        if (displayName == null) {
            // For example, with no connection and a subnet named app, the name becomes
            // app_recovery_subnet. With a connection to a database whose unique name is orcl, it
            // becomes orcl_recovery_subnet.
            if (conn == null) {
                displayName = String.format("%s_recovery_subnet", subnet.getDisplayName());
            } else {
                displayName = String.format("%s_recovery_subnet", dbUniqueName);
            }

        }

        // The creation step must come first, because the wait step polls the object that creation
        // stores.
        List<Step> steps = new ArrayList<>();
        steps.add(new AddRecoveryServiceSubnet());
        steps.add(new WaitForRecoveryServiceSubnet());
        super.setSteps(steps);

    }

    private class AddRecoveryServiceSubnet implements Step {

        @Override
        public Result run() {
            logger.log(Level.INFO, "Creating recovery service subnet");
            // The created object is kept for the wait step. This step returns success whatever
            // state the subnet was created in.
            recoveryServiceSubnet = recoveryClientManager.createRecoveryServiceSubnet(vcnId, compartmentId, displayName, subnetId);

            return new Result(Status.SUCCESS);
        }
    }

    private class WaitForRecoveryServiceSubnet implements Step {

        @Override
        public Result run() {
            logger.log(Level.INFO, "Verifying lifecycle state");
            // Waits with the limits 600 and 20 and replaces the field with the refreshed subnet,
            // so the state checked below is the latest one seen.
            recoveryServiceSubnet = recoveryClientManager.waitForRecoveryServiceSubnetUpdate(recoveryServiceSubnet, 600, 20);
            LifecycleState lifeCycleState = recoveryServiceSubnet.getLifecycleState();

            // Still Creating gives a timeout result, and any other non-Active state gives an error
            // that lists Active and Creating as expected. Both report the underlying subnet id;
            // only Active falls through to log the recovery service subnet's own id.
            if (lifeCycleState.equals(LifecycleState.Creating)) {
                return Result.arsLifecycleStatusTmt(recoveryServiceSubnet.getSubnetId(),lifeCycleState.toString());
            } else if (!lifeCycleState.equals(LifecycleState.Active)) {
                return Result.arsVerifyLifecycleStatusError(
                        recoveryServiceSubnet.getSubnetId(),
                        lifeCycleState.toString(),
                        LifecycleState.Active.toString(),
                        LifecycleState.Creating.toString()
                );
            }
            logger.log(Level.INFO, "The recovery service subnet ID is: " + recoveryServiceSubnet.getId());
            return new Result(Status.SUCCESS);
        }
    }
}

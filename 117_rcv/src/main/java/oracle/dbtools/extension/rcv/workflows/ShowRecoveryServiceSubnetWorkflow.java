/*
 * Shows recovery service subnets through a workflow with a single step. initState reads the
 * compartment, name, id and endpoint options from the parsed command and resolves a missing
 * compartment from the connected database's protected database cache or the tenancy id. It then
 * builds the RecoveryClientManager that the step uses. The step rejects name together with id,
 * fetches one subnet when an id is given, and otherwise lists active subnets per compartment,
 * optionally filtered by display name, printing each one.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetSummary;
import com.oracle.bmc.recovery.requests.GetRecoveryServiceSubnetRequest;
import com.oracle.bmc.recovery.requests.ListRecoveryServiceSubnetsRequest;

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
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ShowRecoveryServiceSubnetWorkflow extends Workflow {
    private String compartmentId;
    private String recoveryServiceSubnetId;
    private String recoveryServiceSubnetName;
    private RecoveryClientManager recoveryClientManager;
    private ParsedCommand command;

    /**
     * The connection goes only to the superclass; initState reads it back through getConnection.
     */
    public ShowRecoveryServiceSubnetWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.SHOW_RECOVERY_SERVICE_SUBNET, conn, ctx);

        this.command = command;

        List<Step> steps = new ArrayList<>();
        steps.add(new ShowRecoveryServiceSubnet());
        super.setSteps(steps);
    }

    @Override
    public void initState() {
        Connection conn = super.getConnection();
        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
        recoveryServiceSubnetName = (String) command.getOptionValue(RCVOptions.Options.NAME);
        recoveryServiceSubnetId = (String) command.getOptionValue(RCVOptions.Options.ID);
        String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);

        // Same order as elsewhere: explicit option, then the cache compartment when connected,
        // then the global tenancy id, and a missing-option exception when all are null. For
        // example, with no connection and tenancy id "T", compartmentId becomes "T".
        if (compartmentId == null) {
            if (conn == null) {
                compartmentId = GlobalMetadata.load().getAuthentication().getTenancyId();
                // after fallback to global config, 若为null, 则抛错
                if (compartmentId == null) {
                    throw Result.missingOptionException(RcvMessages.format("WF_MISSING_COMPARTMENT_ID_OPTION",
                            RCVOptions.Options.COMPARTMENT_ID.getName().toLowerCase()));
                }
            } else {
                Database database = RCVCommandBase.getDatabase(conn);
                ProtectedDatabaseCache protectedDatabaseCache = database.getFleetAgentContext()
                        .getProtectedDatabaseCache();
                if (protectedDatabaseCache.getCompartmentId() == null) {
                    compartmentId = GlobalMetadata.load().getAuthentication().getTenancyId();
                    // after fallback to global config, 若为null, 则抛错
                    if (compartmentId == null) {
                        throw Result.missingOptionException(RcvMessages.format("WF_MISSING_COMPARTMENT_ID_OPTION",
                                RCVOptions.Options.COMPARTMENT_ID.getName().toLowerCase()));
                    }
                } else {
                    compartmentId = protectedDatabaseCache.getCompartmentId();
                }
            }
        }

        // The cache endpoint fills in only when connected; otherwise a null endpoint is passed to
        // RecoveryClientManager.
        if (endpoint == null && conn != null) {
            endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext()
                    .getProtectedDatabaseCache().getEndpoint();
        }
        // The step depends on this manager, so initState must run first.
        this.recoveryClientManager = new RecoveryClientManager(endpoint, this.getWorkflowLogger().getLogger());
    }

    private class ShowRecoveryServiceSubnet implements Step {
        @Override
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();

            // The conflict is caught at run time and returned as a missing-option Result, not
            // thrown, so no lookup is made.
            if (recoveryServiceSubnetName != null && recoveryServiceSubnetId != null) {
                return Result.missingOption(RcvMessages.format(
                        "WF_MISSING_ONE_OF_THE_OPTIONS",
                        RCVOptions.Options.NAME.toString().toLowerCase(),
                        RCVOptions.Options.ID.toString().toLowerCase()));
            }

            // An id wins over listing; the request carries only the subnet OCID.
            if (recoveryServiceSubnetId != null) {
                GetRecoveryServiceSubnetRequest request = GetRecoveryServiceSubnetRequest
                        .builder()
                        .recoveryServiceSubnetId(recoveryServiceSubnetId)
                        .build();
                RecoveryServiceSubnet subnet = recoveryClientManager.getRecoveryServiceSubnet(request);
                // A null subnet is reported as not found, and the step still returns SUCCESS.
                if (subnet != null) {
                    logger.log(Level.INFO,"Display Name:            " + subnet.getDisplayName());
                    logger.log(Level.INFO,"OCID:                    " + subnet.getId());
                    logger.log(Level.INFO,"Compartment ID:          " + subnet.getCompartmentId());
                    logger.log(Level.INFO,"Lifecycle State:         " + subnet.getLifecycleState());
                    logger.log(Level.INFO,"VCN ID:                  " + subnet.getVcnId());
                    // The subnet list is printed through its toString form on one line.
                    logger.log(Level.INFO,"Subnets:                 " + subnet.getSubnets().toString());
                } else {
                    logger.log(Level.INFO,"No recovery service subnet found.");
                }

                return new Result(Status.SUCCESS);
            } else {
                // The lambda builds a fresh request for each compartment the search visits, so the
                // Active filter and the optional name apply in every compartment.
                List<RecoveryServiceSubnetSummary> summaryList = recoveryClientManager.getAllResourcesBySearchingAllCompartments(compartmentId,compId ->
                    recoveryClientManager.getRecoveryServiceSubnets(createListRecoveryServiceSubnetsRequest(compId, recoveryServiceSubnetName)));

                // With no matches, a single line names only the starting compartment.
                if (summaryList.size() > 0) {
                    for (RecoveryServiceSubnetSummary summary : summaryList) {
                        logger.log(Level.INFO,"Display Name:            " + summary.getDisplayName());
                        logger.log(Level.INFO,"OCID:                    " + summary.getId());
                        logger.log(Level.INFO,"Compartment ID:          " + summary.getCompartmentId());
                        logger.log(Level.INFO,"Lifecycle State:         " + summary.getLifecycleState());
                        logger.log(Level.INFO,"VCN ID:                  " + summary.getVcnId());
                        logger.log(Level.INFO,"Subnets:                 " + summary.getSubnets().toString());
                        logger.log(Level.INFO,"\n");
                    }
                } else {
                    logger.log(Level.INFO,"No recovery service subnets found for compartment " + compartmentId);
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Always filters to the Active lifecycle state, and adds a display name filter only when a
     * name was given. For example, ("c1", null) lists every active subnet in c1, while ("c1",
     * "sn") lists only active subnets named "sn".
     */
    private static ListRecoveryServiceSubnetsRequest createListRecoveryServiceSubnetsRequest(String compartmentId, String recoveryServiceSubnetName) {
        ListRecoveryServiceSubnetsRequest.Builder requestBuilder = ListRecoveryServiceSubnetsRequest
                .builder()
                .compartmentId(compartmentId)
                .lifecycleState(LifecycleState.Active);

        if (recoveryServiceSubnetName != null) {
            requestBuilder.displayName(recoveryServiceSubnetName);
        }

        return requestBuilder.build();
    }
}

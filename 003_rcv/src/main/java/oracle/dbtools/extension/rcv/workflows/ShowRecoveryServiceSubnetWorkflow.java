/*
 * Shows recovery service subnets and logs each one's display name and OCID. initState reads the
 * name, ID and compartment options and creates the client. When no compartment is given, it reads
 * the compartment from the protected database metadata, which it finds through the connected
 * database's unique name. The single step fetches one subnet when an ID is given; otherwise it
 * builds a list request for the compartment, filtered by display name when a name is given.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnetSummary;
import com.oracle.bmc.recovery.requests.GetRecoveryServiceSubnetRequest;
import com.oracle.bmc.recovery.requests.ListRecoveryServiceSubnetsRequest;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * This class extends Workflow directly rather than the protected database workflow, so initState
 * finds the database metadata itself from the connection.
 */
public class ShowRecoveryServiceSubnetWorkflow extends Workflow {
    private String compartmentId;
    private String recoveryServiceSubnetId;
    private String recoveryServiceSubnetName;
    private ZRCVClientManager zrcvClientManager;

    /**
     * Constructor
     *
     * @param cmd   The ParsedCommand
     * @param conn  The database connection
     * @param sctx  The ScriptRunnerContext
     */
    public ShowRecoveryServiceSubnetWorkflow(ParsedCommand cmd, Connection conn, ScriptRunnerContext sctx) {
        super("show recovery_service_subnet", cmd, conn, sctx);

        List<UnitOfWork> steps = new ArrayList<UnitOfWork>();
        steps.add(new ShowRecoveryServiceSubnet());
        super.setSteps(steps);
    }

    /**
     * Read the options and resolve the compartment ID
     */
    @Override
    public void initState() {
        ParsedCommand command = getCommand();
        Connection conn = getConnection();
        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);

        recoveryServiceSubnetName = (String) command.getOptionValue(RCVOptions.Options.NAME);
        recoveryServiceSubnetId = (String) command.getOptionValue(RCVOptions.Options.ID);

        // The compartment option wins. Otherwise the compartment is taken from the metadata stored
        // under this database's unique name, and a missing value there stops the command with an
        // IllegalArgumentException.
        if (compartmentId == null) {
            ProtectedDatabaseMetadata protectedDatabaseMetadata = RCVCommand.getProtectedDatabaseMetadata(DatabaseUtils.getDbUniqueName(conn));
            if (protectedDatabaseMetadata.getCompartmentId() == null) {
                throw new IllegalArgumentException("Failed to get protection policies. Please provide a compartment ID!");
            }
            compartmentId = protectedDatabaseMetadata.getCompartmentId();
        }

        // The client is created last, after the compartment is resolved. The step relies on this
        // field and on the option fields being set here.
        zrcvClientManager = RCVCommand.createZrcvClientManager(getLogger());
    }

    private class ShowRecoveryServiceSubnet implements UnitOfWork {

        /**
         * Chooses the lookup from the options read in initState and logs the result. Every path
         * except the name-and-ID conflict returns SUCCESS, including when nothing is found.
         */
        public Result run() {
            Logger logger = getLogger();

            // Name and ID together are rejected since the ID lookup would ignore the name.
            if (recoveryServiceSubnetName != null && recoveryServiceSubnetId != null) {
                String message = String.format("Please only provide either %s or %s",
                        RCVOptions.Options.NAME,
                        RCVOptions.Options.ID);
                return new Result(Status.FAILED, message);
            }

            // An ID fetches exactly one subnet. The compartment is not put in this request, and
            // the method returns before the list path.
            if (recoveryServiceSubnetId != null) {
                GetRecoveryServiceSubnetRequest getRecoveryServiceSubnetRequest = GetRecoveryServiceSubnetRequest.builder().recoveryServiceSubnetId(recoveryServiceSubnetId).build();
                RecoveryServiceSubnet recoveryServiceSubnet = zrcvClientManager.getRecoveryServiceSubnet(getRecoveryServiceSubnetRequest);
                if (recoveryServiceSubnet != null) {
                    logger.log(Level.INFO, "Display Name:            " + recoveryServiceSubnet.getDisplayName());
                    logger.log(Level.INFO, "OCID:                    " + recoveryServiceSubnet.getId());
                } else {
                    logger.log(Level.INFO, "No recovery service subnet found.");
                }
                return new Result(Status.SUCCESS);
            }

            // Reached only when no ID was given, so the list holds either every subnet in the
            // compartment or only those whose display name matches.
            ListRecoveryServiceSubnetsRequest listRequest = createListRecoveryServiceSubnetsRequest();
            List<RecoveryServiceSubnetSummary> summaryList = zrcvClientManager.getRecoveryServiceSubnets(listRequest);
            // An empty list logs a not-found message naming the compartment rather than printing
            // nothing.
            if (summaryList.size() > 0) {
                for (RecoveryServiceSubnetSummary summary : summaryList) {
                    logger.log(Level.INFO, "Display Name:            " + summary.getDisplayName());
                    logger.log(Level.INFO, "OCID:                    " + summary.getId());
                    logger.log(Level.INFO, "\n");
                }
            } else {
                logger.log(Level.INFO, "No recovery service subnets found for compartment " + compartmentId);
            }

            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Builds the list request from the compartment resolved in initState, adding the display name
     * filter only when a name was given.
     */
    private ListRecoveryServiceSubnetsRequest createListRecoveryServiceSubnetsRequest() {
        ListRecoveryServiceSubnetsRequest.Builder requestBuilder = ListRecoveryServiceSubnetsRequest.builder();
        requestBuilder = requestBuilder.compartmentId(compartmentId);
        if (recoveryServiceSubnetName != null) {
            requestBuilder.displayName(recoveryServiceSubnetName);
        }
        return requestBuilder.build();
    }
}

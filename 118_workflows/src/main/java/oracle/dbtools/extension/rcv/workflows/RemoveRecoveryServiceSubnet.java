/*
 * Deletes the recovery service subnet named by the ID option. It overrides run directly instead of
 * registering steps. The constructor resolves the endpoint and builds the client. run reads the
 * subnet's lifecycle state: it skips subnets already deleting or deleted, rejects other states
 * besides Active and Failed, and otherwise calls deleteRecoveryServiceSubnet. That method sends
 * the delete, polls the state and maps the result.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;
import com.oracle.bmc.recovery.responses.DeleteRecoveryServiceSubnetResponse;

import java.sql.Connection;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class RemoveRecoveryServiceSubnet extends Workflow {
    private String id;
    private WorkflowLogger logger;
    private RecoveryClientManager recoveryClientManager;

    public RemoveRecoveryServiceSubnet(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.REMOVE_RECOVERY_SERVICE_SUBNET, conn, ctx);
        this.id = (String)command.getOptionValue(RCVOptions.Options.ID);
        this.logger = getWorkflowLogger();
        
        String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
        // The ENDPOINT option wins. Otherwise the endpoint comes from the connected database's
        // cache, and with no connection it stays null.
        if (endpoint == null && conn != null) {
            endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
        }
        recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
    }

    @Override
    public Result run(boolean verbose) {
        if (verbose) {
            logger.info("Log file: " + logger.getLogFile());
        }

        RecoveryServiceSubnet rss = recoveryClientManager.getRecoveryServiceSubnet(id);
        LifecycleState state = rss.getLifecycleState();
        switch (state) {
        case Deleting:
        case DeleteScheduled:
            return new Result(Status.SKIPPED, "Recovery service subnet is already being deleted.");
        case Deleted:
            return new Result(Status.SKIPPED, "Recovery service subnet has already been deleted.");
        case Active:
        case Failed:
            return deleteRecoveryServiceSubnet();    
        // Any state not listed, such as one still being created or updated, fails without sending
        // a delete request.
        default:
            return new Result(Status.FAILED, "Cannot remove the recovery service subnet because it is '" + state + "'. Please try again later.");        
        }
    }

    public Result deleteRecoveryServiceSubnet() {
        DeleteRecoveryServiceSubnetResponse response = recoveryClientManager.deleteRecoveryServiceSubnet(id);
        logger.log(Level.FINE, response.toString());

        logger.info("Waiting for recovery service subnet to be deleted");
        // The supplier re-fetches the subnet on each poll.
        LifecycleState state = recoveryClientManager.waitForResourceUpdate(600,
                20,
                () -> recoveryClientManager.getRecoveryServiceSubnet(id).getLifecycleState());

        // Still Deleting after the wait gives the timeout result. Any state other than Deleted
        // gives a lifecycle error naming Deleting and Deleted as expected.
        if (state.equals(LifecycleState.Deleting)) {
            return Result.removeResourceTimeout(RCVObjects.RECOVERY_SERVICE_SUBNET, id);
        } else if (!state.equals(LifecycleState.Deleted)) {
            return Result.verifyLifecycleStatusError("recovery service subnet", state.getValue(), LifecycleState.Deleting.getValue(), LifecycleState.Deleted.getValue());
        }

        return new Result(Status.SUCCESS);
    }
}

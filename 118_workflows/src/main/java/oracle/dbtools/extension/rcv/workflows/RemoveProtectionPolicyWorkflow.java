/*
 * Deletes the protection policy named by the ID option through the recovery service. The
 * constructor resolves the endpoint, builds the client, and registers a single step. That step
 * refuses predefined policies, skips policies already being deleted or gone, and calls
 * deleteProtectionPolicy for Active or Failed ones. deleteProtectionPolicy sends the delete
 * request, then polls the policy's lifecycle state and maps the final state to a Result.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectionPolicy;
import com.oracle.bmc.recovery.requests.DeleteProtectionPolicyRequest;
import com.oracle.bmc.recovery.responses.DeleteProtectionPolicyResponse;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class RemoveProtectionPolicyWorkflow extends Workflow {
    /**
     * The field initializer runs after the superclass constructor and before the constructor body,
     * so the logger is ready when the client is built.
     */
    private WorkflowLogger logger = getWorkflowLogger();
    private String ocid;
    private RecoveryClientManager recoveryClientManager;

    public RemoveProtectionPolicyWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.REMOVE_PROTECTION_POLICY, conn, ctx);
        ocid = (String) command.getOptionValue(RCVOptions.Options.ID);

        String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
        // The ENDPOINT option wins. Without it, the endpoint is taken from the connected
        // database's cache. With neither, null is passed to the client.
        if (endpoint == null && conn != null) {
            endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
        }
        recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());

        List<Step> steps = new ArrayList<>();
        steps.add(new RemoveProtectionPolicy());
        setSteps(steps);
    }

    private class RemoveProtectionPolicy implements Step {
        @Override
        public Result run() {
            ProtectionPolicy protectionPolicy = recoveryClientManager.getProtectionPolicy(ocid);
            // Predefined policies fail before any state check or delete request.
            if (protectionPolicy.getIsPredefinedPolicy()) {
                String error = String.format("Cannot remove the specified protection policy (%s) because it is a default policy.", protectionPolicy.getDisplayName());
                return new Result(Status.FAILED, error);
            }

            LifecycleState state = protectionPolicy.getLifecycleState();
            switch (state) {
            case Deleting:
            case DeleteScheduled:
                return new Result(Status.SKIPPED, "Protection policy is already being deleted.");
            case Deleted:
                return new Result(Status.SKIPPED, "Protection policy has already been deleted.");
            case Active:
            case Failed:
                return deleteProtectionPolicy();
            // Covers every state not listed above, such as ones where the policy is still being
            // created or updated.
            default:
                return new Result(Status.FAILED, "Cannot remove the protection policy because it is '" + state + "'. Please try again later.");
            }
        }
    }

    public Result deleteProtectionPolicy() {
        DeleteProtectionPolicyRequest request = DeleteProtectionPolicyRequest.builder()
                .protectionPolicyId(ocid)
                .build();
        logger.log(Level.FINE, request.toString());
        DeleteProtectionPolicyResponse response = recoveryClientManager.deleteProtectionPolicyRequest(request);
        logger.log(Level.FINE, response.toString());

        logger.info("Waiting for protection policy to be deleted");
        // The supplier re-reads the policy on each poll.
        LifecycleState state = recoveryClientManager.waitForResourceUpdate(600,
                20,
                () -> recoveryClientManager.getProtectionPolicy(ocid).getLifecycleState());
        // Still Deleting when the wait returns gives the removal-timeout result. Any state other
        // than Deleted gives a lifecycle error that names Deleting and Deleted as the expected
        // states.
        if (state.equals(LifecycleState.Deleting)) {
            return Result.removeResourceTimeout(RCVObjects.PROTECTION_POLICY, ocid);
        } else if (!state.equals(LifecycleState.Deleted)) {
            return Result.verifyLifecycleStatusError("protection policy", state.getValue(), LifecycleState.Deleting.getValue(), LifecycleState.Deleted.getValue());
        }

        return new Result(Status.SUCCESS);
    }
}

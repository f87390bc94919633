/*
 * Deletes a protection policy in the recovery service by its OCID. The constructor takes the
 * endpoint from the command option, or else from the endpoint cached for the database on the given
 * connection, and builds the client and a single step. That step refuses predefined policies,
 * sends the delete request and then polls the policy's lifecycle state. The final state it reads
 * decides whether the result is success, timeout or a lifecycle error.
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
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class RemoveProtectionPolicyWorkflow extends Workflow {
    private WorkflowLogger logger = getWorkflowLogger();
    private String ocid;
    private RecoveryClientManager recoveryClientManager;

    public RemoveProtectionPolicyWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.REMOVE_PROTECTION_POLICY, conn, ctx);

        ocid = (String) command.getOptionValue(RCVOptions.Options.ID);
        String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
        // With neither an ENDPOINT option nor a connection, endpoint stays null and is passed to
        // RecoveryClientManager unchanged.
        if (endpoint == null && conn != null) {
            endpoint = RCVCommandBase.getDatabase(conn)
                    .getFleetAgentContext()
                    .getProtectedDatabaseCache()
                    .getEndpoint();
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
            // Predefined policies fail here, before any delete request is sent.
            if (protectionPolicy.getIsPredefinedPolicy()) {
                String error = String.format("Cannot remove the specified protection policy (%s) because it is a default policy.", protectionPolicy.getDisplayName());
                return new Result(Status.FAILED, error);
            }

            DeleteProtectionPolicyRequest request = DeleteProtectionPolicyRequest.builder().protectionPolicyId(ocid).build();
            logger.log(Level.FINE, request.toString());

            DeleteProtectionPolicyResponse response = recoveryClientManager.deleteProtectionPolicyRequest(request);
            logger.log(Level.FINE, response.toString());

            // waitForResourceUpdate is called with 600 and 20 and re-reads the policy's lifecycle
            // state through the supplier; the state it returns decides the result below.
            LifecycleState state = recoveryClientManager.waitForResourceUpdate(600, 20,
                    () -> recoveryClientManager.getProtectionPolicy(ocid).getLifecycleState());

            // A policy still Deleting after the wait is reported as a timeout, and any state other
            // than Deleted is reported against the expected Deleting and Deleted values.
            if (state.equals(LifecycleState.Deleting)) {
                return Result.updResourceStatusTmt("protection policy", ocid);
            } else if (!state.equals(LifecycleState.Deleted)) {
                return Result.verifyLifecycleStatusError(
                        "protection policy",
                        state.getValue(),
                        LifecycleState.Deleting.getValue(),
                        LifecycleState.Deleted.getValue()
                );
            }

            return new Result(Status.SUCCESS);
        }
    }
}

/*
 * Creates a protection policy through the recovery client and waits for it to leave the creating
 * state, then reports success, a timeout or an unexpected state. run calls initState first, which
 * resolves every option into fields and builds the client manager. createProtectionPolicyRequest
 * then reads those fields, so it relies on initState having run. The OCI identifier returned by
 * the create call is the one the wait loop polls.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.CreateProtectionPolicyDetails;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.requests.CreateProtectionPolicyRequest;
import com.oracle.bmc.recovery.responses.CreateProtectionPolicyResponse;

import java.sql.Connection;
import java.util.Date;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Workflow for adding a protection policy to OCI Recovery Service.
 */
public class AddProtectionPolicyWorkflow extends Workflow {
    private Connection conn;
    private WorkflowLogger logger = getWorkflowLogger();
    private RecoveryClientManager recoveryClientManager;
    private String endpoint;
    private int retentionPeriod;
    private String compartmentId;
    private String displayName;
    private ParsedCommand command;
    private Date policyLockedDateTime;	

    public AddProtectionPolicyWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.ADD_PROTECTION_POLICY, conn, ctx);
        this.conn = conn;
        this.command = command;
    }

    @Override
    public void initState() {
        // The cast unboxes the option value, so the retention option must be present; a null value
        // throws NullPointerException here.
        retentionPeriod = (int) command.getOptionValue(RCVOptions.Options.RETENTION_PERIOD);
        endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
        displayName = (String) command.getOptionValue(RCVOptions.Options.DISPLAY_NAME);
        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
		policyLockedDateTime = (Date) command.getOptionValue(RCVOptions.Options.POLICY_LOCKED_DATETIME);

        if (displayName == null) {
            displayName = "protection_policy_" + Utils.getDateAsString();
        }
        // With no compartment given, the policy goes into the tenancy taken from the saved
        // authentication metadata. Only if that is also absent does the command fail, with a
        // missing-option error that names the compartment option in lower case.
        if (compartmentId == null) {
            compartmentId = GlobalMetadata.load().getAuthentication().getTenancyId();
            if (compartmentId == null) {
                throw Result.missingOptionException(
                        RcvMessages.format(
                                "WF_MISSING_COMPARTMENT_ID_OPTION",
                                RCVOptions.Options.COMPARTMENT_ID.getName().toLowerCase()
                        )
                );
            }
        }
        // Without an explicit endpoint, a database connection supplies the endpoint cached for the
        // protected database. With neither, the client manager receives null.
        if (endpoint == null && conn != null) {
            endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
        }

        // Built last because it needs the endpoint resolved above.
        recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
    }
	
	@Override
    public Result run(boolean verbose) {
        initState();

        CreateProtectionPolicyRequest request = createProtectionPolicyRequest();
        logger.log(Level.FINE, request.toString());
        CreateProtectionPolicyResponse response = recoveryClientManager.createProtectionPolicy(request);
        logger.log(Level.FINE, response.toString());
        logger.log(Level.INFO, "Waiting for policy to be created");
        // The identifier is captured once so that the polling lambda always queries this same
        // policy. waitForResourceUpdate is given the limits 600 and 20 and returns the state it
        // last saw.
        String ocid = response.getProtectionPolicy().getId();
        LifecycleState state = recoveryClientManager.waitForResourceUpdate(
                600,
                20,
                () -> recoveryClientManager.getProtectionPolicy(ocid).getLifecycleState()
        );

        // A policy that is still Creating after the wait gets its own timeout result rather than
        // an error. Any other non-Active state is reported against the two expected states, Active
        // and Creating.
        if (state.equals(LifecycleState.Active)) {
            logger.log(Level.INFO, "The protection policy ID is: " + response.getProtectionPolicy().getId());
            return new Result(Status.SUCCESS);
        } else if (state.equals(LifecycleState.Creating)) {
            return Result.addResourceLifecycleStatusTmt("protection policy");
        } else {
            return Result.verifyLifecycleStatusError("protection policy", state.getValue(), LifecycleState.Active.getValue(), LifecycleState.Creating.getValue());
        }
    }
	
	    private CreateProtectionPolicyRequest createProtectionPolicyRequest() {
        CreateProtectionPolicyDetails.Builder builder = new CreateProtectionPolicyDetails.Builder()
            .compartmentId(compartmentId)
            .displayName(displayName)
            .backupRetentionPeriodInDays(retentionPeriod);
        // The lock time is optional. When it is given, it is sent as an RFC 3339 string, because
        // the builder field takes text rather than a Date.
        if (policyLockedDateTime != null) {
            String rfc3339Format = Utils.getRFC3339Format(policyLockedDateTime);
            builder.policyLockedDateTime(rfc3339Format);
        }
        return new CreateProtectionPolicyRequest.Builder().body$(builder.build()).build();
    }
}

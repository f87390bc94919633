/*
 * Changes a user-defined protection policy. The policy id and any new compartment, retention
 * period, display name or lock time are read from the parsed command, and a recovery client is
 * built for the resolved endpoint. The single step refuses predefined policies. It moves the
 * compartment first, then updates the other attributes, and after each change it polls the
 * policy's lifecycle state until it settles. Every field the step reads is filled in by initState,
 * so initState must run before the step does.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ChangeProtectionPolicyCompartmentDetails;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectionPolicy;
import com.oracle.bmc.recovery.model.UpdateProtectionPolicyDetails;
import com.oracle.bmc.recovery.requests.ChangeProtectionPolicyCompartmentRequest;
import com.oracle.bmc.recovery.requests.UpdateProtectionPolicyRequest;
import com.oracle.bmc.recovery.responses.ChangeProtectionPolicyCompartmentResponse;
import com.oracle.bmc.recovery.responses.UpdateProtectionPolicyResponse;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * ConfigureProtectionPolicyWorkflow class handles the workflow for configure-protection-policy command.
 *
 */
public class ConfigureProtectionPolicyWorkflow extends Workflow {

	/**
	 * These are the option names listed in the "provide at least one" error when none of them is
	 * supplied.
	 */
	private static final List<String> PROPERTIES = List.of(RCVOptions.Options.RETENTION_PERIOD.getName(),
			RCVOptions.Options.DISPLAY_NAME.getName(), RCVOptions.Options.COMPARTMENT_ID.getName(),
			RCVOptions.Options.POLICY_LOCKED_DATETIME.getName());
	private WorkflowLogger logger;
	private Connection conn;
	private RecoveryClientManager recoveryClientManager;

	// User input options
	private String ocid;
	/**
	 * -1 marks that no retention period was given; the step and the request builder both test for
	 * it.
	 */
	private int retentionPeriod = -1;
	private String compartmentId;
	private String displayName;
	private Date policyLockedDateTime;
	private ParsedCommand command;

	public ConfigureProtectionPolicyWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.CONFIGURE_PROTECTION_POLICY, conn, ctx);
		this.command = command;
		this.conn = conn;
		this.logger = getWorkflowLogger();
		List<Step> steps = new ArrayList<Step>();
		steps.add(new ConfigureProtectionPolicy());
		setSteps(steps);
	}

	@Override
	public void initState() {
		this.ocid = (String) command.getOptionValue(RCVOptions.Options.ID);
		String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
		// The cast applies to null as well, so an absent option leaves policyLockedDateTime null.
		this.policyLockedDateTime = (Date) command.getOptionValue(RCVOptions.Options.POLICY_LOCKED_DATETIME);
		// Optionals
		if (command.getOptionValue(RCVOptions.Options.RETENTION_PERIOD) != null) {
			this.retentionPeriod = (Integer) command.getOptionValue(RCVOptions.Options.RETENTION_PERIOD);
		}
		if (command.getOptionValue(RCVOptions.Options.DISPLAY_NAME) != null) {
			this.displayName = (String) command.getOptionValue(RCVOptions.Options.DISPLAY_NAME);
		}
		if (command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID) != null) {
			this.compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
		}

		// This needs at least one of the four changeable values. For example, passing only the id
		// throws a missing-option error that names all four options, joined by ", ".
		if (this.retentionPeriod == -1 && this.displayName == null && this.compartmentId == null
				&& this.policyLockedDateTime == null) {
			throw Result.missingOptionException(
					RcvMessages.format("WF_MISSING_PROVIDE_AT_LEAST_ONE_2", String.join(", ", PROPERTIES)));
		}
		// An explicit endpoint wins. Otherwise the endpoint comes from the protected database
		// cache, and only when a connection exists.
		if (endpoint == null && conn != null) {
			endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext().getProtectedDatabaseCache()
					.getEndpoint();
		}
		// The client is built only after validation, so a command with no changes never creates
		// one.
		recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());
	}

	private class ConfigureProtectionPolicy implements Step {

		/**
		 * Configure the attributes of a protection policy.
		 *
		 * @return Result
		 */
		@Override
		public Result run() {
			// The current policy is fetched so it can be checked for being predefined before
			// anything is changed.
			ProtectionPolicy protectionPolicy = recoveryClientManager.getProtectionPolicy(ocid);

			// If the given protection policy is a default protection policy , cannot update
			// the policy.
			if (protectionPolicy.getIsPredefinedPolicy()) {
				String error = String.format(
						"Cannot update the specified protection policy (%s) because it is a default policy.",
						protectionPolicy.getDisplayName());
				return new Result(Status.FAILED, error);
			}

			// If compartment Id is set change the compartment of the protection policy
			if (compartmentId != null) {
				ChangeProtectionPolicyCompartmentRequest request = changeProtectionPolicyCompartmentRequest(ocid,
						compartmentId);
				logger.log(Level.FINE, request.toString());
				ChangeProtectionPolicyCompartmentResponse response = recoveryClientManager
						.changeProtectionPolicyCompartment(request);
				logger.log(Level.FINE, response.toString());
				logger.log(Level.INFO, "Changing policy compartment");
				// The supplier re-reads the policy on each poll, so the returned state is the last
				// one observed.
				LifecycleState state = recoveryClientManager.waitForResourceUpdate(600, 20,
						() -> recoveryClientManager.getProtectionPolicy(ocid).getLifecycleState());
				// A policy still Updating after the wait yields a timeout result. Any other state
				// that is not Active yields an error naming Active and Updating as the expected
				// states.
				if (state.equals(LifecycleState.Updating)) {
					return Result.updResourceStatusTmt("protection policy", ocid);

				} else if (!state.equals(LifecycleState.Active)) {
					return Result.verifyLifecycleStatusError("protection policy", state.getValue(),
							LifecycleState.Active.getValue(), LifecycleState.Updating.getValue());
				}
			}

			// Update the protection policy
			if (retentionPeriod != -1 || displayName != null || policyLockedDateTime != null) {
				UpdateProtectionPolicyRequest request = updateProtectionPolicyRequest(ocid, retentionPeriod, displayName, policyLockedDateTime);
				logger.log(Level.FINE, request.toString());
				UpdateProtectionPolicyResponse response = recoveryClientManager.updateProtectionPolicy(request);
				logger.log(Level.FINE, response.toString());
				logger.log(Level.INFO, "Waiting for policy to be updated");
				LifecycleState state = recoveryClientManager.waitForResourceUpdate(600, 20,
						() -> recoveryClientManager.getProtectionPolicy(ocid).getLifecycleState());
				if (state.equals(LifecycleState.Updating)) {
					return Result.updResourceStatusTmt("protection policy", ocid);

				} else if (!state.equals(LifecycleState.Active)) {
					return Result.verifyLifecycleStatusError("protection policy", state.getValue(),
							LifecycleState.Active.getValue(), LifecycleState.Updating.getValue());
				}
			}
			// This point is reached only when the policy is not predefined and each requested
			// change settled as Active.
			return new Result(Status.SUCCESS);
		}
	}

	/**
	 * Build a request to update a protection policy
	 * 
	 * @param protectionPolicyId
	 * @param retentionPeriod
	 * @param displayName
	 * @param policyLockedDateTime
	 * @return UpdateProtectionPolicyRequest
	 */
	private static UpdateProtectionPolicyRequest updateProtectionPolicyRequest(String protectionPolicyId,
			int retentionPeriod, String displayName, Date policyLockedDateTime) {
		// Only the values that were supplied are set on the details. For example, a display name
		// alone produces a body with just displayName, leaving the other attributes out of the
		// request.
		UpdateProtectionPolicyDetails.Builder builder = new UpdateProtectionPolicyDetails.Builder();
		if (retentionPeriod != -1) {
			builder = builder.backupRetentionPeriodInDays(retentionPeriod);
		}
		if (displayName != null) {
			builder = builder.displayName(displayName);
		}
		if (policyLockedDateTime != null) {
			// The lock date is sent as an RFC 3339 string produced by Utils.
			builder = builder.policyLockedDateTime(Utils.getRFC3339Format(policyLockedDateTime));
		}
		return new UpdateProtectionPolicyRequest.Builder()
				.body$(builder.build()).protectionPolicyId(protectionPolicyId).build();
	}
	
	/**
	 * Build a request to change the compartment
	 * 
	 * @param protectionPolicyId
	 * @param compartmentId
	 * @return ChangeProtectionPolicyCompartmentRequest
	 */
	private static ChangeProtectionPolicyCompartmentRequest changeProtectionPolicyCompartmentRequest(String protectionPolicyId, String compartmentId) {
		// A null compartment gives a null request. The step calls this only when compartmentId is
		// non-null.
		if (compartmentId == null) {
			return null;
		}
		ChangeProtectionPolicyCompartmentDetails details = new ChangeProtectionPolicyCompartmentDetails.Builder()
				.compartmentId(compartmentId).build();
		return new ChangeProtectionPolicyCompartmentRequest.Builder().body$(details)
				.protectionPolicyId(protectionPolicyId).build();
	}
}

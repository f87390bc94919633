/*
 * Shows recovery service protection policies through a workflow with a single step. initState
 * reads the compartment, name, id and endpoint options and rejects name together with id. It fills
 * in a missing compartment from the protected database cache or the tenancy in global metadata,
 * then builds the RecoveryClientManager. The step reads those fields, so initState must run before
 * it. With an id the step fetches and prints one policy; otherwise it lists policies through
 * getAllResourcesBySearchingAllCompartments, optionally filtered by name, drops repeated ids and
 * prints each summary.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ProtectionPolicy;
import com.oracle.bmc.recovery.model.ProtectionPolicySummary;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;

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

public class ShowProtectionPolicyWorkflow extends Workflow {
    /**
     * Resolved in initState from the option, the protected database cache or the tenancy id; after
     * initState it is never null.
     */
    private String compartmentId;
    private String protectionPolicyName;
    private String protectionPolicyId;
    private RecoveryClientManager recoveryClientManager;
    private ParsedCommand command;
    /**
     * Kept so initState can tell whether a database is connected; null means no connected
     * database, which changes where the compartment and endpoint come from.
     */
    private Connection conn;

    public ShowProtectionPolicyWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.SHOW_PROTECTION_POLICY, conn, ctx);

        this.command = command;
        this.conn = conn;

        List<Step> steps = new ArrayList<>();
        steps.add(new ShowProtectionPolicy());
        super.setSteps(steps);
    }

    @Override
    public void initState() {
        // arg parsing
        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);
        protectionPolicyName = (String) command.getOptionValue(RCVOptions.Options.NAME);
        protectionPolicyId = (String) command.getOptionValue(RCVOptions.Options.ID);
        String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);

        // Name and id are mutually exclusive. The check runs before any fallback lookup, and it
        // throws instead of returning a failed Result.
        if (protectionPolicyName != null && protectionPolicyId != null) {
            throw Result.invalidOptionException(RcvMessages.format(
                    "WF_INVALID_MUTUALLY_EXCLUSIVE3",
                    RCVOptions.Options.NAME.getName().toLowerCase(),
                    RCVOptions.Options.ID.getName().toLowerCase()));
        }

        // Resolution order is the explicit option, then the cache compartment when a connection
        // exists, then the tenancy id. For example, with no option, a connection whose cache
        // compartment is null and a tenancy id "T", compartmentId becomes "T"; if the tenancy id
        // is also null a missing-option exception is thrown.
        if (compartmentId == null) {
            if (this.conn == null) {
                compartmentId = GlobalMetadata.load().getAuthentication().getTenancyId();
                // after fallback to global config,若为null，则抛错
                if (compartmentId == null) {
                    throw Result.missingOptionException(RcvMessages.format("WF_MISSING_COMPARTMENT_ID_OPTION",
                            RCVOptions.Options.COMPARTMENT_ID.getName().toLowerCase()));
                }
            } else {
                Database database = RCVCommandBase.getDatabase(conn);
                ProtectedDatabaseCache protectedDatabaseCache = database.getFleetAgentContext().getProtectedDatabaseCache();
                if ( protectedDatabaseCache.getCompartmentId() == null) {
                    compartmentId = GlobalMetadata.load().getAuthentication().getTenancyId();
                    // after fallback to global config, 若为null，则抛错
                    if (compartmentId == null) {
                        throw Result.missingOptionException(RcvMessages.format("WF_MISSING_COMPARTMENT_ID_OPTION",
                                RCVOptions.Options.COMPARTMENT_ID.getName().toLowerCase()));
                    }
                } else {
                    compartmentId = protectedDatabaseCache.getCompartmentId();
                }
            }
        }

        // The cache endpoint is used only when a connection exists; without one a null endpoint is
        // passed on to RecoveryClientManager as is.
        if (endpoint == null && this.conn != null) {
            endpoint = RCVCommandBase.getDatabase(conn).getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
        }
        // The step uses this manager, so it depends on initState having run.
        this.recoveryClientManager = new RecoveryClientManager(endpoint, this.getWorkflowLogger().getLogger());
    }

    private class ShowProtectionPolicy implements Step {
        @Override
        public Result run() {
            WorkflowLogger logger = getWorkflowLogger();
            List<ProtectionPolicySummary> summaryList = new ArrayList<>();

            // An id selects a single direct lookup; without one the step lists all policies, or
            // those matching the name.
            if (ShowProtectionPolicyWorkflow.this.protectionPolicyId == null) {
                if (ShowProtectionPolicyWorkflow.this.protectionPolicyName == null) {
                    // The lambda is called with each compartment id the search visits, so each
                    // call lists policies in one compartment.
                    summaryList = recoveryClientManager.getAllResourcesBySearchingAllCompartments(compartmentId,compId ->
                            recoveryClientManager.getProtectionPolicies(compId));
                } else {
                    summaryList = recoveryClientManager.getAllResourcesBySearchingAllCompartments(compartmentId,compId ->
                            recoveryClientManager.getProtectionPoliciesByName(protectionPolicyName, compId));
                }

                // Removes duplicates by OCID, keeping the first occurrence. For example, summaries
                // with ids A, B, A leave two entries, with the first A kept. The collected map
                // does not promise to keep the search order, so entries may print in a different
                // order.
                if (summaryList != null && !summaryList.isEmpty()) {
                    summaryList = new ArrayList<>(
                            summaryList.stream()
                                    .collect(Collectors.toMap(
                                            ProtectionPolicySummary::getId,
                                            Function.identity(),
                                            (existing, replacement) -> existing
                                    ))
                                    .values()
                    );
                }

                // An empty or null result prints a single not-found line that names only the
                // starting compartment.
                if (summaryList != null && !summaryList.isEmpty()) {
                    for (ProtectionPolicySummary summary : summaryList) {
                        logger.log(Level.INFO,"Display Name:            " + summary.getDisplayName());
                        if (summary.getCompartmentId() != null) {
                            logger.log(Level.INFO,"Compartment ID:          " + summary.getCompartmentId());
                        }
                        logger.log(Level.INFO,"OCID:                    " + summary.getId());
                        logger.log(Level.INFO,"Backup Retention Period: " + summary.getBackupRetentionPeriodInDays() + " days");
                        if (summary.getPolicyLockedDateTime() != null) {
                            logger.log(Level.INFO,"Policy locked:           " + summary.getPolicyLockedDateTime());
                        }
                        // Blank line separates one policy's block from the next.
                        logger.log(Level.INFO,"\n");

                    }
                } else {
                    logger.log(Level.INFO,"No protection policies found for compartment " + compartmentId);
                }
                return new Result(Status.SUCCESS);
            } else {
                // A null policy is reported as not found. Both branches return SUCCESS, even when
                // nothing matched.
                ProtectionPolicy policy = recoveryClientManager.getProtectionPolicy(protectionPolicyId);
                if (policy == null) {
                    logger.log(Level.INFO,"No protection policy found.");
                } else {
                    logger.log(Level.INFO,"Display Name:            " + policy.getDisplayName());
                    logger.log(Level.INFO,"Lifecycle State:         " + policy.getLifecycleState());
                    if (policy.getCompartmentId() != null) {
                        logger.log(Level.INFO,"Compartment ID:          " + policy.getCompartmentId());
                    }
                    logger.log(Level.INFO,"OCID:                    " + policy.getId());
                    logger.log(Level.INFO,"Backup Retention Period: " + policy.getBackupRetentionPeriodInDays() + " days");
                    if (policy.getPolicyLockedDateTime() != null) {
                        logger.log(Level.INFO,"Policy locked:           " + policy.getPolicyLockedDateTime());
                    }
                }
                return new Result(Status.SUCCESS);
            }
        }
    }
}

/*
 * Lists or shows protection policies in a compartment and logs each policy's name, OCID and
 * retention period. initState reads the name, ID and compartment options. If no compartment is
 * given, it takes the compartment from the protected database metadata, and it creates the client
 * that the single step uses. The step picks one of three lookups: by ID, by name, or the whole
 * compartment.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ProtectionPolicy;
import com.oracle.bmc.recovery.model.ProtectionPolicySummary;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ShowProtectionPolicyWorkflow extends ProtectedDatabaseWorkflow {
    /**
     * All four fields are filled in initState and only read by the step, so initState has to run
     * first.
     */
    private String compartmentId;
    private String protectionPolicyName;
    private String protectionPolicyId;
    private ZRCVClientManager zrcvClientManager;

    /**
     * Constructor
     *
     * @param cmd   The ParsedCommand
     * @param conn  The database connection
     * @param sctx  The ScriptRunnerContext
     */
    public ShowProtectionPolicyWorkflow(ParsedCommand cmd, Connection conn, ScriptRunnerContext sctx) {
        super("show protection_policy", cmd, conn, sctx);

        List<UnitOfWork> steps = new ArrayList<UnitOfWork>();
        steps.add(new ShowProtectionPolicy());
        super.setSteps(steps);
    }

    /**
     * This workflow is always applicable.
     *
     * @return true
     */
    public boolean isApplicable() {
        // Returns true with no condition, so nothing about the database is checked before this
        // workflow runs.
        return true;
    }

    /**
     * Read the options and resolve the compartment ID
     */
    @Override
    public void initState() {
        ParsedCommand command = getCommand();
        compartmentId = (String) command.getOptionValue(RCVOptions.Options.COMPARTMENT_ID);

        protectionPolicyName = (String) command.getOptionValue(RCVOptions.Options.NAME);
        protectionPolicyId = (String) command.getOptionValue(RCVOptions.Options.ID);

        // A compartment option takes precedence. Without one, the compartment stored for this
        // database is used, and if that is also missing the command stops with an
        // IllegalArgumentException.
        if (compartmentId == null) {
            ProtectedDatabaseMetadata protectedDatabaseMetadata = getProtectedDatabaseMetadata();
            if (protectedDatabaseMetadata.getCompartmentId() == null) {
                throw new IllegalArgumentException("Failed to get protection policies. Please provide a compartment ID!");
            }
            compartmentId = protectedDatabaseMetadata.getCompartmentId();
        }

        zrcvClientManager = RCVCommand.createZrcvClientManager(getLogger());
    }

    private class ShowProtectionPolicy implements UnitOfWork {

        /**
         * Show the matching protection policies
         * @return The result of the given operation
         */
        public Result run() {
            Logger logger = getLogger();
            List<ProtectionPolicySummary> summaryList = new ArrayList<ProtectionPolicySummary>();

            // Giving both a name and an ID returns FAILED before any service call is made.
            if (protectionPolicyName != null && protectionPolicyId != null) {
                String message = String.format("Please only provide either %s or %s",
                        RCVOptions.Options.PROTECTION_POLICY_NAME,
                        RCVOptions.Options.PROTECTION_POLICY_ID);
                return new Result(Status.FAILED, message);
            }

            // With only a name, a filtered list goes through the shared print loop below. With
            // only an ID, a single policy is fetched and printed. With neither, every policy in
            // the compartment is listed.
            if (protectionPolicyName != null || protectionPolicyId != null) {
                if (protectionPolicyName != null) {
                    summaryList = zrcvClientManager.getProtectionPoliciesByName(protectionPolicyName, compartmentId);
                } else if (protectionPolicyId != null) {
                    // The ID lookup prints its own result and returns early, so it never reaches
                    // the list printing. A null policy is reported as not found but still returns
                    // SUCCESS.
                    ProtectionPolicy policy = zrcvClientManager.getProtectionPolicy(protectionPolicyId, compartmentId);
                    if (policy == null) {
                        logger.log(Level.INFO, "No protection policy found.");
                    } else {
                        logger.log(Level.INFO, "Display Name:            " + policy.getDisplayName());
                        logger.log(Level.INFO, "OCID:                    " + policy.getId());
                        logger.log(Level.INFO, "Backup Retention Period: " + policy.getBackupRetentionPeriodInDays() + " days");
                    }
                    return new Result(Status.SUCCESS);
                }
            } else {
                summaryList = zrcvClientManager.getProtectionPolicies(compartmentId);
            }

            // An empty list, from a name that matches nothing or an empty compartment, logs a
            // message naming the compartment and still succeeds.
            if (summaryList.size() > 0) {
                for (ProtectionPolicySummary protectionPolicySummary : summaryList) {
                    logger.log(Level.INFO, "Display Name:            " + protectionPolicySummary.getDisplayName());
                    logger.log(Level.INFO, "OCID:                    " + protectionPolicySummary.getId());
                    logger.log(Level.INFO, "Backup Retention Period: " + protectionPolicySummary.getBackupRetentionPeriodInDays() + " days");
                    logger.log(Level.INFO, "\n");
                }
            } else {
                logger.log(Level.INFO, "No protection policies found for compartment " + compartmentId);
            }

            return new Result(Status.SUCCESS);
        }
    }
}

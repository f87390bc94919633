/*
 * Looks up one protected database in the Recovery Service and prints it, either as the full model
 * text or as a fixed summary. initState reads the command options and creates a
 * RecoveryClientManager. That client uses the stored authentication and an endpoint taken from the
 * option or the protected database cache. run calls initState first, then resolves the database id
 * and fetches the database. For the summary it also fetches the protection policy.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.recovery.model.Metrics;
import com.oracle.bmc.recovery.model.ProtectedDatabase;
import com.oracle.bmc.recovery.model.ProtectionPolicy;

import java.sql.Connection;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Shows the RecoveryService database status
 */
public class ShowProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {

    /**
     * These four fields are filled by initState, not by the constructor. The command is kept so
     * that initState can read the options later.
     */
    private RecoveryClientManager recoveryClientManager;
    private String protectedDatabaseId;
    private ParsedCommand command;
    private boolean printFullJson;

    public ShowProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.SHOW_DATABASE, conn, ctx);
        this.command = command;
    }

    @Override
    public void initState() {
        // An explicit ENDPOINT option takes priority. Otherwise the endpoint comes from the
        // connected database's protected database cache.
        String endpoint = (String)command.getOptionValue(RCVOptions.Options.ENDPOINT);
        protectedDatabaseId = (String)command.getOptionValue(RCVOptions.Options.ID);
        // FULL is a flag that switches output from the summary to the model's full toString text.
        printFullJson = command.isFlagSet(RCVOptions.Options.FULL);

        GlobalMetadata globalMetadata = GlobalMetadata.load();

        if(endpoint == null) {
            endpoint = getDatabase().getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
        }

        recoveryClientManager = new RecoveryClientManager(globalMetadata.getAuthentication(), endpoint, getWorkflowLogger().getLogger());
    }

    @Override
    public Result run(boolean verbose) {
        // Runs on every call, so each run rereads the options and builds a new client.
        initState();

        WorkflowLogger logger = getWorkflowLogger();

        if(verbose) {
            logger.log(Level.INFO, "Log file: " + logger.getLogFile());
        }

        // If protected database ID was not specified, determine it for the connected database.
        if(protectedDatabaseId == null) {
            protectedDatabaseId = getProtectedDatabaseOcid();
        }

        ProtectedDatabase protectedDatabase = null;

        try {
            // A service error becomes an error result that names the id and the cache's metadata
            // file. A null result is handled separately below.
            protectedDatabase = recoveryClientManager.getProtectedDatabase(protectedDatabaseId);
        } catch (BmcException e) {
            return Result.rcvGetProtectedDatabaseError(protectedDatabaseId, getDatabase().getFleetAgentContext().getProtectedDatabaseCache().getMetadataFile());
        }

        // A null database is treated as not onboarded. Only a hint is logged, and the outcome is
        // still SUCCESS.
        if(protectedDatabase == null) {
            logger.log(Level.INFO, "Database is not onboarded to Recovey Service. Please run 'rcv add protected_database' to onboard it.");
            return new Result(Status.SUCCESS);
        }
        
        if(printFullJson) {
            logger.log(Level.INFO, protectedDatabase.toString());
        } else {

            Metrics metrics = protectedDatabase.getMetrics();
            // A separate service call. A null policy makes the name and retention lines show the
            // not-available text, while the policy id still comes from the database record.
            ProtectionPolicy protectionPolicy = recoveryClientManager.getProtectionPolicy(protectedDatabase.getProtectionPolicyId());

            Float unprotectedWindow = metrics.getUnprotectedWindowInSeconds();
            // Unprotected window may be null, in which case it is shown as not available.
            String notAvailable = "Information not available";

            logger.log(Level.INFO, "DB Unique Name:    " + protectedDatabase.getDbUniqueName());
            logger.log(Level.INFO, "Display Name:      " + protectedDatabase.getDisplayName());
            logger.log(Level.INFO, "OCID:              " + protectedDatabase.getId());
            logger.log(Level.INFO, "Compartment ID:    " + protectedDatabase.getCompartmentId());
            logger.log(Level.INFO, "Status:            " + String.valueOf(protectedDatabase.getLifecycleState()));
            logger.log(Level.INFO, "VPC User:          " + protectedDatabase.getVpcUserName());
            logger.log(Level.INFO, "Real-time Redo:    " + protectedDatabase.getIsRedoLogsShipped());
            logger.log(Level.INFO, "Protection Policy: ");
            logger.log(Level.INFO, "	Name:               " + (protectionPolicy == null ? notAvailable : protectionPolicy.getDisplayName()));
            logger.log(Level.INFO, "	ID:                 " + protectedDatabase.getProtectionPolicyId());
            logger.log(Level.INFO, "	Retention Period:  " + (protectionPolicy == null ? notAvailable : protectionPolicy.getBackupRetentionPeriodInDays() + " days"));
            logger.log(Level.INFO, "Health:            " + String.valueOf(protectedDatabase.getHealth()));
            logger.log(Level.INFO, "Health Details:    " + protectedDatabase.getHealthDetails());
            logger.log(Level.INFO, "Metrics:");
            // Unlike the unprotected window, these metric values are printed without a null check,
            // so a null value shows as "null days".
            logger.log(Level.INFO, "	Minimum Recovery Time:     " + metrics.getMinimumRecoveryNeededInDays() + " days");
            logger.log(Level.INFO, "	Unprotected Window:        " + (unprotectedWindow == null ? notAvailable : unprotectedWindow + " seconds"));
            logger.log(Level.INFO, "	Retention Period:          " + metrics.getRetentionPeriodInDays() + " days");
        }
        
        return new Result(Status.SUCCESS);
    }
    
}

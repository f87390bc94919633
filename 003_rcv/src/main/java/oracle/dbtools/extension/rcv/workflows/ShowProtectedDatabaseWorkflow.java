/*
 * Shows one protected database's details and its recovery metrics as INFO log lines. The
 * constructor registers a single step, and initState must run before that step, because the step
 * uses the client manager that initState creates. initState picks the recovery service endpoint in
 * this order: the endpoint option, then the endpoint stored in the global metadata, then a lookup
 * through the OCI client. The step then looks up the database by its OCID and prints the fields it
 * gets back.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.Metrics;
import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.rest.OCIClientManager;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ShowProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {

    /**
     * Set only in initState from the resolved endpoint and the stored authentication, and read by
     * the step's run.
     */
    private ZRCVClientManager zrcvClientManager;

    /**
     * Constructor
     *
     * @param cmd   The ParsedCommand
     * @param conn  The database connection
     * @param sctx  The ScriptRunnerContext
     */
    public ShowProtectedDatabaseWorkflow(ParsedCommand cmd, Connection conn, ScriptRunnerContext sctx) {
        super("show protected_database", cmd, conn, sctx);

        List<UnitOfWork> steps = new ArrayList<UnitOfWork>();
        steps.add(new ShowProtectedDatabase());
        super.setSteps(steps);
    }

    /**
     * Resolve the recovery service endpoint and create the client manager
     */
    @Override
    public void initState() {
        ParsedCommand command = getCommand();
        String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
        GlobalMetadata globalMetadata = GlobalMetadata.load();

        // Example: with no endpoint option and an endpoint already stored in the global metadata,
        // the stored value is used and no lookup takes place.
        if (endpoint == null) {
            if (globalMetadata.getRecoveryServiceEndpoint() != null) {
                endpoint = globalMetadata.getRecoveryServiceEndpoint();
            } else {
                // Only the "OCI" system type can find the endpoint by itself; it caches the result
                // in the global metadata so that later runs take the branch above.
                if (globalMetadata.getSystemType().equals("OCI")) {
                    endpoint = OCIClientManager.getRecoveryServiceEndpoint();
                    globalMetadata.setRecoveryServiceEndpoint(endpoint);
                    // A failed save is logged at FINE and does not stop the command, because the
                    // looked-up endpoint is still used for this run.
                    try {
                        globalMetadata.save();
                    } catch (IOException e) {
                        getLogger().log(Level.FINE, "Failed to save global metadata in " + GlobalMetadata.getMetadataFile());
                    }
                } else {
                    throw new IllegalArgumentException("Please provide the recovery service endpoint using --endpoint <endpoint>!");
                }
            }
        }

        // The client is built from the final endpoint, which may come from the option, the
        // metadata or the lookup.
        zrcvClientManager = new ZRCVClientManager(globalMetadata.getAuthentication(), endpoint, getLogger());
        getProtectedDatabaseMetadata();
        globalMetadata.setRecoveryServiceEndpoint(endpoint);
    }

    private class ShowProtectedDatabase implements UnitOfWork {

        /**
         * Show the given protected database
         * @return The result of the given operation
         */
        public Result run() {
            getDbUniqueName();
            ProtectedDatabaseMetadata protectedDatabaseMetadata = getProtectedDatabaseMetadata();
            Logger logger = getLogger();

            // When an OCID is found, it is written into the protected database metadata before the
            // service call. When none is found, the metadata keeps whatever OCID it already held.
            String protectedDatabaseId = getProtectedDatabaseOcid();
            if (protectedDatabaseId != null) {
                protectedDatabaseMetadata.setOcid(protectedDatabaseId);
            }

            final ProtectedDatabase protectedDatabase = zrcvClientManager.getProtectedDatabase(protectedDatabaseId);
            // A null answer means the service does not know this database. This is reported as a
            // hint and still returns SUCCESS, so a database that has not been added yet is not
            // treated as a failure.
            if (protectedDatabase == null) {
                logger.log(Level.INFO, "Database is not onboarded to Recovey Service. Please run 'rcv add protected_database' to onboard it.");
                return new Result(Status.SUCCESS);
            }
            // The metrics object is read from the same response, so the figures shown match the
            // database fields logged above.
            Metrics metrics = protectedDatabase.getMetrics();

            logger.log(Level.INFO, "DB Unique Name:    " + protectedDatabase.getDbUniqueName());
            logger.log(Level.INFO, "Display Name:      " + protectedDatabase.getDisplayName());
            logger.log(Level.INFO, "OCID:              " + protectedDatabase.getId());
            logger.log(Level.INFO, "Status:            " + protectedDatabase.getLifecycleState());
            logger.log(Level.INFO, "VPC User:          " + protectedDatabase.getVpcUserName());
            logger.log(Level.INFO, "Real-time Redo:    " + protectedDatabase.getIsRedoLogsShipped());
            logger.log(Level.INFO, "Protection Policy: " + protectedDatabase.getProtectionPolicyId());
            logger.log(Level.INFO, "Health:            " + protectedDatabase.getHealth());
            logger.log(Level.INFO, "Health Details:    " + protectedDatabase.getHealthDetails());
            logger.log(Level.INFO, "Metrics:");
            logger.log(Level.INFO, "\tMinimum Recovery Time:     " + metrics.getMinimumRecoveryNeededInDays() + " days");
            logger.log(Level.INFO, "\tUnprotected Window:        " + metrics.getUnprotectedWindowInSeconds() + " seconds");

            return new Result(Status.SUCCESS);
        }
    }

}

/*
 * Removes a protected database as an ordered series of steps, with a confirmation prompt unless
 * the force flag is set. Realtime redo is disabled first through a nested workflow, and then the
 * backup and credential-rotation jobs are removed. Unless the run is local-only, the same command
 * is then run on each remote node over SSH with the force and local flags, and the database is
 * deleted through the recovery service. VPC credentials and local metadata are cleaned up last.
 * The `remove` flag set in initState gates most steps, and all steps share the connection,
 * context, logger and SSH connections held in fields.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.DeletionSchedule;
import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class RemoveProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {
    private RecoveryClientManager recoveryClientManager;
    private WorkflowLogger logger;
    private boolean force;
    /**
     * Starts true so that a forced run, which skips the prompt, keeps every step active; a "no" at
     * the prompt sets it false.
     */
    private boolean remove;
    private boolean localOnly;
    private String deleteAfter;

    private ParsedCommand command;
    private Connection conn;
    private ScriptRunnerContext ctx;

    private List<SshHelper> sshConnections = new ArrayList<>();
    private Database database;

    public RemoveProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        // Maps the parsed flags onto the main constructor; when DELETE_AFTER is absent,
        // deleteAfter is null and later selects deletion after the retention period.
        this(command.isFlagSet(RCVOptions.Options.LOCAL), command.isFlagSet(RCVOptions.Options.FORCE), (String) command.getOptionValue(RCVOptions.Options.DELETE_AFTER), conn, ctx);
    }

    public RemoveProtectedDatabaseWorkflow(boolean local, boolean force, String deleteAfter, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.REMOVE_DATABASE, conn, ctx);
        this.localOnly = local;
        this.force = force;
        this.deleteAfter = deleteAfter;
        this.logger = super.getWorkflowLogger();
        this.conn = conn;
        this.ctx = ctx;
        this.database = getDatabase();
        this.remove = true;
        // SSH connections are loaded even for local-only runs; in that case the remote step skips
        // itself through its own localOnly check.
        this.sshConnections = database.getDatabaseMetadataCache().getSshConnections(getWorkflowLogger().getLogger());
    }

    @Override
    public String getLockFileName() {
        // The lock file is named after the sub-command inside this database's locks directory, so
        // concurrent removals of the same database use the same lock file name.
        return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(),
                RCVCommand.SubCommand.REMOVE_DATABASE + ".lock");
    }

    @Override
    public void initState() {
        String dbUniqueName = getDbUniqueName();
        Database database = getDatabase();
        String id = database.getOcid();

        logger.log(Level.INFO, "Protected database to remove:");
        logger.log(Level.INFO, "\tDB Unique Name: " + dbUniqueName);
        logger.log(Level.INFO, "\tOCID:           " + id);

        // Without force, the user's answer replaces remove, and a "no" leaves the workflow with no
        // steps.
        if (!force) {
            logger.log(Level.INFO, "WARNING: Removing the protected database can result in data loss.");
            remove = Utils.confirm("Are you sure you want to remove this protected database (yes/no)? ");
        }

        if (remove) {
            List<Step> steps = new ArrayList<>();
            steps.add(new DisableRealtimeRedo());
            steps.add(new RemoveBackupJob());
            // Local-only runs, which is how remote nodes are invoked, skip the fan-out to remote
            // nodes and the service-side deletion, so the service deletion is requested only from
            // the node that started the command.
            if (!localOnly) {
                steps.add(new RunRemoveProtectedDatabaseOnRemoteNodes());
                steps.add(new RemoveProtectedDatabase());
            }
            // Credential and metadata cleanup run in both local and full mode and come after every
            // other step.
            steps.add(new RemoveVpcCredentials());
            steps.add(new RemoveMetadataDirectory());
            super.setSteps(steps);
        } else {
            logger.log(Level.INFO, "User chose to not remove the protected database. Exiting...");
        }
    }

    private class DisableRealtimeRedo implements Step {
        @Override
        public Result run() {
            // DisableRealtimeRedoWorkflow is given this workflow's logger and its result is
            // returned as is, so its failure becomes this step's failure.
            if (remove) {
                logger.log(Level.INFO, "Checking Realtime Redo Configuration");

                DisableRealtimeRedoWorkflow disableRealtimeRedoWorkflow =
                        new DisableRealtimeRedoWorkflow(true, conn, ctx);

                disableRealtimeRedoWorkflow.setLogger(logger);
                return disableRealtimeRedoWorkflow.run(false);
            }

            return new Result(Status.SKIPPED);
        }
    }

    private class RemoveBackupJob implements Step {
        @Override
        public Result run() {
            if (remove) {
                logger.log(Level.INFO, "Removing Scheduled Jobs");

                // Both backup and VPC credential-rotation jobs are removed; passing true as
                // localOnly keeps the nested workflow off the remote nodes, because each remote
                // node removes its own jobs when it runs the local removal command.
                RemoveScheduleWorkflow removeScheduleWorkflow =
                        new RemoveScheduleWorkflow(conn, ctx,
                                List.of(JobType.BACKUP, JobType.ROTATE_VPC_CREDS),
                                true);

                removeScheduleWorkflow.setLogger(logger);
                return removeScheduleWorkflow.run(false);
            }

            return new Result(Status.SKIPPED);
        }
    }

    private class RunRemoveProtectedDatabaseOnRemoteNodes implements Step {
        @Override
        public Result run() {
            // An empty connection list means there are no remote nodes to visit.
            if (localOnly || !remove || sshConnections.isEmpty()) {
                return new Result(Status.SKIPPED);
            }

            RCVCommand rcvCommand = new RCVCommand(
                    RCVCommand.SubCommand.REMOVE_DATABASE)
                    .addFlag(RCVOptions.Options.FORCE)
                    .addFlag(RCVOptions.Options.LOCAL);

            Database database = getDatabase();
            FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
            String connectionName = fleetAgentContext.getConnectionName();
            String scriptPath =
                    fleetAgentContext.getScriptsDirectory() + File.separator + "remove_database.sql";

            // The current connection is saved under the fleet agent connection name and copied to
            // every remote node, because executeRcvCommand refers to it there by that name.
            NamedConnectionsManager.saveConnection(getConnection(), getContext(), connectionName);
            NamedConnectionsManager.propagateNamedConnectionToRemoteNodes(connectionName, sshConnections);

            // Nodes are processed in list order, and the step returns at the first non-zero return
            // code, leaving later nodes untouched.
            for (SshHelper remoteSsh : sshConnections) {
                String remoteHost = remoteSsh.getHost();
                SystemCommand.ExecutionResult result =
                        remoteSsh.executeRcvCommand(connectionName, rcvCommand, scriptPath,
                            database.getDatabaseMetadataCache().getOracleSid());
                logger.log(Level.FINE, String.format("rcv remove database on remote host %s " +
                        "completed with status %s", remoteHost, result.getReturnCode()));
                logger.log(Level.FINE, result.getOutput());
                if (result.getReturnCode() != 0) {
                    return new Result(Status.FAILED, "Failed to remove protected database on remote host " + remoteHost);
                }
            }

            return new Result(Status.SUCCESS);
        }
    }

    private class RemoveVpcCredentials implements Step {
        @Override
        public Result run() {

            String walletLocation = database
                    .getFleetAgentContext()
                    .getProtectedDatabaseCache()
                    .getWalletLocation();
            // Credentials are deleted only when the cached wallet location differs from the
            // per-database wallet directory; any wallet error is logged at FINE and the step still
            // reports success.
            if (!walletLocation.equals(RCVCommandBase.getWalletDirectory(database.getDbUniqueName()))) {
                OracleWallet wallet = WalletManager.createWallet(walletLocation);
                try {
                    List<String> aliases = WalletManager
                            .getAliasesForUser(wallet, database.getFleetAgentContext().getProtectedDatabaseCache().getVpcUserName());
                    WalletManager.deleteCredentials(wallet, aliases);
                } catch (OracleSecretStoreException | IOException e) {
                    String error = String.format("Failed to remove VPC credentials from wallet %s: %s", walletLocation, e.getMessage());
                    logger.log(Level.FINE, error);
                }
            }

            return new Result(Status.SUCCESS);
        }
    }

    private class RemoveProtectedDatabase implements Step {
        @Override
        public Result run() {
            if (remove) {
                String id = database.getOcid();
                logger.log(Level.INFO, "Removing Protected Database");

                String endpoint = database
                        .getFleetAgentContext()
                        .getProtectedDatabaseCache()
                        .getEndpoint();
                // A new client is built for each run from the endpoint cached for this database.
                recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());

                // Any deleteAfter value other than "72_hours" (case-insensitive) keeps the data
                // for the retention period. A null deleteAfter also keeps it.
                DeletionSchedule deletionSchedule = DeletionSchedule.DeleteAfterRetentionPeriod;
                if ("72_hours".equalsIgnoreCase(deleteAfter)) {
                    deletionSchedule = DeletionSchedule.DeleteAfter72Hours;
                }

                ProtectedDatabase protectedDatabase;
                try {
                    // Any exception from the removal or the wait is logged and mapped to a removal
                    // error result, so no state is inspected in that case.
                    protectedDatabase =
                            recoveryClientManager.waitForRemoveProtectedDatabase(id, deletionSchedule);
                } catch (Exception e) {
                    logException(e);
                    return Result.rpdRemoveProtectedDbError();
                }

                LifecycleState state = protectedDatabase.getLifecycleState();
                // Deleted or DeleteScheduled count as success, and a database still Deleting after
                // the wait is reported as a timeout. Any other state is reported with its
                // upper-cased name; for example, an Active state is reported as "ACTIVE".
                if (!state.equals(LifecycleState.Deleted) && !state.equals(LifecycleState.DeleteScheduled)) {
                    if (state.equals(LifecycleState.Deleting)) {
                        return Result.rpdRemoveProtectedDbTmt();
                    }

                    return Result.rpdRemoveLifecycleError(state.getValue().toUpperCase(Locale.ROOT));
                }

                String msg = String.format("Protected database %s state is %s.", id, state.getValue());
                logger.log(Level.FINE, msg);
                return new Result(Status.SUCCESS);
            }

            return new Result(Status.SKIPPED);
        }
    }

    private class RemoveMetadataDirectory implements Step {
        @Override
        public Result run() {
            // Metadata is removed through the database connection first, and this happens whether
            // or not the local directory still exists.
            RCVCommandBase.removeProtectedDatabaseMetadata(getConnection());

            String metadataDirectory = database
                    .getFleetAgentContext()
                    .getMetadataDirectory();

            // A missing directory is not treated as an error, so a later run after partial cleanup
            // can still succeed.
            if (Files.exists(Paths.get(metadataDirectory))) {
                try {
                    Utils.deleteDirectory(metadataDirectory);
                } catch (IOException e) {
                    logException(e);
                    return Result.rpdRemoveMetadataError(metadataDirectory);
                }
            }

            logger.log(Level.FINE, "Successfully deleted protected database " + database.getDbUniqueName());

            return new Result(Status.SUCCESS);
        }
    }
}

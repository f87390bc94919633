/*
 * Removes a protected database from the recovery setup. The constructor records the local, force
 * and delete-after choices and captures the database and its remote SSH connections. initState
 * asks for confirmation unless forced, then passes an ordered step list to setSteps. The steps
 * disable realtime redo and remove scheduled jobs. Unless local only, they then rerun this command
 * on each remote node and ask the recovery service to delete the database. Last, they clear VPC
 * wallet credentials and local metadata. All steps share the remove flag, the database and the SSH
 * connection list held in fields.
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
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.extension.rcv.models.ora.OraConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.utils.TnsnamesHelper;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class RemoveProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {
    /**
     * Created only by the RemoveProtectedDatabase step, from the endpoint cached for this
     * database; it is null before that step runs.
     */
    private RecoveryClientManager recoveryClientManager;

    private WorkflowLogger logger;
    /**
     * When set, initState skips the confirmation prompt and remove stays true.
     */
    private boolean force;
    /**
     * Starts true and becomes false only when the user declines the prompt. Each step also checks
     * it, although initState registers no steps in that case.
     */
    private boolean remove;
    /**
     * When set, the remote-node step and the recovery-service deletion step are left out, so only
     * local cleanup runs.
     */
    private boolean localOnly;
    /**
     * Raw option text. Only "72_hours", in any letter case, changes the deletion schedule used by
     * RemoveProtectedDatabase.
     */
    private String deleteAfter;
    private ParsedCommand command;
    private Connection conn;
    private ScriptRunnerContext ctx;
    /**
     * Replaced in the constructor by the list from the metadata cache. An empty list makes the
     * remote-node step return SKIPPED.
     */
    private List<SshHelper> sshConnections = new ArrayList<>();
    private Database database;

    public RemoveProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        // Delegates with the LOCAL and FORCE flags and the DELETE_AFTER option read from the
        // parsed command.
        this(command.isFlagSet(RCVOptions.Options.LOCAL), command.isFlagSet(RCVOptions.Options.FORCE), (String)command.getOptionValue(RCVOptions.Options.DELETE_AFTER), conn, ctx);
    }

    public RemoveProtectedDatabaseWorkflow(boolean local, boolean force, String deleteAfter, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.REMOVE_DATABASE, conn, ctx);

        this.localOnly = local;
        this.force = force;
        this.deleteAfter = deleteAfter;

        // The logger and database come from the superclass after its constructor has run, so both
        // are ready before any step uses them.
        this.logger = super.getWorkflowLogger();
        this.conn = conn;
        this.ctx = ctx;
        this.database = getDatabase();
        this.remove = true;
        // Remote nodes are looked up once, here, so the remote step acts on the nodes known when
        // the workflow was built.
        this.sshConnections = this.database.getDatabaseMetadataCache().getSshConnections(getWorkflowLogger().getLogger());
    }

    @Override
    public String getLockFileName() {
        // Builds the lock path by joining the database's locks directory with the subcommand's
        // string form plus ".lock", so each database gets its own remove lock.
        return String.join(
            File.separator,
            FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(),
            RCVCommand.SubCommand.REMOVE_DATABASE + ".lock"
        );
    }

    @Override
    public void initState() {
        String dbUniqueName = getDbUniqueName();
        Database database = getDatabase();
        String id = database.getOcid();

        logger.log(Level.INFO, "Protected database to remove:");
        logger.log(Level.INFO, "\tDB Unique Name: " + dbUniqueName);
        logger.log(Level.INFO, "\tOCID:           " + id);

        if (!this.force) {
            logger.log(Level.INFO, "WARNING: Removing the protected database can result in data loss.");
            // The answer decides whether any steps are registered at all.
            remove = Utils.confirm("Are you sure you want to remove this protected database (yes/no)? ");
        }

        if (remove) {
            List<Step> steps = new ArrayList<>();
            steps.add(new DisableRealtimeRedo());
            steps.add(new RemoveBackupJob());

            // The remote-node step comes before the service deletion. The remote runs get LOCAL,
            // so only this node deletes the database at the service, and it does so once.
            if (!localOnly) {
                steps.add(new RunRemoveProtectedDatabaseOnRemoteNodes());
                steps.add(new RemoveProtectedDatabase());
            }

            // Credential and metadata removal run after the steps that read the endpoint and
            // wallet location from the fleet agent context.
            steps.add(new RemoveVpcCredentials());
            steps.add(new RemoveMetadataDirectory());

            super.setSteps(steps);
        } else {
            // No steps are set in this branch, so the workflow has nothing to run.
            logger.log(Level.INFO, "User chose to not remove the protected database. Exiting...");
        }
    }

    // Step implementations

    private class DisableRealtimeRedo implements Step {
        @Override
        public Result run() {
            if (remove) {
                logger.log(Level.INFO, "Checking realtime redo configuration");

                // Reuses the realtime redo workflow with this workflow's logger, so its messages
                // land in the same log. Its Result becomes this step's Result.
                DisableRealtimeRedoWorkflow disableRealtimeRedoWorkflow = new DisableRealtimeRedoWorkflow(true, conn, ctx);
                disableRealtimeRedoWorkflow.setLogger(logger);

                return disableRealtimeRedoWorkflow.run(false);
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class RemoveBackupJob implements Step {
        @Override
        public Result run() {
            if (remove) {
                logger.log(Level.INFO, "Removing scheduled jobs");

                // Removes both the backup job and the VPC credential-rotation job in one nested
                // workflow run. A failure there is returned as this step's Result.
                RemoveScheduleWorkflow removeScheduleWorkflow = new RemoveScheduleWorkflow(conn, ctx, List.of(JobType.BACKUP, JobType.ROTATE_VPC_CREDS), true);
                removeScheduleWorkflow.setLogger(logger);

                return removeScheduleWorkflow.run(false);
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class RunRemoveProtectedDatabaseOnRemoteNodes implements Step {
        @Override
        public Result run() {
            // Skipped when the run is local only, when the user declined, or when there are no
            // remote nodes.
            if (!localOnly && remove && !sshConnections.isEmpty()) {
                logger.info("Removing metadata on remote nodes");

                // FORCE stops the remote run from prompting. LOCAL stops it from recursing to
                // other nodes or deleting at the service.
                RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.REMOVE_DATABASE)
                        .addFlag(RCVOptions.Options.FORCE)
                        .addFlag(RCVOptions.Options.LOCAL);
                Database database = getDatabase();
                FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
                String connectionName = fleetAgentContext.getConnectionName();
                String scriptPath = fleetAgentContext.getScriptsDirectory() + File.separator + "remove_database.sql";

                // Saves the current connection under the fleet agent context's name and copies it
                // to every remote node, so the remote rcv command can connect by that name.
                NamedConnectionsManager.saveConnection(getConnection(), getContext(), connectionName);
                NamedConnectionsManager.propagateNamedConnectionToRemoteNodes(connectionName, sshConnections);

                // Nodes are handled one at a time. The first non-zero return code fails the step,
                // and later nodes are not attempted.
                for (SshHelper remoteSsh : sshConnections) {
                    String remoteHost = remoteSsh.getHost();
                    SystemCommand.ExecutionResult result = remoteSsh.executeRcvCommand(connectionName, rcvCommand, scriptPath, database.getDatabaseMetadataCache().getOracleSid());
                    logger.log(Level.FINE, String.format("rcv remove database on remote host %s completed with status %s", remoteHost, result.getReturnCode()));
                    logger.log(Level.FINE, result.getOutput());

                    if (result.getReturnCode() != 0) {
                        return new Result(Status.FAILED, "Failed to remove protected database on remote host " + remoteHost);
                    }
                }

                return new Result(Status.SUCCESS);
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class RemoveVpcCredentials implements Step {
        @Override
        public Result run() {
            logger.info("Removing VPC user credentials");

            String walletLocation = database.getFleetAgentContext().getProtectedDatabaseCache().getWalletLocation();
            // Credentials are deleted only when the cached wallet location differs from the
            // directory getWalletDirectory returns for this database. Otherwise the wallet is not
            // touched.
            if (!walletLocation.equals(RCVCommandBase.getWalletDirectory(database.getDbUniqueName()))) {
                OracleWallet wallet = WalletManager.createWallet(walletLocation);

                try {
                    List<String> aliases = WalletManager.getAliasesForUser(
                        wallet,
                        database.getFleetAgentContext().getProtectedDatabaseCache().getVpcUserName()
                    );

                    WalletManager.deleteCredentials(wallet, aliases);
                } catch (OracleSecretStoreException | IOException e) {
                    String error = String.format("Failed to remove VPC credentials from wallet %s: %s",
                        walletLocation, e.getMessage());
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

                logger.log(Level.INFO, "Removing protected database");

                String endpoint = database.getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
                recoveryClientManager = new RecoveryClientManager(endpoint, logger.getLogger());

                DeletionSchedule deletionSchedule = DeletionSchedule.DeleteAfterRetentionPeriod;
                // Any value other than "72_hours", case-insensitive, keeps deletion after the
                // retention period. A null deleteAfter also keeps it.
                if ("72_hours".equalsIgnoreCase(deleteAfter)) {
                    deletionSchedule = DeletionSchedule.DeleteAfter72Hours;
                }

                ProtectedDatabase protectedDatabase;
                try {
                    // Any exception from the delete-and-wait call is logged and turned into the
                    // remove-protected-database error result.
                    protectedDatabase = recoveryClientManager.waitForRemoveProtectedDatabase(id, deletionSchedule);
                } catch (Exception e) {
                    logException(e);
                    return Result.rpdRemoveProtectedDbError();
                }

                // Check the lifecycle state of the protected database
                LifecycleState state = protectedDatabase.getLifecycleState();
                // Deleted and DeleteScheduled both count as success. Deleting means the wait ended
                // before deletion finished and yields the timeout result. Any other state yields a
                // lifecycle error.
                if (state.equals(LifecycleState.Deleted) || state.equals(LifecycleState.DeleteScheduled)) {
                    String msg = String.format("Protected database %s state is %s.", id, state.getValue());
                    logger.log(Level.FINE, msg);
                    return new Result(Status.SUCCESS);
                } else if (state.equals(LifecycleState.Deleting)) {
                    return Result.rpdRemoveProtectedDbTmt(state.getValue(), LifecycleState.Deleted.getValue());
                } else {
                    return Result.rpdRemoveLifecycleError(state.getValue());
                }
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class RemoveMetadataDirectory implements Step {
        @Override
        public Result run() {
            logger.info("Removing metadata");

            String dbUniqueName = getDbUniqueName();

            // Database-side metadata is removed through the connection first, then the on-disk
            // directory.
            RCVCommandBase.removeProtectedDatabaseMetadata(getConnection());

            FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
            String metadataDirectory = fleetAgentContext.getMetadataDirectory();
            // A missing metadata directory is not treated as an error.
            if (Files.exists(Paths.get(metadataDirectory))) {
                try {
                    Utils.deleteDirectory(metadataDirectory);
                } catch (IOException e) {
                    logException(e);
                    return Result.rpdRemoveMetadataError(metadataDirectory);
                }
            }

            String rcvTnsnamesPath = fleetAgentContext.getTnsnamesPath();
            String defaultTnsnamesPath = TnsnamesHelper.getDefaultTnsnamesFile(dbUniqueName);
            // Removes the IFILE entry that points at the rcv tnsnames file from the database's
            // default tnsnames file, then rewrites that file. A write failure fails the step.
            OraConfig defaultTnsnames = OraConfig.load(defaultTnsnamesPath);
            defaultTnsnames.removeIfile(rcvTnsnamesPath);
            try {
                defaultTnsnames.write(defaultTnsnamesPath);
            } catch (IOException e) {
                Workflow.logException(e, logger.getLogger());
                return new Result(Status.FAILED, "Failed to remove IFILE " + rcvTnsnamesPath + " from " + defaultTnsnamesPath);
            }

            logger.log(Level.FINE, "Successfully deleted protected database " + database.getDbUniqueName());
            return new Result(Status.SUCCESS);
        }
    }
}

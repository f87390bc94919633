/*
 * Removes a protected database, either immediately or as the later scheduled cleanup. Unless the
 * run is forced, the user must first confirm, and the answer sets the remove flag that every step
 * checks. On the immediate path, the workflow disables realtime redo, deletes the database on the
 * control plane and on remote nodes (unless the run is local only), removes the local backup job,
 * and adds a REMOVE_METADATA_DIR job. On the scheduled path, it deletes the database on the
 * control plane or only reads its state, and once the state is Deleted it removes all jobs, the
 * VPC wallet credentials, the metadata directory and the tnsnames ifile entry. Builder.build()
 * reads the flags from the parsed command and creates a RecoveryClientManager from the cached
 * endpoint.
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
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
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

/**
 * Implements the 'rcv remove database' workflow.
 */
public class RemoveProtectedDatabase extends ProtectedDatabaseWorkflow<Void> {

    public static final String SEVENTY_TWO_hOURS = "72_hours";
    /**
     * Value of the DELETE_AFTER option that selects deletion after the retention period; any other
     * value selects deletion after 72 hours.
     */
    public static final String RETENTION_PERIOD = "retention_period";

    private RecoveryClientManager recoveryClientManager;
    private WorkflowLogger logger;
    /**
     * When true, the confirmation prompt is skipped and remove stays true.
     */
    private boolean force;
    /**
     * Starts true and becomes false only when the user declines the prompt; every removal step
     * checks it.
     */
    private boolean remove;
    private boolean localOnly;
    /**
     * Selects the cleanup path in run(), which acts only once the control plane reports Deleted.
     */
    private boolean scheduled;
    /**
     * Passed to waitForRemoveProtectedDatabase to choose between deletion after 72 hours and after
     * the retention period.
     */
    private DeletionSchedule deletionSchedule;
    private ParsedCommand command;
    private Connection conn;
    private ScriptRunnerContext ctx;
    /**
     * Filled at the start of run(); an empty list makes the remote-node removal do nothing.
     */
    private List<SshHelper> sshConnections = new ArrayList<>();
    private Database database;

    /**
     * Private constructor
     * @param conn
     * @param ctx
     */
    private RemoveProtectedDatabase(Connection conn, ScriptRunnerContext ctx) {

        super(RCVCommand.SubCommand.REMOVE_DATABASE, conn, ctx);

        logger = super.getLogger();
        this.conn = conn;
        this.ctx = ctx;
        // The database model is captured once here and used by run() and the helper steps.
        database = getDatabase();
        remove = true;
    }

    /**
     * Builds RemoveProtectedDatabase workflow objects
     */
    public static class Builder extends Workflow.Builder<Builder> {

        private RemoveProtectedDatabase removeProtectedDatabase;

        /**
         * Constructor that uses the parsed command
         * @param command
         * @param conn
         * @param context
         */
        public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {

            super(command, conn, context);
            removeProtectedDatabase = new RemoveProtectedDatabase(conn, context);
        }

        /**
         * Constructor without a parsed command; the removal is forced
         * @param conn
         * @param ctx
         * @param deletionSchedule
         */
        public Builder(Connection conn, ScriptRunnerContext ctx, DeletionSchedule deletionSchedule) {

            super(conn, ctx);
            removeProtectedDatabase = new RemoveProtectedDatabase(conn, ctx);
            // Callers without a parsed command never get a prompt and must supply the deletion
            // schedule themselves.
            removeProtectedDatabase.force = true;
            removeProtectedDatabase.deletionSchedule = deletionSchedule;
        }

        /**
         * Sets whether only the local node is handled.
         * @param localOnly
         * @return
         */
        public Builder localOnly(boolean localOnly) {

            removeProtectedDatabase.localOnly = localOnly;
            return this;
        }

        /**
         * Sets whether this is the scheduled removal run.
         * @param scheduled
         * @return
         */
        public Builder scheduled(boolean scheduled) {

            removeProtectedDatabase.scheduled = scheduled;
            return this;
        }

        @Override
        public RemoveProtectedDatabase build() {

            // check if command was passed in
            ParsedCommand command = getParsedCommand();
            if (command != null) {
                // Values parsed from a command are applied in build(), so they override anything
                // set earlier through localOnly() or scheduled().
                removeProtectedDatabase.localOnly = command.isFlagSet(RCVOptions.Options.LOCAL);
                removeProtectedDatabase.force = command.isFlagSet(RCVOptions.Options.FORCE);
                removeProtectedDatabase.scheduled = command.isFlagSet(RCVOptions.Options.SCHEDULED);

                String deleteAfter = (String) command.getOptionValue(RCVOptions.Options.DELETE_AFTER);
                // Only the exact string "retention_period" selects retention-period deletion;
                // every other value falls back to DeleteAfter72Hours.
                if (deleteAfter.equals(RETENTION_PERIOD)) {
                    removeProtectedDatabase.deletionSchedule = DeletionSchedule.DeleteAfterRetentionPeriod;
                } else {
                    removeProtectedDatabase.deletionSchedule = DeletionSchedule.DeleteAfter72Hours;
                }
            }

            String dbUniqueName = RCVCommandBase.getDbUniqueName(removeProtectedDatabase.conn);

            String endpoint = ProtectedDatabaseCache.load(dbUniqueName).getEndpoint();

            // Creating the client here lets the local-only scheduled path call
            // getProtectedDatabase without going through removeProtectedDatabase(), which would
            // otherwise set the client.
            removeProtectedDatabase.recoveryClientManager = new RecoveryClientManager(endpoint,
                removeProtectedDatabase.logger.getLogger());

            return removeProtectedDatabase;
        }

        /**
         * Needed for generic builder object
         * @return
         */
        @Override
        public Builder self() {

            return this;
        }
    }

    /**
     * Needed to filter on commands run for the same connection
     * @return
     */
    @Override
    public String getLockFileName() {

        // The lock path is the locks directory of this database plus "<REMOVE_DATABASE>.lock", so
        // concurrent removals for the same database share one lock file.
        return String.join(File.separator, 
                FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(),
                RCVCommand.SubCommand.REMOVE_DATABASE + ".lock");
    }

    /**
     * Runs the RemoveProtectedDatabase workflow
     */
    @Override
    public Void run() {

        WorkflowLogger logger = getLogger();
        logger.log(Level.INFO, "Log file: " + logger.getLogFile());
        
        // SSH connections are loaded before any step, because removeProtectedDatabaseOnRemoteNodes
        // skips work when this list is empty.
        sshConnections = database.getDatabaseMetadataCache().getSshConnections(getLogger().getLogger());

        String dbUniqueName = getDbUniqueName();
        String id = database.getOcid();
        logger.log(Level.INFO, "Protected database to remove:");
        logger.log(Level.INFO, "\tDB Unique Name: " + dbUniqueName);
        logger.log(Level.INFO, "\tOCID:           " + id);

        // Forced runs skip the prompt; a "no" answer sets remove to false and leads to the final
        // else branch.
        if (!force) {
            logger.log(Level.INFO, "WARNING: Removing the protected database can result in data loss.");
            remove = Utils.confirm("Are you sure you want to remove this protected database (yes/no)? ");
        }

        // Wait for protected database to be removed from control plane if --scheduled flag was set.
        if (scheduled && remove) {

            // Holds either the result of issuing the deletion or the fetched current state; both
            // are read only for their lifecycle state.
            ProtectedDatabase protectedDatabase;

            // A non-local scheduled run issues the control-plane deletion itself. A local-only run
            // just reads the current state with the client created in build().
            if (!localOnly) {
                protectedDatabase = removeProtectedDatabase();
            } else {
                protectedDatabase = recoveryClientManager.getProtectedDatabase(getProtectedDatabaseOcid());
            }
            LifecycleState state = protectedDatabase.getLifecycleState();

            // Local cleanup runs only when the state is Deleted. For DeleteScheduled or any other
            // state, the jobs, credentials and metadata are left in place.
            if (state.equals(LifecycleState.Deleted)) {
                // remove scheduled jobs
                removeScheduledJobs();

                // remove VPC credentials
                removeVpcCredentials();

                // Now remove database metadata directory
                removeMetadataDirectory();
            }
        } else if (remove) {

            // Redo is disabled before the control-plane deletion and before the backup job is
            // removed.
            disableRealtimeRedo();

            if (!localOnly) {
                // remove protected database on control plane
                removeProtectedDatabase();
    
                // remove protected database on remote nodes; no-op for single node databases
                removeProtectedDatabaseOnRemoteNodes();
            }

            // remove the backup job
            RemoveSchedule removeSchedule = new RemoveSchedule.Builder(conn, ctx, List.of(JobType.BACKUP))
                .localOnly()
                .build();
            // The nested workflow writes to the quiet logger, so its output does not mix with this
            // workflow's INFO lines.
            removeSchedule.setLogger(getQuietLogger());
            // Only the BACKUP job is removed, and only locally; remote nodes drop theirs when they
            // run this removal themselves.
            removeSchedule.run();

            // create remove metadata directory job
            createRemoveMetadataDirectoryJob();

        } else {
            logger.log(Level.INFO, "User chose to not remove the protected database. Exiting...");
        }

        return null;
    }

    /**
     * Checks for, and disables, realtime redo if it is configured on this database.
     */
    private void disableRealtimeRedo() {

        if (remove) {
            logger.log(Level.INFO, "Checking realtime redo configuration");
            // The redo sub-workflow always runs local only; the control plane is notified
            // separately, and only when this run is not local only.
            DisableRealtimeRedo disableRealtimeRedo = new DisableRealtimeRedo.Builder(conn, ctx).localOnly().build();
            disableRealtimeRedo.setLogger(getQuietLogger());
            disableRealtimeRedo.run();
            if (!localOnly) {
                disableRealtimeRedo.notifyControlPlane();
            }
        }
    }

    /**
     * Removes all scheduled jobs for a database
     */
    private void removeScheduledJobs() {

        if (remove) {
            logger.log(Level.INFO, "Removing scheduled jobs");
            // The scheduled cleanup removes all four job types, including the REMOVE_METADATA_DIR
            // job that the immediate path created.
            RemoveSchedule removeSchedule = new RemoveSchedule.Builder(conn, ctx, List.of(JobType.BACKUP, JobType.ROTATE_VPC_CREDS, JobType.REMOVE_METADATA_DIR, JobType.REMOVE_LOGS))
                    .localOnly()
                    .build();
            removeSchedule.setLogger(getQuietLogger());
            removeSchedule.run();
        }
    }

    /**
     * Removes remote protected databases, no-op for sinlge nodes
     */
    private void removeProtectedDatabaseOnRemoteNodes() {

        // Local-only runs, declined prompts and single-node databases with no SSH connections all
        // skip the remote removal.
        if (!localOnly && remove && !sshConnections.isEmpty()) {

            // FORCE and LOCAL make each remote node skip the prompt and skip both the
            // control-plane deletion and its own remote loop, so the deletion is not repeated.
            RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.REMOVE_DATABASE)
                    .addFlag(RCVOptions.Options.FORCE)
                    .addFlag(RCVOptions.Options.LOCAL);
    
            Database database = getDatabase();
            FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
            String connectionName = fleetAgentContext.getConnectionName();
            String scriptPath = fleetAgentContext.getScriptsDirectory() + File.separator + "remove_database.sql";
    
            // propagate sysbackup connection to remote nodes
            NamedConnectionsManager.createSysbackupNamedConnection(getDbUniqueName(), getQuietLogger());
            // The sysbackup named connection is created and copied to the nodes before the loop,
            // so it is in place before any remote command runs.
            NamedConnectionsManager.propagateSysbackupNamedConnectionToRemoteNodes(getDbUniqueName(), sshConnections);
    
            // remove protected database on remote nodes
            for (SshHelper remoteSsh : sshConnections) {
                String remoteHost = remoteSsh.getHost();
                SystemCommand.ExecutionResult result = remoteSsh.executeRcvCommand(connectionName, rcvCommand, scriptPath, database.getDatabaseMetadataCache().getOracleSid());
                logger.log(Level.FINE, String.format("rcv remove database on remote host %s completed with status %s", remoteHost, result.getReturnCode()));
                logger.log(Level.FINE, result.getOutput());
    
                // The first node that returns non-zero aborts the workflow, and later nodes are
                // not processed.
                if (result.getReturnCode() != 0) {
                    throw Result.wfRemoteCommandError("Failed to remove protected database on remote host " + remoteHost);
                }
            }
        }

    }

    /**
     * Removes the VPC user credentials from the wallet 
     */
    private void removeVpcCredentials() {

        String walletLocation = database.getFleetAgentContext().getProtectedDatabaseCache().getWalletLocation();
        // credentials are only removed when the wallet is not in the default wallet directory
        if (!walletLocation.equals(RCVCommandBase.getWalletDirectory(database.getDbUniqueName()))) {
            OracleWallet wallet = WalletManager.createWallet(walletLocation);
            try {
                List<String> aliases = WalletManager.getAliasesForUser(wallet, database.getFleetAgentContext().getProtectedDatabaseCache().getVpcUserName());
                WalletManager.deleteCredentials(wallet, aliases);
            } catch (OracleSecretStoreException | IOException e) {
                String error = String.format("Failed to remove VPC credentials from wallet %s: %s", walletLocation, e.getMessage());
                logger.log(Level.FINE, error);
            }
        }
    }

    /**
     * Removes a protected database from the control plane.  Waits until the
     * operation completes successfully before returning.
     * @return the protected database in the deleted or delete scheduled state.
     */
    public ProtectedDatabase removeProtectedDatabase() {

        String id = database.getOcid();

        logger.log(Level.INFO, "Removing protected database");

        String endpoint = database.getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();

        // Replaces the client made in build() with one that uses the endpoint from the database
        // context.
        recoveryClientManager = new RecoveryClientManager(endpoint,
                logger.getLogger());
        
        ProtectedDatabase protectedDatabase = recoveryClientManager.getProtectedDatabase(id);

        // ActivePD can only be deleted in CREATING, ACTIVE, FAILED or 
        // UPDATING. In Delete Scheduled state, Deleted, no further action needed.
        LifecycleState state = protectedDatabase.getLifecycleState();
        switch (state) {
            case Active:
            case Failed:
            case Updating:
            case Creating:
                try {
                    // States from which deletion is allowed wait for the removal request to
                    // finish; any failure becomes rpdRemoveProtectedDbError.
                    protectedDatabase =
                        recoveryClientManager.waitForRemoveProtectedDatabase(id, deletionSchedule);
                } catch (Exception e) {
                    logException(e);
                    throw Result.rpdRemoveProtectedDbError();
                }
                state = protectedDatabase.getLifecycleState();
                // Both Deleted and DeleteScheduled count as success; a database still Deleting
                // after the wait throws rpdRemoveProtectedDbTmt, and any other state reports the
                // upper-cased state value.
                if (state.equals(LifecycleState.Deleted) || state.equals(LifecycleState.DeleteScheduled)) {
                    String msg = String.format("Protected database %s state is %s.", id, state.getValue());
                    logger.log(Level.FINE, msg);
                } else if (state.equals(LifecycleState.Deleting)) {
                    throw Result.rpdRemoveProtectedDbTmt();
                } else {
                    throw Result.rpdRemoveLifecycleError(state.getValue().toUpperCase(Locale.ROOT));
                }
                break;
            // A database already on the deletion path is returned as fetched, without a new delete
            // request.
            case DeleteScheduled:
            case Deleting:
            case Deleted:
                logger.log(Level.FINE, "Protected database state is already: " + state);
                break;
            // Any other state is returned unchanged and no request is sent.
            default:  // do nothing
        }

        return protectedDatabase;
    }

    /**
     * Creates the job that removes the protected database metadata directory.
     */
    public void createRemoveMetadataDirectoryJob() {

        if (remove) {
            logger.log(Level.INFO, "Creating remove metadata directory job");
    
            // Looks up the constant by name, so the string must exactly match an existing JobType.
            JobType removeMetadata = JobType.valueOf("REMOVE_METADATA_DIR");
    
            AddSchedule addSchedule = new AddSchedule.Builder(conn, ctx, removeMetadata)
                    .build();
            addSchedule.setLogger(getQuietLogger());
            addSchedule.run();
        }
    }

    /**
     * Removes the protected database directory structure for the database.
     */
    private void removeMetadataDirectory() {

        String dbUniqueName = getDbUniqueName();

        // The metadata held by the database is removed first, through the connection, before the
        // local directory.
        RCVCommandBase.removeProtectedDatabaseMetadata(getConnection());

        // Delete the database metadata directory structure
        FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);
        String metadataDirectory = fleetAgentContext.getMetadataDirectory();
        // A missing directory is skipped, so a repeated cleanup does not fail here; a delete
        // failure stops the workflow before tnsnames is touched.
        if (Files.exists(Paths.get(metadataDirectory))) {
            try {
                Utils.deleteDirectory(metadataDirectory);
            } catch (IOException e) {
                logException(e);
                throw Result.rpdRemoveMetadataError(metadataDirectory);
            }
        }

        String rcvTnsnamesPath = fleetAgentContext.getTnsnamesPath();
        String defaultTnsnamesPath = TnsnamesHelper.getDefaultTnsnamesFile(dbUniqueName);
        OraConfig defaultTnsnames = OraConfig.load(defaultTnsnamesPath);
        // Drops the ifile entry that points at the RCV tnsnames file, so the default tnsnames no
        // longer refers to the deleted metadata.
        defaultTnsnames.removeIfile(rcvTnsnamesPath);

        try {
            // The change is kept only after the write; a write failure is logged and rethrown as
            // fileWriteException.
            defaultTnsnames.write(defaultTnsnamesPath);
        } catch (IOException e) {
            
            Workflow.logException(e, logger.getLogger());
            throw Result.fileWriteException(defaultTnsnamesPath, e);
        }
    }
}

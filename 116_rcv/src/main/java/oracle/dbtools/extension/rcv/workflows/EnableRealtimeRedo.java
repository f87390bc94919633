package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.check.Group;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.LogArchiveConfig;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseMetadataCache;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.ConfigurationManager;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.FleetEngine;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.utils.TnsnamesHelper;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.extension.rcv.workflows.configureeprotecteddatabase.UpdateProtectedDatabaseStep;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateConfigurationStep;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateLogArchiveDestinationsStep;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateWalletStep;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleWallet;

/**
 * The EnableRealtimeRedo class encapsulates the workflow for enabling real-time redo on a database. It manages the configuration of wallet, sqlnet, and tnsnames files, verifies the connection to the
 * recovery service, configures log archive destinations and redo transport user, enables real-time redo on remote nodes, and notifies the control plane.
 */
public class EnableRealtimeRedo extends ProtectedDatabaseWorkflow<Void> {

    /**
     * Most fields are filled by initState(), which must run before any step method uses them.
     */
    private Connection conn; // The database connection.
    private ScriptRunnerContext ctx; // The script runner context.
    private WorkflowLogger logger; // Logger for logging workflow activities.
    private ProtectedDatabase protectedDatabase; // The protected database object.
    private boolean restartDatabase = false; // Flag to indicate if the database restart is required.
    private RecoveryClientManager recoveryClientManager; // Manager for the recovery client.
    private String walletRoot; // The wallet root path.
    private boolean localOnly; // Flag to indicate if the operation is local only.
    /**
     * initState replaces this list. An empty list means there are no remote nodes to configure.
     */
    private List<SshHelper> sshConnections = new ArrayList<>(); // List of SSH connections for remote operations.
    private String dbUniqueName; // The database unique name.
    private Database database; // The database object.
    private ProtectedDatabaseCache protectedDatabaseCache; // Cache for the protected database.
    /**
     * Set only after ConfigureRMAN succeeds. handleFailure uses it to decide whether the RMAN
     * update still has to run.
     */
    private boolean commandEngineUpdated = false;

    /**
     * Constructs an EnableRealtimeRedo workflow with the specified connection and script runner context.
     *
     * @param conn The database connection.
     * @param ctx The script runner context.
     */
    private EnableRealtimeRedo(Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.ADD_REALTIME_REDO, conn, ctx);
        this.conn = conn;
        this.ctx = ctx;
    }

    /**
     * Builder class for the EnableRealtimeRedo workflow. Provides methods to configure and build an EnableRealtimeRedo instance.
     */
    public static class Builder extends Workflow.Builder<EnableRealtimeRedo.Builder> {

        private EnableRealtimeRedo enableRealtimeRedo;

        /**
         * Constructs a Builder for the EnableRealtimeRedo workflow with the specified parsed command, connection, and script runner context.
         *
         * @param command The parsed command.
         * @param conn The database connection.
         * @param context The script runner context.
         */
        public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {
            super(command, conn, context);
            enableRealtimeRedo = new EnableRealtimeRedo(conn, context);
        }

        public Builder(Connection conn, ScriptRunnerContext context) {
            super(conn, context);
            enableRealtimeRedo = new EnableRealtimeRedo(conn, context);
        }

        /**
         * build() overwrites this flag whenever a ParsedCommand is present. It takes effect only
         * for the Builder created without a command.
         */
        public Builder isLocalOnly() {
            this.enableRealtimeRedo.localOnly = true;
            return this;
        }

        /**
         * Builds the EnableRealtimeRedo instance.
         *
         * @return The configured EnableRealtimeRedo instance.
         */
        @Override
        public EnableRealtimeRedo build() {
            ParsedCommand command = getParsedCommand();
            if (command != null) {
                enableRealtimeRedo.localOnly = command.isFlagSet(RCVOptions.Options.LOCAL);
            }
            return enableRealtimeRedo;
        }

        /**
         * Returns the builder instance.
         *
         * @return The builder instance.
         */
        @Override
        public EnableRealtimeRedo.Builder self() {
            return this;
        }
    }

    @Override
    public String getLockFileName() {
        // One lock file per database per subcommand, so two concurrent realtime-redo runs on the
        // same database exclude each other.
        return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(), RCVCommand.SubCommand.ADD_REALTIME_REDO + ".lock");
    }

    @Override
    public void initState() {
        logger = getLogger();
        database = getDatabase();
        dbUniqueName = getDbUniqueName();
        FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
        protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
        recoveryClientManager = new RecoveryClientManager(protectedDatabaseCache.getEndpoint(), logger.getLogger());
        protectedDatabase = recoveryClientManager.getProtectedDatabase(database.getOcid());
        DatabaseMetadataCache dbMetadataCache = database.getDatabaseMetadataCache();
        walletRoot = dbMetadataCache.getWalletRoot();
        sshConnections = dbMetadataCache.getSshConnections(logger.getLogger());
    }

    /**
     * Runs the EnableRealtimeRedo workflow.
     *
     * @return Always null.
     */
    @Override
    public Void run() {
        // The logger is taken before initState so the log file path is reported even if
        // initialization fails.
        logger = getLogger();
        logger.log(Level.INFO, "Log file: " + logger.getLogFile());
        initState();
        // Local-only runs are the per-node invocations issued by enableRealtimeRedoOnRemoteNodes.
        // Prechecks, remote propagation, RMAN and control-plane steps run only on the initiating
        // node.
        if (!localOnly) {
            runChecks();
        }
        // The order matters. The wallet must exist before the config bundle is applied and the
        // connection is verified. The archive destinations and transport user are set before
        // remote nodes repeat the same steps.
        configureWallet();
        configureOraFiles();
        verifyConnection();
        configureLogArchiveDestinations();
        configureRedoTransportUser();
        if (!localOnly) {
            enableRealtimeRedoOnRemoteNodes();
            updateRMANConfiguration();
            notifyControlPlane();
        }
        return null;
    }

    /**
     * Runs checks to verify if real-time redo can be enabled.
     */
    public void runChecks() {
        logger.log(Level.INFO, "Running prechecks");
        // Real-time redo is rejected inside a PDB before any check runs.
        if (DatabaseUtils.isPDB(conn)) {
            throw Result.pdCheckPdbError();
        }
        RunChecks runChecksWorkflow = new RunChecks.Builder(conn, ctx, Group.REALTIME_REDO_PRECHECKS).build();
        runChecksWorkflow.setLogger(logger);
        List<Check> checks = runChecksWorkflow.getChecks();
        Map<String, CheckResult> checkResultMap = runChecksWorkflow.runChecks(checks, true);
        boolean ok = RunChecks.allChecksPassed(checkResultMap);
        // We fail if one of the checks fails.
        if (!ok) {
            throw Result.chwChecksError();
        }
    }

    /**
     * Configures the wallet for real-time redo.
     */
    public void configureWallet() {
        logger.log(Level.INFO, "Configuring wallet");
        DatabaseMetadataCache dbMetadataCache = database.getDatabaseMetadataCache();
        String serverSeps = dbMetadataCache.getServerSeps();
        boolean isAsmWallet = dbMetadataCache.isWalletRootInASM();
        String currentWallet = protectedDatabaseCache.getWalletLocation();
        // serverSeps comes from wallet_root. Without it there is no target wallet location, so the
        // workflow stops.
        if (serverSeps == null) {
            throw Result.precheckError("wallet_root is not set. Please set it before proceeding with realtime-redo setup.");
        }
        Path serverSepsPath = Paths.get(serverSeps);
        // Nothing changes when the cached wallet location already equals the server SEPS path,
        // which makes reruns idempotent for this step.
        if (!currentWallet.equals(serverSeps)) {
            if (isAsmWallet) {
                UpdateWalletStep updateWalletStep = new UpdateWalletStep(dbUniqueName, logger);
                updateWalletStep.updateASMWallet();
            } else {
                if (!Files.exists(serverSepsPath)) {
                    try {
                        Files.createDirectories(serverSepsPath);
                    } catch (IOException e) {
                        logException(e);
                        throw Result.directoryCreationError(RcvMessages.format("ERR_CREATE_WALLET_ERROR_MSG", serverSeps), e);
                    }
                }
                Path certPath = ConfigurationManager.getCertificatePath(dbUniqueName);
                // The certificate is added only when a certificate file exists for this database.
                // Otherwise the wallet is only migrated.
                if (Files.exists(certPath)) {
                    OracleWallet wallet = WalletManager.createWallet(serverSeps);
                    WalletManager.addCertificate(wallet, certPath);
                }
                WalletManager.migrateWallet(currentWallet, serverSeps);
                // The cache is updated only on the file-system path. The ASM branch leaves the
                // cached location unchanged.
                protectedDatabaseCache.setWalletLocation(serverSeps);
                protectedDatabaseCache.save();
            }
        }
    }

    /**
     * Configures the sqlnet and tnsnames files for real-time redo.
     */
    public void configureOraFiles() {
        logger.log(Level.INFO, "Configuring sqlnet and tnsnames");
        String ocid = protectedDatabaseCache.getOcid();
        String tnsAdmin = database.getFleetAgentContext().getTnsAdmin();
        ConfigurationManager.downloadAndUnzipConfigBundle(protectedDatabaseCache.getEndpoint(), ocid, tnsAdmin);
        UpdateConfigurationStep updateConfig = new UpdateConfigurationStep(dbUniqueName, getProtectedDatabaseOcid(), logger);
        updateConfig.run();
    }

    /**
     * Verifies the connection to the recovery service.
     */
    public void verifyConnection() {
        logger.log(Level.INFO, "Verifying connection to recovery service");
        String tnsAdmin = TnsnamesHelper.getDefaultTnsAdmin(dbUniqueName);
        FleetEngine.getEngineConnection(tnsAdmin, protectedDatabaseCache.getWalletLocation(), protectedDatabaseCache.getCredentialAlias());
    }

    /**
     * Configures the log archive destinations.
     */
    public void configureLogArchiveDestinations() {
        logger.log(Level.INFO, "Configuring log archive destinations");
        UpdateLogArchiveDestinationsStep step = new UpdateLogArchiveDestinationsStep(conn, logger);
        LogArchiveConfig currentLAC = step.getCurrentLogArchiveConfig();
        LogArchiveConfig newLAC = step.getUpdatedLogArchiveConfig();
        // A new LOG_ARCHIVE_CONFIG is written only when its Data Guard settings differ. Writing it
        // marks the database as needing a restart. Destinations are always updated.
        if (!newLAC.dgConfigEquals(currentLAC)) {
            step.updateLogArchiveConfig(newLAC);
            restartDatabase = true;
        }
        step.updateLogArchiveDestinations();
    }

    /**
     * Configures the redo transport user.
     */
    public void configureRedoTransportUser() {
        logger.log(Level.INFO, "Configuring redo transport user");
        String currentRedoTransportUser = DatabaseUtils.getRedoTransportUser(conn);
        String vpcUser = protectedDatabase.getVpcUserName();
        // An existing redo_transport_user must already match the VPC user. A different user is
        // never overwritten, and the workflow fails instead.
        if (currentRedoTransportUser != null) {
            if (!currentRedoTransportUser.equals(vpcUser)) {
                throw Result.errConfRedoUserError(currentRedoTransportUser);
            }
        } else {
            HashMap<String, String> updatedParameters = new HashMap<>();
            updatedParameters.put("redo_transport_user", vpcUser);
            try {
                DatabaseUtils.updateParameter(conn, updatedParameters);
            } catch (SQLException e) {
                logException(e);
                throw Result.databaseSqlError(RcvMessages.format("ERR_CONF_REDO_USER_UPDATE_ERROR_MSG"));
            }
            logger.log(Level.FINE, "The following sql will be executed:");
            // The logged user comes from the cache, while the value set above comes from
            // protectedDatabase, so the two can differ.
            logger.log(Level.FINE, String.format("alter system set redo_transport_user='%s'", protectedDatabaseCache.getVpcUserName()));
            restartDatabase = true;
        }
    }

    /**
     * Enables real-time redo on remote nodes.
     */
    public void enableRealtimeRedoOnRemoteNodes() {
        logger.log(Level.INFO, "Enabling real-time redo on remote nodes");
        FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
        // A single-node database has no SSH connections, so nothing remote is done.
        if (sshConnections.isEmpty()) {
            return;
        }
        String connectionName = fleetAgentContext.getConnectionName();
        if (!localOnly) {
            // Working with remote nodes requires having the sysbackup user. Create it (if it doesn't already exist).
            AddSysbackupUser addSysbackupUser = new AddSysbackupUser.Builder(getConnection(), getContext()).build();
            addSysbackupUser.setLogger(getQuietLogger());
            addSysbackupUser.run();
            // Add sysbackup database connection to remote nodes:
            NamedConnectionsManager.propagateSysbackupNamedConnectionToRemoteNodes(getDbUniqueName(), sshConnections);
            // Execute the command on remote nodes:
            RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.ADD_REALTIME_REDO).addFlag(RCVOptions.Options.LOCAL);
            for (SshHelper sshConnection : sshConnections) {
                String remoteHost = sshConnection.getHost();
                // Each node runs the same subcommand with the LOCAL flag, so the remote run skips
                // remote steps and does not recurse.
                SystemCommand.ExecutionResult remoteResult = sshConnection.executeRcvCommand(connectionName, rcvCommand);
                String output = remoteResult.getOutput();
                if (output != null) {
                    logger.log(Level.FINE, output);
                    String[] outputLines = output.split("\n");
                    for (String line : outputLines) {
                        // Any output line containing "failed", in any case, is treated as failure
                        // even when the return code is 0. The check runs before the return code
                        // check.
                        if (line.toLowerCase().contains("failed")) {
                            throw Result.wfRemoteCommandError("Failed to enable real-time redo on node " + remoteHost + ". See log for details.");
                        }
                    }
                }
                if (remoteResult.getReturnCode() != 0) {
                    throw Result.wfRemoteCommandError(RcvMessages.format("ERR_FAILED_ADD_REMOTE_ERROR_MSG", remoteHost));
                }
            }
        }
    }

    /**
     * Updates the RMAN configuration for real-time redo.
     */
    public void updateRMANConfiguration() {
        ConfigureRMAN wf = new ConfigureRMAN.Builder(conn, ctx, "wallet_location", protectedDatabaseCache.getWalletLocation()).fetchLatestConfig(false).build();
        wf.setLogger(getQuietLogger());
        wf.runWithLock();
        // Set only after runWithLock returns, so a failure inside it leaves the flag false.
        commandEngineUpdated = true;
    }

    /**
     * Notifies the control plane about the real-time redo configuration.
     */
    public void notifyControlPlane() {
        logger.log(Level.INFO, "Notifying control plane");
        // The control plane is updated only when redo shipping is not already recorded, which
        // avoids a redundant update on reruns.
        if (!protectedDatabase.getIsRedoLogsShipped()) {
            String endpoint = getDatabase().getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
            UpdateProtectedDatabaseStep step = new UpdateProtectedDatabaseStep(endpoint, getProtectedDatabaseOcid(), getLogger()).realtimeRedo(true);
            step.run();
        }
    }

    @Override
    public void handleFailure() {
        // On failure, the RMAN configuration is still pointed at the current wallet location
        // unless that step already succeeded. This also applies to local-only runs, which skip the
        // step in run().
        if (!commandEngineUpdated) {
            updateRMANConfiguration();
        }
    }
}

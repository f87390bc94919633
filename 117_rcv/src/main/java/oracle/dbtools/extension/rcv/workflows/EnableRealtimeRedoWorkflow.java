/*
 * Sets up real-time redo shipping from an Oracle database to the Recovery Service as an ordered
 * list of Step objects chosen in the constructor. initState reads the current log_archive_config
 * and destinations, refreshes the recovery service configuration, and loads the target settings,
 * the protected database record and the SSH connections; the steps then read these shared fields,
 * so initState has to run before any step. The steps prepare the wallet, sqlnet.ora and
 * tnsnames.ora, check connectivity, and change the log archive and redo transport parameters.
 * Outside local mode they also rerun the command with the LOCAL flag on remote nodes, reconfigure
 * RMAN and notify the control plane. Steps that change database parameters set restartDatabase,
 * which the last step reads.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.Group;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.LogArchiveConfig;
import oracle.dbtools.extension.rcv.models.LogArchiveDestination;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseMetadataCache;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.models.ora.OraConfig;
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
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateZRCVConfigurationWorkflow;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleWallet;

/**
 * Takes getDatabase, getDbUniqueName, the workflow logger and step handling from
 * ProtectedDatabaseWorkflow; with the LOCAL flag it keeps only the node-local steps, which is the
 * form remote nodes run.
 */
public class EnableRealtimeRedoWorkflow extends ProtectedDatabaseWorkflow {
    private Connection conn;
    private ScriptRunnerContext ctx;
    private WorkflowLogger logger;

    /**
     * The current config is read from the database and may be empty; the target config comes from
     * the rcv configuration, with every dg_config name prefixed by the db unique name.
     */
    private LogArchiveConfig currentLogArchiveConfig;
    private LogArchiveConfig targetLogArchiveConfig;
    /**
     * Keyed by the N of log_archive_dest_N and filled by
     * getLogArchiveDestinationsByDestinationName, so ConfigureLogArchiveDestinations can reuse a
     * slot that already points at a target service.
     */
    private HashMap<Integer, LogArchiveDestination> currentDestinations;
    private List<LogArchiveDestination> targetDestinations;
    private ProtectedDatabase protectedDatabase;

    /**
     * Set only after ConfigureLogArchiveDestinations or ConfigureRedoTransportUser has written a
     * parameter; RestartDatabase reads it to decide whether to print the restart notice.
     */
    private boolean restartDatabase = false;
    private RecoveryClientManager recoveryClientManager;
    private String walletRoot;

    private boolean localOnly;
    /**
     * Starts as an empty list so the emptiness check in EnableRealtimeRedoOnRemoteNodes works
     * before initState replaces it with the metadata cache's list.
     */
    private List<SshHelper> sshConnections = new ArrayList<>();
    private Database database;
    private ProtectedDatabaseCache protectedDatabaseCache;

    public EnableRealtimeRedoWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        // Local mode comes from the LOCAL flag of the parsed command; the sub-command built for
        // remote nodes sets that flag.
        this(command.isFlagSet(RCVOptions.Options.LOCAL), conn, ctx);
    }

    public EnableRealtimeRedoWorkflow(boolean local, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.ADD_REALTIME_REDO, conn, ctx);
        this.localOnly = local;
        this.conn = conn;
        this.ctx = ctx;
        this.logger = getWorkflowLogger();

        List<Step> steps = new ArrayList<>();
        // Prechecks run only in the full workflow, not in a local run started on a remote node.
        if (!localOnly) {
            steps.add(new RunChecks());
        }
        steps.add(new ConfigureWallet());
        steps.add(new ConfigureSqlnet());
        steps.add(new ConfigureTnsNames());
        steps.add(new VerifyConnection());
        //Database Setup and Config steps
        steps.add(new ConfigureLogArchiveDestinations());
        steps.add(new ConfigureRedoTransportUser());
        //Database Updates on remote nodes (if applicable)
        if (!localOnly) {
            steps.add(new EnableRealtimeRedoOnRemoteNodes());
            steps.add(new UpdateRMANConfiguration());
            //Control Plane Updates
            steps.add(new NotifyControlPlane());
            steps.add(new RestartDatabase());
        }
        super.setSteps(steps);
    }

    @Override
    public String getLockFileName() {
        // The lock file sits in the locks directory of this database's fleet agent context and is
        // named after the sub-command, so runs of this sub-command for the same database all share
        // one lock.
        return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(),
                RCVCommand.SubCommand.ADD_REALTIME_REDO + ".lock");
    }

    @Override
    public void initState() {
        database = getDatabase();
        protectedDatabaseCache = database.getFleetAgentContext().getProtectedDatabaseCache();

        String dbUniqueName = getDbUniqueName();
        String rcvConf = ConfigurationManager.getRcvConf(dbUniqueName);

        recoveryClientManager = new RecoveryClientManager(protectedDatabaseCache.getEndpoint(),
                logger.getLogger());

        // A null result means log_archive_config is unset, and the empty LogArchiveConfig below
        // stands in for it.
        String dgConfigString = DatabaseUtils.getLogArchiveConfig(conn);

        //if log_archive_config is not set, initialize it to an empty log archive config
        currentLogArchiveConfig = new LogArchiveConfig();
        if (dgConfigString != null) {
            currentLogArchiveConfig = new LogArchiveConfig(dgConfigString);
        }

        // Bring the recovery service configuration up to date before enabling realtime redo
        UpdateZRCVConfigurationWorkflow wf = new UpdateZRCVConfigurationWorkflow(conn, ctx);
        wf.setLogger(logger);
        // The target settings read further down come from the rcv configuration, so that
        // configuration is refreshed first; a FAILED result stops initState with an exception
        // carrying its message, or an empty string if there is none.
        Result updateConfigResult = wf.runWithLock(false);
        if (updateConfigResult.getStatus().equals(Status.FAILED)) {
            String error = updateConfigResult.getMessage() != null ? updateConfigResult.getMessage() : "";
            throw Result.wfResultToException(error);
        }

        targetDestinations = new ArrayList<>();

        // Each dg_config name in the rcv configuration is rewritten with
        // prependAliasWithDbUniqueName, so these names are in the same form as the destination
        // services set below and can be compared with what the database holds.
        targetLogArchiveConfig = new LogArchiveConfig(ConfigurationManager.getLogArchiveConfig(rcvConf));
        List<String> dgConfig = new ArrayList<>();
        for (String name : targetLogArchiveConfig.getDgConfig()) {
            dgConfig.add(ConfigurationManager.prependAliasWithDbUniqueName(dbUniqueName, name));
        }
        targetLogArchiveConfig.setDgConfig(dgConfig);
        try {
            targetDestinations = ConfigurationManager.getLogArchiveDestinationGroups(rcvConf);
            // Prepend all aliases with dbUniqueName
            for (LogArchiveDestination destination : targetDestinations) {
                // Service and db_unique_name both get the same prefixed alias, because
                // ConfigureLogArchiveDestinations matches existing destinations on both values.
                String serviceName = ConfigurationManager.prependAliasWithDbUniqueName(dbUniqueName, destination.getService());
                destination.setService(serviceName);
                destination.setDbUniqueName(serviceName);
            }
        } catch (IOException e) {
            throw Result.errInitLogDestException(rcvConf, e);
        }

        try {
            // Only destinations whose names are in the target dg_config are loaded, so unrelated
            // log_archive_dest_N entries are never treated as matches.
            currentDestinations = getLogArchiveDestinationsByDestinationName(targetLogArchiveConfig.getDgConfig());
        } catch (SQLException e) {
            throw Result.errInitLogDestDbException(e);
        }

        // The protected database record is fetched by the database OCID;
        // ConfigureRedoTransportUser uses its VPC user name and NotifyControlPlane uses its
        // redo-shipped flag.
        protectedDatabase = recoveryClientManager.getProtectedDatabase(database.getOcid());

        DatabaseMetadataCache dbMetadataCache = database.getDatabaseMetadataCache();
        walletRoot = dbMetadataCache.getWalletRoot();

        // One SSH helper per remote node; EnableRealtimeRedoOnRemoteNodes reruns the command over
        // these.
        sshConnections = dbMetadataCache.getSshConnections(logger.getLogger());
    }

    private class RunChecks implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Running prechecks");
            // A connection into a pluggable database of a multitenant database is rejected before
            // any checks run.
            if (DatabaseUtils.isMultitenant(conn) && DatabaseUtils.isPDB(conn)) {
                return Result.pdCheckPdbError();
            }
            RunChecksWorkflow runChecksWorkflow = new RunChecksWorkflow(Group.REALTIME_REDO_PRECHECKS, conn, ctx);
            runChecksWorkflow.setLogger(logger);
            List<Check> checks = runChecksWorkflow.getChecks();

            // The precheck group's checks all run through RunChecksWorkflow, and a single combined
            // result decides between SUCCESS and the checks error.
            boolean ok = runChecksWorkflow.runChecks(checks);
            if (ok) {
                return new Result(Status.SUCCESS);
            }
            return Result.chwChecksError();
        }
    }

    private class ConfigureWallet implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Configuring wallet");
            // A null server_seps path is reported as wallet_root being unset, and the step fails
            // before any file is touched.
            String serverSeps = database.getDatabaseMetadataCache().getServerSeps();
            String currentWallet = protectedDatabaseCache.getWalletLocation();

            if (serverSeps == null) {
                return new Result(Status.FAILED,
                        "wallet_root is not set. Please set it before proceeding with realtime-redo setup.");
            }
            Path serverSepsPath = Paths.get(serverSeps);

            // Work is done only when the cached wallet location differs from server_seps;
            // otherwise the step returns SKIPPED.
            if (!currentWallet.equals(serverSeps)) {
                if (!Files.exists(serverSepsPath)) {
                    // If server_seps does not exist, create the directory
                    try {
                        Files.createDirectories(serverSepsPath);
                    } catch (IOException e) {
                        logException(e);
                        return Result.fileCreateDirectoryError(RcvMessages.format("ERR_CREATE_WALLET_ERROR_MSG", serverSeps));
                    }
                }

                // A wallet holding the certificate is created only when a certificate file exists
                // for this database; the wallet migration below runs in either case.
                Path certPath = ConfigurationManager.getCertificatePath(getDbUniqueName());

                // Create a wallet holding the certificate if one exists
                if (Files.exists(certPath)) {
                    OracleWallet wallet = WalletManager.createWallet(serverSeps);
                    WalletManager.addCertificate(wallet, certPath);
                }

                // Replace the current wallet location with server_seps
                WalletManager.migrateWallet(currentWallet, serverSeps);
                // The new location is saved to the cache because VerifyConnection and
                // UpdateRMANConfiguration read the wallet location from it later.
                protectedDatabaseCache.setWalletLocation(serverSeps);
                protectedDatabaseCache.save();
                return new Result(Status.SUCCESS);
            } else {
                return new Result(Status.SKIPPED, "server_seps wallet is already configured.");
            }
        }
    }

    private class ConfigureSqlnet implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Configuring sqlnet");
            String dbUniqueName = getDbUniqueName();
            try {
                // An IOException here is reported with the sqlnet path of this database's fleet
                // agent context.
                UpdateConfigurationStep.updateSqlnetOra(dbUniqueName);
            } catch (IOException e) {
                logException(e);
                String sqlnetPath = FleetAgentContext.get(dbUniqueName).getSqlnetPath();
                return Result.fileWriteError(RcvMessages.format("ERR_CONFIG_SQLNET_ERROR_MSG", sqlnetPath));
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class ConfigureTnsNames implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Configuring tnsnames");
            String dbUniqueName = getDbUniqueName();
            // The recovery service entries live in a separate tnsnames file; the default tnsnames
            // file only gets an IFILE reference to it.
            String dbrsTnsnamesPath = database.getFleetAgentContext().getTnsnamesPath();
            String defaultTnsnamesPath = TnsnamesHelper.getDefaultTnsnamesFile(dbUniqueName);

            try {
                UpdateConfigurationStep.updateTnsnamesOra(dbUniqueName);
            } catch (IOException e) {
                logException(e);
                return Result.fileWriteError(RcvMessages.format("ERR_CONFIG_TNSNAMES_ERROR_MSG", dbrsTnsnamesPath));
            }

            OraConfig defaultTnsnames = OraConfig.load(defaultTnsnamesPath);
            // addIfile returns true only when the reference had to be added; false leaves the
            // default file untouched and the step SKIPPED.
            boolean needsUpdate = defaultTnsnames.addIfile(dbrsTnsnamesPath);
            if (needsUpdate) {
                try {
                    // The old file is first moved atomically to a ".prev" copy; if that fails it
                    // is only logged at FINE, and the new content is still written.
                    Files.move(Paths.get(defaultTnsnamesPath), Paths.get(defaultTnsnamesPath + ".prev"), StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException e) {
                    logger.getLogger().log(Level.FINE, "Failed to rename " + defaultTnsnamesPath, e);
                }
                try {
                    defaultTnsnames.write(defaultTnsnamesPath);
                } catch (IOException e) {
                    logException(e);
                    return Result.fileWriteError(RcvMessages.format("ERR_CONFIG_TNSNAMES_ERROR_MSG", defaultTnsnamesPath));
                }
                return new Result(Status.SUCCESS);
            } else {
                return new Result(Status.SKIPPED);
            }
        }
    }

    private class VerifyConnection implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Verifying connection to recovery service");
            // The default TNS_ADMIN for this database is where ConfigureTnsNames linked the
            // recovery service aliases.
            String tnsAdmin = TnsnamesHelper.getDefaultTnsAdmin(getDbUniqueName());
            for (LogArchiveDestination dest : targetDestinations) {
                // Connect to each recovery service destination through the configured wallet
                FleetEngine.getEngineConnection(tnsAdmin, protectedDatabaseCache.getWalletLocation(), dest.getService());
            }
            // SUCCESS is returned once a connection has been opened to every target destination;
            // the connections are not used further here.
            return new Result(Status.SUCCESS);
        }
    }

    private class ConfigureLogArchiveDestinations implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Configuring log archive destinations");
            // Every change is gathered in updatedParameters as parameter name to value and applied
            // in one updateParameter call at the end; the SQL strings built along the way are only
            // logged.
            List<String> freeDestinations = new ArrayList<>();
            int freeDestinationIndex = 0;
            HashMap<String, String> updatedParameters = new HashMap<>();

            try {
                // Free destinations are parameter names such as log_archive_dest_N, and they are
                // used in the order returned.
                freeDestinations = DatabaseUtils.getFreeLogArchiveDestinations(conn);
            } catch (SQLException e) {
                logException(e);
                return Result.databaseSqlError(RcvMessages.format("ERR_CONF_LOG_DEST_FREE_ERROR_MSG"));
            }

            // Collects the N of every destination used for a target, reused or newly assigned, so
            // their state parameters can be checked afterwards.
            List<Integer> destinationIds = new ArrayList<>();

            for (LogArchiveDestination targetDest : targetDestinations) {
                String targetDestDbUniqueName = targetDest.getDbUniqueName();
                String targetDestService = targetDest.getService();
                boolean foundTarget = false;
                // A target matches an existing slot when both db_unique_name and service are
                // equal, ignoring case; the first such slot is reused and the search stops.
                for (int id : currentDestinations.keySet()) {
                    LogArchiveDestination currentDest = currentDestinations.get(id);
                    String currentDestDbUniqueName = currentDest.getDbUniqueName();
                    String currentDestService = currentDest.getService();
                    //if db unique name and service name already exist
                    if (currentDestDbUniqueName.equalsIgnoreCase(targetDestDbUniqueName) &&
                            currentDestService.equalsIgnoreCase(targetDestService)) {

                        foundTarget = true;
                        destinationIds.add(id);
                        //if db unique name and service name match, but the other destination values do not match
                        if (!targetDest.equals(currentDest)) {
                            // For id 3 the parameter key is "log_archive_dest_3", and the target's
                            // full string form replaces the slot's old value.
                            String updateSql = "alter system set log_archive_dest_" + id + " = '" +  targetDest.toString() + "'";
                            logger.log(Level.FINE, "The following sql will be executed:");
                            logger.log(Level.FINE, "\t" + updateSql + "\n");
                            updatedParameters.put("log_archive_dest_" + id, targetDest.toString());
                        }
                        break;
                    }
                }
                //if no matching destination is found, use the next available log_archive_dest_.
                if (!foundTarget) {
                    // Unmatched targets take free slots one after another: with free slots
                    // [log_archive_dest_5, log_archive_dest_7] and two unmatched targets, the
                    // first gets slot 5 and the second slot 7.
                    if (freeDestinationIndex < freeDestinations.size()) {
                        String freeDestination = freeDestinations.get(freeDestinationIndex);
                        String sql = String.format("alter system set %s = '%s'", freeDestination, targetDest.toString());
                        logger.log(Level.FINE, "The following sql will be executed:");
                        logger.log(Level.FINE, "\t" + sql + "\n");
                        freeDestinationIndex += 1;
                        // The id is the text after the last underscore, so "log_archive_dest_7"
                        // gives 7.
                        int ui = freeDestination.lastIndexOf("_");
                        if (ui >= 0) {
                            destinationIds.add(Integer.parseInt(freeDestination.substring(ui + 1)));
                        }
                        updatedParameters.put(freeDestination, targetDest.toString());
                    } else {
                        String error = "There are not enough free log archive destinations left to configure real-time redo log shipping to the Recovery Service." +
                                "Please remove existing log archive destinations to free them up. " +
                                "You can view the list of log archive destinations by running 'show parameter log_archive_dest'";
                        // Running out of free slots throws instead of returning a Result, and
                        // nothing gathered so far has been written to the database.
                        throw new RuntimeException(error);
                    }
                }
            }

            HashMap<String, String> destinationStates = new HashMap<>();

            try {
                // The returned map is keyed by parameter name, and those keys go straight into
                // updatedParameters.
                destinationStates = DatabaseUtils.getLogArchiveDestinationState(conn, destinationIds);
            } catch (SQLException e) {
                logException(e);
                return Result.databaseSqlError(RcvMessages.format("ERR_CONF_LOG_DEST_STATE_ERROR_MSG", destinationIds));
            }
            //if any log_archive_dest_state_n is not ENABLE, re-enable it
            for (String parameterName : destinationStates.keySet()) {
                // Any state other than ENABLE, compared ignoring case, is set back to "enable".
                if (!destinationStates.get(parameterName).equalsIgnoreCase("ENABLE")) {
                    logger.log(Level.FINE, "The following sql will be executed:");
                    String sql = String.format("alter system set parameter %s = '%s'", parameterName, "enable");
                    logger.log(Level.FINE, "\t" + sql + "\n");
                    updatedParameters.put(parameterName, "enable");
                }
            }
            // Missing names are added after the existing entries, so a current dg_config of [A]
            // with target [A, B] becomes [A, B]; this also changes currentLogArchiveConfig in
            // memory.
            List<String> missingDgConfig = getMissingDgConfig();
            if (!missingDgConfig.isEmpty()) {
                ArrayList<String> newDgConfig = new ArrayList<>();
                List<String> currentDgConfig = currentLogArchiveConfig.getDgConfig();
                newDgConfig.addAll(currentDgConfig);
                newDgConfig.addAll(missingDgConfig);
                currentLogArchiveConfig.setDgConfig(newDgConfig);
                updatedParameters.put("log_archive_config", currentLogArchiveConfig.toString());
                //update value of log_archive_config
                String sql = String.format("alter system set log_archive_config = '%s'", currentLogArchiveConfig.toString());
                logger.log(Level.FINE, "The following sql will be executed:");
                logger.log(Level.FINE, "\t" + sql);
            }

            // If no configuration needs updates, skip this section
            if (!updatedParameters.keySet().isEmpty()) {
                try {
                    // restartDatabase is set only after the update succeeds, so a failed write
                    // does not trigger the restart notice.
                    DatabaseUtils.updateParameter(conn, updatedParameters);
                } catch (SQLException e) {
                    logException(e);
                    return Result.databaseSqlError(RcvMessages.format("ERR_CONF_LOG_DEST_UPDATE_ERROR_MSG", destinationIds));
                }
                //a database restart is required when this workflow is complete
                restartDatabase = true;
            } else {
                // No mismatched destination, disabled state or missing dg_config name was found,
                // so nothing is written.
                return new Result(Status.SKIPPED);
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class ConfigureRedoTransportUser implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Configuring redo transport user");
            String currentRedoTransportUser = DatabaseUtils.getRedoTransportUser(conn);
            // The target transport user is the VPC user name from the protected database record
            // loaded in initState.
            String vpcUser = protectedDatabase.getVpcUserName();

            // A current value equal to the VPC user needs no change; any other real value is
            // treated as a conflict; only null or the literal text "null" leads to setting the VPC
            // user.
            if (currentRedoTransportUser != null && currentRedoTransportUser.equals(vpcUser)) {
                return new Result(Status.SKIPPED);
            } else if (currentRedoTransportUser != null && !currentRedoTransportUser.equals("null")
                    && !currentRedoTransportUser.equals(vpcUser)) {
                return Result.errConfRedoUserError(currentRedoTransportUser);
            } else if (currentRedoTransportUser != null && !currentRedoTransportUser.equals("null")) {
                return new Result(Status.SKIPPED);
            } else {
                //user is null
                HashMap<String, String> updatedParameters = new HashMap<>();
                // The parameter is written through updateParameter, the same way as in
                // ConfigureLogArchiveDestinations.
                updatedParameters.put("redo_transport_user", vpcUser);
                try {
                    DatabaseUtils.updateParameter(conn, updatedParameters);
                } catch (SQLException e) {
                    logException(e);
                    return Result.databaseSqlError(RcvMessages.format("ERR_CONF_REDO_USER_UPDATE_ERROR_MSG"));
                }
                logger.log(Level.FINE, "The following sql will be executed:");
                logger.log(Level.FINE, String.format("alter system set redo_transport_user='%s'", protectedDatabaseCache.getVpcUserName()));
                //a database restart is required when this workflow is complete
                restartDatabase = true;
            }
            return new Result(Status.SUCCESS);
        }
    }

    /**
     * Execute enable_realtime_redo command on remote nodes
     */
    private class EnableRealtimeRedoOnRemoteNodes implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Enabling real-time redo on remote nodes");
            FleetAgentContext fleetAgentContext = database.getFleetAgentContext();

            // With no remote nodes there is nothing to propagate, and the step is SKIPPED before
            // the connection is saved.
            if (sshConnections.isEmpty()) {
                return new Result(Status.SKIPPED);
            }

            String connectionName = fleetAgentContext.getConnectionName();
            //save connection for use by remote nodes
            NamedConnectionsManager.saveConnection(conn, ctx, connectionName);
            if (!localOnly ) {
                NamedConnectionsManager.propagateNamedConnectionToRemoteNodes(connectionName, sshConnections);

                // Remote nodes run the same sub-command with LOCAL, so the constructor there keeps
                // only the wallet, sqlnet, tnsnames, connection and parameter steps.
                RCVCommand rcvCommand = new RCVCommand(RCVCommand.SubCommand.ADD_REALTIME_REDO)
                        .addFlag(RCVOptions.Options.LOCAL);

                for (SshHelper sshConnection : sshConnections) {
                    String remoteHost = sshConnection.getHost();
                    SystemCommand.ExecutionResult remoteResult = sshConnection.executeRcvCommand(
                            connectionName,
                            rcvCommand,
                            fleetAgentContext.getScriptsDirectory() + File.separator + "enable_realtime_redo.sql",
                            DatabaseUtils.getInstanceNameForHost(conn, remoteHost));

                    String output = remoteResult.getOutput();
                    if (output != null) {
                        logger.log(Level.FINE, output);
                    }

                    // The first node with a non-zero return code ends the step with an error, and
                    // later nodes are not contacted.
                    if (remoteResult.getReturnCode() != 0) {
                        return Result.wfRemoteCommandError(RcvMessages.format("ERR_FAILED_ADD_REMOTE_ERROR_MSG", remoteHost));
                    }
                }
            }
            return new Result(Status.SUCCESS);
        }
    }

    private class UpdateRMANConfiguration implements Step {
        @Override
        public Result run() {
            // RMAN is reconfigured with wallet_location set to the cached wallet location, which
            // ConfigureWallet may have just changed; that workflow's result is returned as this
            // step's result.
            ConfigureRMANWorkflow wf = new ConfigureRMANWorkflow.Builder(
                    "wallet_location",
                    protectedDatabaseCache.getWalletLocation()
            ).build(conn);
            wf.setLogger(logger);
            return wf.runWithLock(false);
        }
    }
    /*
        Sends notification to control plane
     */
    private class NotifyControlPlane implements Step {
        @Override
        public Result run() {
            logger.log(Level.INFO, "Notifying control plane");
            // The control plane is updated only when the protected database is not yet marked as
            // shipping redo logs; otherwise the step is SKIPPED.
            if (!protectedDatabase.getIsRedoLogsShipped()) {
                String endpoint = getDatabase().getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
                UpdateProtectedDatabaseStep step = new UpdateProtectedDatabaseStep(endpoint,
                        getProtectedDatabaseOcid(), getWorkflowLogger()).realtimeRedo(true);
                return step.run();
            }
            return new Result(Status.SKIPPED);
        }
    }
    private class RestartDatabase implements Step {
        public Result run() {
            logger.log(Level.INFO, "Checking database");
            // The database is not restarted here; the step prints a notice when a parameter change
            // needs a restart and returns SUCCESS either way.
            if (restartDatabase) {
                logger.log(Level.INFO, "!! Action Required: Please restart the database to finish enabling real-time redo !!");
            }
            return new Result(Status.SUCCESS);
        }
    }

    /**
     * When given a list of destination names, find the respective log_archive_dest_id's
     * and map them to their current destination values
     */
    private HashMap<Integer, LogArchiveDestination> getLogArchiveDestinationsByDestinationName(List<String> destinationNames) throws SQLException {
        // The result set holds a DEST_ID row for each destination matching the given names; a null
        // result set gives an empty map.
        ResultSet rs = DatabaseUtils.getLogArchiveDestinations(conn, destinationNames);

        List<String> logArchiveDestinationParameters = new ArrayList<>();

        HashMap<Integer, LogArchiveDestination> destinations = new HashMap<>();
        if (rs != null) {
            try {
                while (rs.next()) {
                    int destId = rs.getInt("DEST_ID");
                    logArchiveDestinationParameters.add("log_archive_dest_" + destId);
                }
            } finally {
                // The result set is closed in finally before the parameter lookup, even if reading
                // a row fails.
                DBUtil.closeResultSet(rs);
            }

            // Parameter values are read by name, for example "log_archive_dest_2", and returned as
            // name to value.
            HashMap<String, String> logArchiveDestinationMap = DatabaseUtils.getParameters(conn, logArchiveDestinationParameters);

            for (String parameterName : logArchiveDestinationMap.keySet()) {
                String destinationValue = logArchiveDestinationMap.get(parameterName);
                // Names are trimmed before parsing, so "log_archive_dest_2" maps to key 2 holding
                // its parsed destination.
                parameterName = parameterName.trim();
                int i = parameterName.lastIndexOf("_");
                if (i != -1) {
                    int id = Integer.parseInt(parameterName.substring(i + 1));
                    // wrap destinationValue in an LogArchiveDestination object for comparison with target destinations
                    destinations.put(id, LogArchiveDestination.createInstance(destinationValue));
                }
            }
        }
        return destinations;
    }

    /**
     * Find the DG Configs missing from LOG_ARCHIVE_CONFIG
     * This returns the entries of targetLogArchiveConfig that are not in currentLogArchiveConfig
     * @return A list of strings containing the missing DG Configs
     */
    private List<String> getMissingDgConfig() {
        // Names are compared ignoring case, and the result keeps the order of the target
        // dg_config.
        List<String> missing = new ArrayList<>();
        for (String targetDest : targetLogArchiveConfig.getDgConfig()) {
            boolean found = false;
            for (String currentDest : currentLogArchiveConfig.getDgConfig()) {
                if (currentDest.equalsIgnoreCase(targetDest)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                missing.add(targetDest);
            }
        }
        return missing;
    }


    /**
     * Validate that all RCV DB Unique Names are present in LOG_ARCHIVE_CONFIG
     * @return Boolean matching result
     */
    private boolean isZRCVInLogArchiveConfig() {
        // Returns false at the first target name that is missing from the current config, and true
        // when the target list is empty.
        for (String targetDest : targetLogArchiveConfig.getDgConfig()) {
            boolean found = false;
            for (String currentDest : currentLogArchiveConfig.getDgConfig()) {
                if (currentDest.equalsIgnoreCase(targetDest)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}

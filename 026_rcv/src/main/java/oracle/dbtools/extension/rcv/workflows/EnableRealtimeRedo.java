/*
 * Enables real-time redo shipping for a protected database by running a fixed sequence of
 * configuration steps against the local database, its files and the recovery service. run() first
 * fills shared fields in initState, then, unless localOnly is set, runs prechecks. It then
 * configures the wallet, sqlnet and tnsnames files, the engine connection, log archive
 * destinations and the redo transport user. In a full run it repeats the subcommand with the LOCAL
 * flag on each remote node over SSH, updates RMAN configuration and notifies the control plane.
 * Steps that change restart-requiring parameters set restartDatabase, and handleFailure consults
 * commandEngineUpdated.
 */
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

public class EnableRealtimeRedo extends ProtectedDatabaseWorkflow<Void> {
	private Connection conn;
	private ScriptRunnerContext ctx;
	private WorkflowLogger logger;
	private ProtectedDatabase protectedDatabase;
	/**
	 * Set by configureLogArchiveDestinations when the Data Guard config changes and by
	 * configureRedoTransportUser when it sets the parameter; run reports it only in a full,
	 * non-local run.
	 */
	private boolean restartDatabase = false;
	private RecoveryClientManager recoveryClientManager;
	private String walletRoot;
	/**
	 * When true, prechecks and the remote, RMAN and control plane steps are skipped; remote nodes
	 * are invoked with this mode so they do not fan out again.
	 */
	private boolean localOnly;
	/**
	 * Replaced in initState by the SSH connections from the database metadata cache; an empty list
	 * means there are no remote nodes to configure.
	 */
	private List<SshHelper> sshConnections = new ArrayList<>();
	private String dbUniqueName;
	private Database database;
	private ProtectedDatabaseCache protectedDatabaseCache;

	/*
	 * Keep track of rollback state in case of failure
	 */
	private boolean commandEngineUpdated = false;

	/**
	 * Both constructors create the workflow eagerly, so isLocalOnly can set its field before build
	 * returns it.
	 */
	public static class Builder extends Workflow.Builder<EnableRealtimeRedo.Builder> {
		private EnableRealtimeRedo enableRealtimeRedo;

		public Builder(ParsedCommand command, Connection conn, ScriptRunnerContext context) {
			super(command, conn, context);
			this.enableRealtimeRedo = new EnableRealtimeRedo(conn, context);
		}

		public Builder(Connection conn, ScriptRunnerContext context) {
			super(conn, context);
			this.enableRealtimeRedo = new EnableRealtimeRedo(conn, context);
		}

		public EnableRealtimeRedo.Builder isLocalOnly() {
			enableRealtimeRedo.localOnly = true;
			return this;
		}

		@Override
		public EnableRealtimeRedo build() {
			ParsedCommand command = getParsedCommand();
			// With a parsed command, localOnly is taken from the LOCAL flag, replacing any value
			// set earlier through isLocalOnly.
			if (command != null) {
				enableRealtimeRedo.localOnly = command.isFlagSet(RCVOptions.Options.LOCAL);
			}
			return enableRealtimeRedo;
		}

		@Override
		public EnableRealtimeRedo.Builder self() {
			return this;
		}
	}

	/**
	 * Reachable only through Builder, which is how localOnly gets set.
	 */
	private EnableRealtimeRedo(Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.ADD_REALTIME_REDO, conn, ctx);
		this.conn = conn;
		this.ctx = ctx;
	}

	@Override
	public String getLockFileName() {
		// Every run of this subcommand for the same database unique name uses the same lock file
		// in that database's locks directory.
		return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(),
				RCVCommand.SubCommand.ADD_REALTIME_REDO + ".lock");
	}

	@Override
	public void initState() {
		logger = getLogger();
		database = getDatabase();
		dbUniqueName = getDbUniqueName();
		FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
		protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
		// The protected database is fetched once here; configureRedoTransportUser reads its VPC
		// user and notifyControlPlane reads its redo-shipped flag from this snapshot.
		recoveryClientManager = new RecoveryClientManager(protectedDatabaseCache.getEndpoint(), logger.getLogger());
		protectedDatabase = recoveryClientManager.getProtectedDatabase(database.getOcid());
		DatabaseMetadataCache dbMetadataCache = database.getDatabaseMetadataCache();
		walletRoot = dbMetadataCache.getWalletRoot();
		sshConnections = dbMetadataCache.getSshConnections(logger.getLogger());
	}

	@Override
	public Void run() {
		// Fetched before initState so the log file path is written first; initState then assigns
		// the same getter's result again.
		logger = getLogger();
		logger.log(Level.INFO, "Log file: " + logger.getLogFile());
		// Must run before any step, because every step reads fields this call fills.
		initState();
		if (!localOnly) {
			runChecks();
		}
		configureWallet();
		configureOraFiles();
		verifyConnection();
		configureLogArchiveDestinations();
		configureRedoTransportUser();
		if (!localOnly) {
			enableRealtimeRedoOnRemoteNodes();
			updateRMANConfiguration();
			notifyControlPlane();
			logger.log(Level.INFO, "Checking database");
			if (restartDatabase) {
				logger.log(Level.INFO,
						"!! Action Required: Please restart the database to finish enabling real-time redo !!");
			}
		}
		return null;
	}

	public void runChecks() {
		logger.log(Level.INFO, "Running prechecks");
		// A connection to a pluggable database in a multitenant database is rejected before any
		// check runs.
		if (DatabaseUtils.isMultitenant(conn) && DatabaseUtils.isPDB(conn)) {
			throw Result.pdCheckPdbError();
		}
		RunChecks runChecksWorkflow = new RunChecks.Builder(conn, ctx, Group.REALTIME_REDO_PRECHECKS).build();
		runChecksWorkflow.setLogger(logger);
		List<Check> checks = runChecksWorkflow.getChecks();
		Map<String, CheckResult> checkResultMap = runChecksWorkflow.runChecks(checks, true);
		// A single failing check in the REALTIME_REDO_PRECHECKS group aborts the workflow before
		// any configuration is changed.
		boolean ok = RunChecks.allChecksPassed(checkResultMap);
		if (!ok) {
			throw Result.chwChecksError();
		}
	}

	public void configureWallet() {
		logger.log(Level.INFO, "Configuring wallet");
		DatabaseMetadataCache dbMetadataCache = database.getDatabaseMetadataCache();
		String serverSeps = dbMetadataCache.getServerSeps();
		boolean isAsmWallet = dbMetadataCache.isWalletRootInASM();
		String currentWallet = protectedDatabaseCache.getWalletLocation();
		// Checked before Paths.get, so an unset wallet_root produces a precheck error instead of
		// failing while building the path.
		if (serverSeps == null) {
			throw Result.precheckError(
					"wallet_root is not set. Please set it before proceeding with realtime-redo setup.");
		}
		Path serverSepsPath = Paths.get(serverSeps);
		// When the cached wallet location already equals the server SEPS path, the whole step is
		// skipped, so a repeated run leaves the wallet untouched.
		if (!currentWallet.equals(serverSeps)) {
			if (!Files.exists(serverSepsPath)) {
				try {
					Files.createDirectories(serverSepsPath);
				} catch (IOException e) {
					logException(e);
					throw Result.directoryCreationError(
							RcvMessages.format("ERR_CREATE_WALLET_ERROR_MSG", serverSeps), e);
				}
			}
			Path certPath = ConfigurationManager.getCertificatePath(dbUniqueName);
			// A certificate is added to a newly created wallet only when the file exists at this
			// database's certificate path.
			if (Files.exists(certPath)) {
				OracleWallet wallet = WalletManager.createWallet(serverSeps);
				WalletManager.addCertificate(wallet, certPath);
			}
			// For an ASM wallet root the update is delegated to UpdateWalletStep; only the
			// filesystem branch moves the old wallet's contents and saves the new location in the
			// cache.
			if (isAsmWallet) {
				UpdateWalletStep updateWalletStep = new UpdateWalletStep(dbUniqueName, logger);
				updateWalletStep.updateASMWallet();
			} else {
				WalletManager.migrateWallet(currentWallet, serverSeps);
				// Later steps such as verifyConnection and updateRMANConfiguration read the wallet
				// location from this cache, so it must be saved before they run.
				protectedDatabaseCache.setWalletLocation(serverSeps);
				protectedDatabaseCache.save();
			}
		}
	}

	public void configureOraFiles() {
		logger.log(Level.INFO, "Configuring sqlnet and tnsnames");
		String ocid = protectedDatabaseCache.getOcid();
		String tnsAdmin = database.getFleetAgentContext().getTnsAdmin();
		// The bundle for this OCID is fetched from the cached endpoint and unpacked into the fleet
		// agent's TNS admin directory before UpdateConfigurationStep runs.
		ConfigurationManager.downloadAndUnzipConfigBundle(protectedDatabaseCache.getEndpoint(), ocid,
				tnsAdmin);
		UpdateConfigurationStep updateConfig = new UpdateConfigurationStep(dbUniqueName, getProtectedDatabaseOcid(),
				logger);
		updateConfig.run();
	}

	public void verifyConnection() {
		logger.log(Level.INFO, "Verifying connection to recovery service");
		String tnsAdmin = TnsnamesHelper.getDefaultTnsAdmin(dbUniqueName);
		// The returned connection is discarded; the call only checks that a connection can be
		// opened with the current TNS admin, wallet and credential alias.
		FleetEngine.getEngineConnection(
				tnsAdmin,
				protectedDatabaseCache.getWalletLocation(),
				protectedDatabaseCache.getCredentialAlias());
	}

	public void configureLogArchiveDestinations() {
		logger.log(Level.INFO, "Configuring log archive destinations");
		UpdateLogArchiveDestinationsStep step = new UpdateLogArchiveDestinationsStep(conn, logger);
		LogArchiveConfig currentLAC = step.getCurrentLogArchiveConfig();
		LogArchiveConfig newLAC = step.getUpdatedLogArchiveConfig();
		// Only the Data Guard part of the log archive config is compared; a change there requires
		// a restart, while the destinations are rewritten on every run.
		if (!newLAC.dgConfigEquals(currentLAC)) {
			step.updateLogArchiveConfig(newLAC);
			restartDatabase = true;
		}
		step.updateLogArchiveDestinations();
	}

	public void configureRedoTransportUser() {
		logger.log(Level.INFO, "Configuring redo transport user");
		String currentRedoTransportUser = DatabaseUtils.getRedoTransportUser(conn);
		String vpcUser = protectedDatabase.getVpcUserName();
		// An existing transport user that differs from the protected database's VPC user is an
		// error rather than being overwritten; a matching user leaves the parameter unchanged.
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
			logger.log(Level.FINE, String.format("alter system set redo_transport_user='%s'",
					protectedDatabaseCache.getVpcUserName()));
			restartDatabase = true;
		}
	}

	public void enableRealtimeRedoOnRemoteNodes() {
		logger.log(Level.INFO, "Enabling real-time redo on remote nodes");
		FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
		// A single-node database has no SSH connections, so nothing runs remotely.
		if (sshConnections.isEmpty()) {
			return;
		}
		String connectionName = fleetAgentContext.getConnectionName();

		if (!localOnly) {
			// The sysbackup named connection is created locally and copied to every remote node
			// before any remote command needs it.
			NamedConnectionsManager.createSysbackupNamedConnection(getDbUniqueName(), getQuietLogger());
			NamedConnectionsManager.propagateSysbackupNamedConnectionToRemoteNodes(getDbUniqueName(), sshConnections);

			// Remote nodes run the same subcommand with LOCAL, so they skip prechecks and do not
			// contact other nodes.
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
					String[] outputLines = output.split("\n");
					for (String line : outputLines) {
						// Scan the remote output for failures in addition to the return code
						if (line.toLowerCase().contains("failed")) {
							throw Result
									.wfRemoteCommandError("Failed to enable real-time redo on node " + remoteHost + ". See log for details.");
						}
					}
				}
				// A nonzero return code is checked only after the output scan, so a "failed" line
				// takes precedence over the return code message.
				if (remoteResult.getReturnCode() != 0) {
					throw Result.wfRemoteCommandError(
							RcvMessages.format("ERR_FAILED_ADD_REMOTE_ERROR_MSG", remoteHost));
				}
			}
		}
	}

	public void updateRMANConfiguration() {
		// Points the RMAN wallet_location setting at the cached wallet location, without first
		// fetching the latest configuration, and runs under ConfigureRMAN's own lock.
		ConfigureRMAN wf = new ConfigureRMAN.Builder(conn, ctx, "wallet_location",
				protectedDatabaseCache.getWalletLocation()).fetchLatestConfig(false).build();
		wf.setLogger(getQuietLogger());
		wf.runWithLock();
		commandEngineUpdated = true;
	}

	public void notifyControlPlane() {
		logger.log(Level.INFO, "Notifying control plane");
		// Skipped when the protected database snapshot from initState already reports redo logs as
		// shipped.
		if (!protectedDatabase.getIsRedoLogsShipped()) {
			final String endpoint = getDatabase().getFleetAgentContext().getProtectedDatabaseCache().getEndpoint();
			UpdateProtectedDatabaseStep step = new UpdateProtectedDatabaseStep(endpoint,
					getProtectedDatabaseOcid(), getLogger()).realtimeRedo(true);
			step.run();
		}
	}

	@Override
	public void handleFailure() {
		// When the RMAN update did not complete, it is run again with the cached wallet location.
		if (!commandEngineUpdated) {
			updateRMANConfiguration();
		}
	}
}

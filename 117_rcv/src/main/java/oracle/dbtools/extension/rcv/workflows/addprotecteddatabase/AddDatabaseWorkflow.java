/*
 * Onboards Oracle databases to the Recovery Service, either the one database behind the current
 * sysbackup connection or a set of databases read from a JSON config or discovered under an Oracle
 * home. run validates options, then picks a path: with a config file it creates sysbackup users
 * and onboards every entry; with auto-discovery it lists local databases and either only writes a
 * config JSON or asks for confirmation and onboards them; otherwise it onboards the single
 * database under a file lock. Each single onboarding builds an ordered list of steps and hands it
 * to the base workflow's run. dbConnections and remoteNodes accumulate across all databases
 * handled by one instance, so handleFailure can save every touched cache and authentication files
 * reach each host once.
 */
package oracle.dbtools.extension.rcv.workflows.addprotecteddatabase;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.Group;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.LogManager;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.AddSysbackupUserWorkflow;
import oracle.dbtools.extension.rcv.workflows.ConfigureAuthenticationWorkflow;
import oracle.dbtools.extension.rcv.workflows.EnableRealtimeRedoWorkflow;
import oracle.dbtools.extension.rcv.workflows.FileLocker;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.RunChecksWorkflow;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Step;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.extension.rcv.workflows.updateconfiguration.UpdateZRCVConfigurationWorkflow;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.utils.TNSHelper;

public class AddDatabaseWorkflow extends Workflow {
	private ParsedCommand command;
	/**
	 * Loaded when the workflow is constructed; handleFailure saves this instance rather than
	 * reloading it.
	 */
	private GlobalMetadata globalMetadata = GlobalMetadata.load();
	/**
	 * Connection of every database onboarding attempted by this instance, added before its steps
	 * run, so handleFailure can save each one's protected database cache.
	 */
	private List<Connection> dbConnections = new ArrayList<>();
	/**
	 * Hosts that already received authentication files during this run, shared across databases so
	 * a node serving several databases is copied to only once.
	 */
	private HashSet<String> remoteNodes = new HashSet<>();
	private boolean onboardMultipleDatabases;

	public AddDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.ADD_DATABASE, conn, ctx);
		this.command = command;
		// Any one of -auto_discover, -config or -generate_config_only switches to multi-database
		// mode; for example -config alone makes this true even though nothing is auto-discovered.
		this.onboardMultipleDatabases = (command.isFlagSet(RCVOptions.Options.AUTO_DISCOVER)
				|| command.getOptionValue(RCVOptions.Options.CONFIG) != null
				|| command.isFlagSet(RCVOptions.Options.GENERATE_CONFIG_ONLY));
	}

	@Override
	public Result run() {
		WorkflowLogger logger = getWorkflowLogger();

		// Option checks run before the connection check, so a missing subnets option or
		// conflicting flags are reported first.
		checkOptions();

		Connection conn = getConnection();

		// In single-database mode the current connection itself is onboarded, so it must carry
		// sysbackup privilege; multi-database mode opens its own connections instead.
		if (!onboardMultipleDatabases && !RCVCommandBase.isSysBackupConnection(conn)) {
			throw Result.invalidOptionException(
					"You must either login to a database as a user with sysbackup privilege, "
							+ "use the -auto_discover flag to automatically register all databases to the Recovery Service, "
							+ "or use -config option to provide a JSON file with a list of databases you want to register "
							+ "to the Recovery Service.");
		}

		if (onboardMultipleDatabases) {
			String configFile = (String) command.getOptionValue(RCVOptions.Options.CONFIG);
			if (configFile != null) {
				// Every sysbackup user is created before any database is onboarded; the first
				// failure returns at once, so no database in the file is onboarded.
				List<InputConfig> inputConfigs = InputConfig.load(configFile);
				for (InputConfig inputConfig : inputConfigs) {
					Result result = AddSysbackupUserWorkflow.createSysbackupUser(inputConfig, logger.getLogger());
					if (result.getStatus().equals(Status.FAILED)) {
						return result;
					}
				}
				return addMultipleDatabases(inputConfigs);
			} else {
				// An explicit -oracle_home wins; otherwise TNSHelper's Oracle home is used, and if
				// neither exists the command stops.
				String oracleHome = (String) command.getOptionValue(RCVOptions.Options.ORACLE_HOME);
				if (oracleHome == null) {
					oracleHome = TNSHelper.getOracleHome();
					if (oracleHome == null) {
						throw Result.missingOptionException("Please provide the path to an oracle home using -"
								+ RCVOptions.Options.ORACLE_HOME);
					}
				}
				List<DatabaseConfig> databaseConfigs = DatabaseConfig.getAll(oracleHome);
				if (databaseConfigs.isEmpty()) {
					return new Result(Status.SKIPPED, "Could not find any databases on the system.");
				}
				// A single database id cannot apply to several databases; with exactly one
				// discovered database the option is still accepted.
				if (databaseConfigs.size() > 1 && command.getOptionValue(RCVOptions.Options.DATABASE_ID) != null) {
					String error = String.format("-%s cannot be specified when onboarding "
							+ "multiple databases. Please remove this option and rerun the command.",
							RCVOptions.Options.DATABASE_ID);
					throw Result.invalidOptionException(error);
				}

				// Only writes the generated configs to the agent base directory, named with the
				// current process id (for example add_database.4321.json for pid 4321), and
				// returns without onboarding anything.
				if (command.isFlagSet(RCVOptions.Options.GENERATE_CONFIG_ONLY)) {
					CommandLineInput input = new CommandLineInput(command);
					List<InputConfig> inputConfigs = AutoDiscoverDatabasesUtils.generateInputConfigs(databaseConfigs,
							input);
					String jsonFile = String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(),
							"add_database." + ProcessHandle.current().pid() + ".json");
					InputConfig.write(inputConfigs, jsonFile);
					logger.log(Level.INFO, "Created config JSON " + jsonFile);
					logger.log(Level.INFO, "You can onboard the databases in the JSON to the Recovery Service by "
							+ "running 'rcv add database -config " + jsonFile + "'");
					return new Result(Status.SUCCESS);
				}

				logger.log(Level.INFO, "The following databases will be added:");
				for (DatabaseConfig db : databaseConfigs) {
					logger.log(Level.INFO, "\t" + db.getDbUniqueName());
					logger.log(Level.INFO, "\tOracle Home: " + db.getOracleHome());
					logger.log(Level.INFO, "\tOracle SID: " + db.getOracleSid());
					logger.log(Level.INFO, "");
				}
				// Onboarding discovered databases requires an explicit yes; any other answer
				// returns SKIPPED.
				boolean add = Utils.confirm(
						"Do you want to proceed with onboarding these databases to the Recovery Service? (yes/no)? ");
				if (add) {
					CommandLineInput input = new CommandLineInput(command);
					List<InputConfig> inputConfigs = AutoDiscoverDatabasesUtils.generateInputConfigs(databaseConfigs,
							input);
					// Sysbackup users are created from the discovered DatabaseConfig entries here,
					// while onboarding below uses the generated InputConfig list.
					for (DatabaseConfig dbConfig : databaseConfigs) {
						Result result = AddSysbackupUserWorkflow.createSysbackupUser(dbConfig, logger.getLogger());
						if (result.getStatus().equals(Status.FAILED)) {
							return result;
						}
					}
					return addMultipleDatabases(inputConfigs);
				} else {
					logger.log(Level.INFO, "User chose not to proceed. Exiting...");
					return new Result(Status.SKIPPED);
				}
			}
		} else {
			// Fetches the SSH connections with the workflow logger before the locked onboarding,
			// which later reads them through the overload without a logger.
			Database db = RCVCommandBase.getDatabase(conn);
			db.getDatabaseMetadataCache().getSshConnections(logger.getLogger());
			CommandLineInput input = new CommandLineInput(command);
			return addSingleDatabaseWithLock(input, conn, logger);
		}
	}

	/**
	 * Without -config, recovery service subnets must be given on the command line; with -config,
	 * neither -auto_discover nor -generate_config_only may be combined with it.
	 */
	private void checkOptions() {
		String config = (String) command.getOptionValue(RCVOptions.Options.CONFIG);
		if (config == null) {
			if (command.getOptionValue(RCVOptions.Options.RECOVERY_SERVICE_SUBNETS) == null) {
				throw Result.missingOptionException(RcvMessages.format("WF_MISSING_REQUIRED_OPTION",
						RCVOptions.Options.RECOVERY_SERVICE_SUBNETS.getName().toLowerCase()));
			}
		} else {
			if (command.isFlagSet(RCVOptions.Options.AUTO_DISCOVER)) {
				throw Result.invalidOptionException(
						RcvMessages.format("WF_INVALID_MUTUALLY_EXCLUSIVE3", RCVOptions.Options.CONFIG.getName().toLowerCase(),
								RCVOptions.Options.AUTO_DISCOVER.getName().toLowerCase()));
			}
			if (command.isFlagSet(RCVOptions.Options.GENERATE_CONFIG_ONLY)) {
				throw Result.invalidOptionException(RcvMessages.format("WF_INVALID_MUTUALLY_EXCLUSIVE3",
						RCVOptions.Options.CONFIG.getName().toLowerCase(),
						RCVOptions.Options.GENERATE_CONFIG_ONLY.getName().toLowerCase()));
			}
		}
	}

	/**
	 * The lock file lives in the database's own locks directory and is named after the
	 * ADD_DATABASE subcommand, so two processes cannot onboard the same database at once while
	 * different databases do not block each other.
	 */
	private Result addSingleDatabaseWithLock(UserDefinedInput input, Connection conn, WorkflowLogger logger) {
		String dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
		FileLocker fl = new FileLocker(String.join(File.separator, FleetAgentContext.get(dbUniqueName).getLocksDirectory(),
				RCVCommand.SubCommand.ADD_DATABASE + ".lock"), 0);
		// When the lock is held elsewhere, the callback logs the other process id and no result is
		// produced, which becomes a SKIPPED result below rather than a failure.
		Optional<Result> resultOptional = fl.execute(
				() -> addSingleDatabase(input, conn, logger),
				otherPid -> {
					String message = String.format(
							"Another process %d is already onboarding database %s. Exiting.",
							otherPid, dbUniqueName);
					logger.log(Level.INFO, message);
				});
		return resultOptional.orElseGet(() -> new Result(Status.SKIPPED,
				"There is another process onboarding this database."));
	}

	/**
	 * Runs inside the lock; the order matters because the logger is set for this database first, a
	 * cache pointing at a deleted protected database is cleared before the new endpoint and
	 * library are written into it, and the connection is recorded before any step can fail.
	 */
	private Result addSingleDatabase(UserDefinedInput input, Connection conn, WorkflowLogger logger) {
		Objects.requireNonNull(conn, "connection object must not be null.");
		setLogger(logger);
		validateCache(conn);
		saveEndpoint(input, conn);
		checkAndSaveSbtLibrary(input, conn);
		dbConnections.add(conn);
		Database db = RCVCommandBase.getDatabase(conn);
		List<SshHelper> sshConnections = db.getDatabaseMetadataCache().getSshConnections();
		// Copies authentication files only to hosts not yet in remoteNodes, so with two databases
		// on one node the copy happens once.
		for (SshHelper sshConnection : sshConnections) {
			String remoteNode = sshConnection.getHost();
			if (!remoteNodes.contains(remoteNode)) {
				ConfigureAuthenticationWorkflow.copyAuthenticationFilesToRemoteNode(sshConnection);
				remoteNodes.add(remoteNode);
			}
		}
		List<Step> steps = generateSteps(conn, input);
		setSteps(steps);
		return super.run(true);
	}

	/**
	 * Works in two passes: the first fills in the command-line password for databases that have a
	 * sysbackup connection but no OCID and no password in their config, and fetches their SSH
	 * connections; the second onboards each database with its own log file.
	 */
	private Result addMultipleDatabases(List<InputConfig> inputConfigs) {
		String commonLogFile = LogManager.getLogFile(String.valueOf(RCVCommand.SubCommand.ADD_DATABASE));
		WorkflowLogger commonLogger = LogManager.getLogger(commonLogFile);
		List<String> failedDatabases = new ArrayList<>();
		char[] vpcPassword = CommandLineInput.getPassword(command);
		for (InputConfig config : inputConfigs) {
			String connectionName = FleetAgentContext.getConnectionName(config.getDbUniqueName());
			Optional<Connection> sysbackupConnOptional = NamedConnectionsManager.getConnection(connectionName);
			// A database without an OCID is treated as not yet onboarded; a password already
			// present in the config is never overwritten.
			if (sysbackupConnOptional.isPresent()
					&& (RCVCommandBase.getDatabase(sysbackupConnOptional.get()).getOcid() == null)
					&& config.getPassword() == null) {
				config.setPassword(vpcPassword);
				Database db = RCVCommandBase.getDatabase(sysbackupConnOptional.get());
				db.getDatabaseMetadataCache().getSshConnections(commonLogger.getLogger());
			}
		}

		for (InputConfig config : inputConfigs) {
			String connectionName = FleetAgentContext.getConnectionName(config.getDbUniqueName());
			Optional<Connection> sysbackupConnOptional = NamedConnectionsManager.getConnection(connectionName);

			if (sysbackupConnOptional.isPresent()) {
				Connection sysbackupConn = sysbackupConnOptional.get();
				commonLogger.log(Level.INFO, "Onboarding database " + config.getDbUniqueName());
				// Without an SBT library the database is recorded as failed and the loop moves on,
				// so one bad entry does not stop the others.
				if (config.getSbtLibrary() == null) {
					commonLogger.log(Level.INFO, "Failed to onboard " + config.getDbUniqueName()
							+ ", failed to find libra.so, please provide it in the config JSON.");
					failedDatabases.add(config.getDbUniqueName());
					continue;
				}
				String logFile = LogManager.getLogFile(String.valueOf(RCVCommand.SubCommand.ADD_DATABASE),
						config.getDbUniqueName());
				WorkflowLogger dbWfLogger = LogManager.getLogger(logFile);
				commonLogger.log(Level.FINE, "Log file: " + logFile);
				Result addDbResult = addSingleDatabaseWithLock(config, sysbackupConn, dbWfLogger);
				// Only FAILED and TIMED_OUT count as failures; a SKIPPED result, such as from
				// another process holding the lock, is logged but does not fail the overall run.
				if (addDbResult.getStatus().equals(Status.FAILED) || addDbResult.getStatus().equals(Status.TIMED_OUT)) {
					failedDatabases.add(config.getDbUniqueName());
					if (addDbResult.getMessage() != null) {
						dbWfLogger.log(Level.INFO, addDbResult.getMessage());
					}
				} else if (addDbResult.getStatus().equals(Status.SKIPPED)) {
					commonLogger.log(Level.INFO, Status.SKIPPED.toString());
				}
				// Writes a line of 70 '=' characters to separate the output of consecutive
				// databases in the common log.
				commonLogger.log(Level.INFO, String.valueOf('=').repeat(70));
			} else {
				// A database whose named sysbackup connection cannot be obtained counts as failed.
				failedDatabases.add(config.getDbUniqueName());
				commonLogger.log(Level.FINE, "Failed to get a sysbackup connection for " + config.getDbUniqueName());
			}
		}

		// Any failed database makes the whole result FAILED; for example, with three entries where
		// one lacks a connection, the result is FAILED even if the other two succeed, and the
		// names appear only in the common log at FINE level.
		if (!failedDatabases.isEmpty()) {
			commonLogger.log(Level.FINE, "Failed to onboard the following databases to Recovery Service: "
					+ String.join(", ", failedDatabases));
			return new Result(Status.FAILED, "Failed to onboard some databases to Recovery Service. See "
					+ commonLogger.getLogFile() + " for details.");
		}
		return new Result(Status.SUCCESS);
	}

	/**
	 * Only databases with an OCID are checked; an endpoint given with -endpoint overrides the
	 * cached one, and a protected database in Deleted or Deleting state has its cache cleared so
	 * onboarding starts afresh.
	 */
	private void validateCache(Connection conn) {
		Objects.requireNonNull(conn);
		Database db = RCVCommandBase.getDatabase(conn);
		ProtectedDatabaseCache cache = db.getFleetAgentContext().getProtectedDatabaseCache();
		if (db.getOcid() != null) {
			String endpoint = (String) command.getOptionValue(RCVOptions.Options.ENDPOINT);
			if (endpoint == null) {
				endpoint = cache.getEndpoint();
			}
			RecoveryClientManager recoveryClientManager = new RecoveryClientManager(endpoint, getWorkflowLogger().getLogger());
			ProtectedDatabase protectedDatabase = recoveryClientManager.getProtectedDatabase(db.getOcid());
			com.oracle.bmc.recovery.model.LifecycleState lifecycleState = protectedDatabase.getLifecycleState();
			if (lifecycleState.equals(LifecycleState.Deleted) ||
					lifecycleState.equals(LifecycleState.Deleting)) {
				cache.clearCache();
			}
		}
	}

	/**
	 * Overwrites the cached endpoint only when the input supplies one; otherwise any earlier
	 * endpoint stays in the cache.
	 */
	private void saveEndpoint(UserDefinedInput input, Connection conn) {
		if (input.getEndpoint() != null) {
			Database db = RCVCommandBase.getDatabase(conn);
			ProtectedDatabaseCache cache = db.getFleetAgentContext().getProtectedDatabaseCache();
			cache.setEndpoint(input.getEndpoint());
		}
	}

	/**
	 * Prechecks, metadata directory creation and onboarding always run; with -validate the list
	 * stops there, otherwise configuration update, registration, RMAN configuration, control file
	 * backup, metadata save and task scheduling follow in that order, plus realtime redo when
	 * requested.
	 */
	private List<Step> generateSteps(Connection conn, UserDefinedInput userDefinedInput) {
		WorkflowLogger logger = getWorkflowLogger();
		Database database = RCVCommandBase.getDatabase(conn);

		List<Step> steps = new ArrayList<>();
		steps.add(new RunChecksStep(conn, logger, getContext()));
		steps.add(new CreateMetadataDirectoryStep(database.getDbUniqueName(), logger));
		steps.add(new OnboardDatabaseStep(conn, userDefinedInput, logger));
		if (!command.isFlagSet(RCVOptions.Options.VALIDATE)) {
			Workflow updateConfigWf = new UpdateZRCVConfigurationWorkflow(conn, getContext());
			updateConfigWf.setLogger(logger);
			// The nested configuration workflow shares this database's logger and is run through
			// its own lock.
			steps.add(() -> {
				logger.log(Level.INFO, "Updating client configuration");
				return updateConfigWf.runWithLock(false);
			});
			steps.add(new RegisterDatabaseStep(database, logger));
			steps.add(new ConfigureRMANStep(conn, logger));
			steps.add(new BackupControlFileStep(database, logger));
			steps.add(new SaveMetadata(conn, logger));
			steps.add(new ScheduleTasksStep(conn, logger, getContext()));
			if (command.isFlagSet(RCVOptions.Options.REALTIME_REDO)) {
				EnableRealtimeRedoWorkflow enableRealtimeRedoWf = new EnableRealtimeRedoWorkflow(false, conn, getContext());
				enableRealtimeRedoWf.setLogger(logger);
				steps.add(() -> enableRealtimeRedoWf.runWithLock(false));
			}
		}
		return steps;
	}

	/**
	 * Creates the per-database metadata directory; returns SUCCESS when createDatabaseDirectory
	 * reports a change and SKIPPED when it reports none, while an IOException aborts the step with
	 * a metadata initialization error.
	 */
	public static class CreateMetadataDirectoryStep implements Step {
		private String dbUniqueName;
		private WorkflowLogger logger;

		public CreateMetadataDirectoryStep(String dbUniqueName, WorkflowLogger logger) {
			this.dbUniqueName = dbUniqueName;
			this.logger = logger;
		}

		@Override
		public Result run() {
			logger.log(Level.INFO, "Initializing metadata directory");
			boolean updated = false;
			try {
				updated = FleetAgentContext.createDatabaseDirectory(dbUniqueName);
			} catch (IOException e) {
				throw Result.apdMetadataInit3Exception("Failed to create metadata directory: " + e.getMessage());
			}
			return updated ? new Result(Status.SUCCESS) : new Result(Status.SKIPPED);
		}
	}

	/**
	 * Runs the onboarding precheck group only for databases without an OCID; one that already has
	 * an OCID skips the checks, and any failing check returns the checks error.
	 */
	public static class RunChecksStep implements Step {
		private WorkflowLogger logger;
		private Connection conn;
		private ScriptRunnerContext ctx;

		public RunChecksStep(Connection conn, WorkflowLogger logger, ScriptRunnerContext ctx) {
			this.logger = logger;
			this.conn = conn;
			this.ctx = ctx;
		}

		@Override
		public Result run() {
			logger.log(Level.INFO, "Running prechecks");
			Database database = RCVCommandBase.getDatabase(conn);
			if (database.getOcid() == null) {
				RunChecksWorkflow runChecksWorkflow = new RunChecksWorkflow(Group.ONBOARDING_PRECHECKS, conn, ctx);
				runChecksWorkflow.setLogger(logger);

				List<Check> checks = runChecksWorkflow.getChecks();
				boolean ok = runChecksWorkflow.runChecks(checks);

				if (ok) {
					return new Result(Status.SUCCESS);
				} else {
					return Result.chwChecksError();
				}
			}
			return new Result(Status.SKIPPED, "Prechecks - Skipped. Database is already onboarded");
		}
	}

	/**
	 * Saves the protected database cache and then the global metadata, each failure returning its
	 * own error naming which save failed; when the database has no SSH connections the result is
	 * SKIPPED even though both local saves succeeded.
	 */
	public static class SaveMetadata implements Step {
		private Connection conn;
		private WorkflowLogger logger;

		public SaveMetadata(Connection conn, WorkflowLogger logger) {
			this.conn = conn;
			this.logger = logger;
		}

		@Override
		public Result run() {
			logger.log(Level.INFO, "Saving metadata");
			Database database = RCVCommandBase.getDatabase(conn);
			List<SshHelper> sshConnections = database.getDatabaseMetadataCache().getSshConnections(logger.getLogger());
			ProtectedDatabaseCache protectedDatabaseCache =
					database.getFleetAgentContext().getProtectedDatabaseCache();
			try {
				protectedDatabaseCache.save();
			} catch (Exception e) {
				Workflow.logException(e, logger.getLogger());
				return Result.apdSaveMetadataError("protected database");
			}
			try {
				GlobalMetadata.load().save();
			} catch (Exception e) {
				Workflow.logException(e, logger.getLogger());
				return Result.apdSaveMetadataError("global");
			}
			if (sshConnections.isEmpty()) {
				return new Result(Status.SKIPPED);
			}

			// Copy the metadata files to every remote node
			List<String> files = new ArrayList<>();
			// The metadata file, wallet location and, when set, global metadata directory are
			// copied to the same path on every remote node.
			files.add(protectedDatabaseCache.getMetadataFile());
			files.add(protectedDatabaseCache.getWalletLocation());
			String globalMetadataDirectory = RCVCommandBase.getGlobalMetadataDirectory();
			if (globalMetadataDirectory != null) {
				files.add(RCVCommandBase.getGlobalMetadataDirectory());
			}

			for (SshHelper sshConnection : sshConnections) {
				for (String f : files) {
					sshConnection.copy(f, f);
				}
			}
			return new Result(Status.SUCCESS);
		}
	}

	/**
	 * Saves the cache of every recorded connection and then the global metadata, logging each
	 * failure instead of throwing so one failed save does not prevent the rest.
	 */
	@Override
	public void handleFailure() {
		if (dbConnections != null && !dbConnections.isEmpty()) {
			for (Connection conn : dbConnections) {
				Database database = RCVCommandBase.getDatabase(conn);
				ProtectedDatabaseCache protectedDatabaseCache = database.getFleetAgentContext()
						.getProtectedDatabaseCache();
				if (protectedDatabaseCache != null) {
					try {
						protectedDatabaseCache.save();
					} catch (Exception e) {
						getWorkflowLogger().log(Level.SEVERE, "Failed to save database metadata: " + e.getMessage());
					}
				}
			}
		}
		if (globalMetadata != null) {
			try {
				globalMetadata.save();
			} catch (Exception e) {
				getWorkflowLogger().log(Level.SEVERE, "Failed to save global metadata: " + e.getMessage());
			}
		}
	}

	/**
	 * Uses the input's SBT library when given, otherwise the default under the database's Oracle
	 * home; if neither exists onboarding stops with a missing option error, and the chosen path is
	 * stored as the libra location in the cache.
	 */
	private void checkAndSaveSbtLibrary(UserDefinedInput input, Connection conn) {
		Objects.requireNonNull(conn);
		String sbtLibrary = input.getSbtLibrary();
		Database database = RCVCommandBase.getDatabase(conn);
		if (sbtLibrary == null) {
			Optional<String> defaultSbtLibrary = getDefaultSbtLibrary(database.getDbUniqueName());
			if (defaultSbtLibrary.isEmpty()) {
				throw Result.missingOptionException("Please provide " + RCVOptions.Options.SBT_LIBRARY);
			}
			sbtLibrary = defaultSbtLibrary.get();
		}
		database.getFleetAgentContext().getProtectedDatabaseCache().setLibraLocation(sbtLibrary);
	}

	/**
	 * Builds the path Oracle home, then lib, then libra.so; for an Oracle home of /u01/db this is
	 * /u01/db/lib/libra.so, returned only if that file exists.
	 */
	public static Optional<String> getDefaultSbtLibrary(String dbUniqueName) {
		String defaultSbtLibrary = String.join(File.separator, DatabaseConfig.getOracleHome(dbUniqueName), "lib",
				"libra.so");
		if (Files.exists(Paths.get(defaultSbtLibrary))) {
			return Optional.of(defaultSbtLibrary);
		}
		return Optional.empty();
	}
}

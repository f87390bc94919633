package oracle.dbtools.extension.rcv.commands;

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
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.Level;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.rcv.exceptions.ErrorCode;
import oracle.dbtools.extension.rcv.exceptions.FleetAgentException;
import oracle.dbtools.extension.rcv.logging.LogManager;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * Base command listener for all RCV commands.
 * Provides common functionality for command handling, workflow building, and logging.
 */
public class RCVCommandBase extends ParsedCommandListener implements SQLCLService {
	private static WorkflowLogger logger;
	public static int AGENT_VERSION = 1;
	private static ConcurrentHashMap<String, ProtectedDatabaseCache> protectedDatabaseCacheMap = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<String, String> OcidToDbUniqueName = new ConcurrentHashMap<>();
	private static ConcurrentHashMap<Connection, Database> databaseMap = new ConcurrentHashMap<>();
	private static GlobalMetadata globalMetadata;
	// Cache DbUniquename while we have it
	private static Map<Connection, String> dbUniqueNameMap = new HashMap<>();
	private static String ORACLE_HOME;
	private static String ORACLE_BASE;
	private static final String LOG_NAME = "rcv.log";

	/**
	 * Static initializer to ensure tracked database connections are closed when the JVM exits.
	 */
	static {
		// Connections that are still tracked are closed when the JVM shuts down. A failure on one
		// connection is logged and does not stop the others.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			// Close all active database connections
			for (Connection conn : databaseMap.keySet()) {
				try {
					if (!conn.isClosed()) {
						conn.close();
					}
				} catch (SQLException e) {
					getLogger().log(Level.WARNING, "Failed to close connection: " + e.getMessage());
				}
			}
		}));
	}

	/**
	 * Get the ORACLE_HOME, caching value on first lookup.
	 *
	 * @return the Oracle Home configured on the machine
	 */
	public static String getOracleHome() {
		// A missing home is not cached, so each call looks it up again until one is found.
		if (ORACLE_HOME == null) {
			var oh = Utils.getAnyOracleHome();
			oh.ifPresent(s -> ORACLE_HOME = s);
		}
		return ORACLE_HOME;
	}

	/**
	 * Get the ORACLE_BASE, caching value on first lookup.
	 *
	 * @return the Oracle Base configured on the machine
	 */
	public static String getOracleBase() {
		// A missing base is not cached, so each call looks it up again until one is found.
		if (ORACLE_BASE == null) {
			var orabase = Utils.getOracleBase();
			orabase.ifPresent(s -> ORACLE_BASE = s);
		}
		return ORACLE_BASE;
	}

	/**
	 * Returns the DB_UNIQUE_NAME of a connection.
	 * 
	 * @param	conn	the connection
	 * @return	the DB_UNIQUE_NAME as reported in the database
	 */
	public static String getDbUniqueName(Connection conn) {
		// dbUniqueNameMap is a plain HashMap with no locking, unlike the concurrent maps above. A
		// missing entry costs one database query, and the result is kept until the connection is
		// removed.
		if (!dbUniqueNameMap.containsKey(conn)) {
			String dbUniqueName = DatabaseUtils.getDbUniqueName(conn);
			dbUniqueNameMap.put(conn, dbUniqueName);
		}
		return dbUniqueNameMap.get(conn);
	}

	/**
	 * Returns the path of the agent.
	 * 
	 * @return the agent directory path
	 * 
	 */
	public static String getAgentBaseDirectory() {
		String base = getOracleBase();
		if (base == null) {
			// Every agent path is built from ORACLE_BASE. The exception thrown when it is missing
			// carries the NO_ORACLE_HOME code.
			throw new FleetAgentException(ErrorCode.NO_ORACLE_HOME, RcvMessages.format("NO_ORACLE_HOME", RCVGrammar.Base.RCV));
		}
		return String.join(File.separator, base, "rcv");
	}

	/**
	 * Returns the path of the global metadata.
	 * 
	 * @return the global metadata directory path
	 */
	public static String getGlobalMetadataDirectory() {
		String agentBaseDirectory = getAgentBaseDirectory();
		return String.join(File.separator, agentBaseDirectory, "metadata");
	}

	/**
	 * Returns the path of the databases directory.
	 * 
	 * @return the databases directory path
	 */
	public static String getDatabasesDirectory() {
		String agentBaseDirectory = getAgentBaseDirectory();
		return String.join(File.separator, agentBaseDirectory, "dbs");
	}

	/**
	 * Returns the path of the database metadata.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the database metadata directory path
	 * 
	 */
	public static String getProtectedDatabaseMetadataDirectory(String dbUniqueName) {
		String databasesDirectory = getDatabasesDirectory();
		return String.join(File.separator, databasesDirectory, dbUniqueName);
	}

	/**
	 * Returns the path of the database network configuration.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the network directory path
	 * 
	 */
	public static String getNetworkDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        return String.join(File.separator, metadataDirectory, "network");
    }

	/**
	 * Returns the path of the database wallet.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the wallet directory path
	 * 
	 */
    public static String getWalletDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        return String.join(File.separator, metadataDirectory, "wallet");
    }

	/**
	 * Returns the path of the database scripts directory for the database.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the scripts directory path. Each database has a unique scripts directory.
	 * 
	 */
    public static String getScriptsDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        return String.join(File.separator, metadataDirectory, "scripts");
    }

	/**
	 * Returns the path of the database log directory.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the database log directory path. Each database has a unique log directory.
	 * 
	 */
    public static String getLogDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        return String.join(File.separator, metadataDirectory, "log");
    }

	/**
	 * Returns the path of the lock directory.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the database lock directory path. Each database has a unique lock directory.
	 * 
	 */
    public static String getLocksDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        return String.join(File.separator, metadataDirectory, "lock");
    }    

	/**
	 * Returns the path of the database metadata file.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the database metadata file path. Each database has a unique metadata file.
	 * 
	 */
    public static String getMetadataPath(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
		return String.join(File.separator, metadataDirectory, dbUniqueName + ".json");
    }

	/**
	 * Ensure all required agent directories exist.
	 * 
	 * @throws IOException if directories cannot be created
	 */
	public static void createAgentDirectory(String dbUniqueName) throws IOException {
		// The base directory is listed first, and each per-database directory is created with its
		// parents. The lock directory and the metadata file are not created here.
		List<String> directories = new ArrayList<>();
		directories.add(getAgentBaseDirectory());
		directories.add(getNetworkDirectory(dbUniqueName));
		directories.add(getWalletDirectory(dbUniqueName));
		directories.add(getLogDirectory(dbUniqueName));
		directories.add(getScriptsDirectory(dbUniqueName));
		for (String directory : directories) {
			// createDirectories does nothing if the directory already exists, so the exists check
			// only skips that call.
			if (!Files.exists(Paths.get(directory))) {
				Files.createDirectories(Paths.get(directory));
			}
		}
	}

	/**
	 * Check if the connection is a SYSBACKUP or SYS connection.
	 * 
	 * @param	conn	the connection
	 * @return	true if SYSBACKUP or SYS connection, false otherwise
	 */
	public static boolean isSysBackupConnection(Connection conn) {
		if (conn == null) return false;
		String user = DatabaseUtils.getUser(conn);
		if (user != null && (user.equalsIgnoreCase("sysbackup") || user.equalsIgnoreCase("sys"))) {
			return true;
		}
		return false;
	}

	/**
	 * Obtain the protected database metadata cache for the specified database.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME
	 * 
	 * @return the database metadata cache
	 * 
	 */
	public static ProtectedDatabaseCache getProtectedDatabaseCache(String dbUniqueName) {
        // Several threads may ask for the same database at once; computeIfAbsent builds only one
        // cache per DB_UNIQUE_NAME, so they all share the same object and refresh it together.
        ProtectedDatabaseCache cache = protectedDatabaseCacheMap.computeIfAbsent(dbUniqueName, ProtectedDatabaseCache::load);
        String metadataFile = cache.getMetadataFile();
        if (Files.exists(Paths.get(metadataFile))) {
            File f = new File(metadataFile);
            // The cache is rebuilt whenever the file's modification time differs from the one
            // stored in the cache, so changes written by another process become visible. If the
            // metadata file does not exist, the cache is returned without a refresh.
            if (f.lastModified() != cache.getLastModified()) {
				getLogger().log(Level.FINE, "rereading " + metadataFile);
                cache.refresh();
            }
        }
        return cache;
    }

	/**
	 * Obtain the DB_UNIQUE_NAME from the OCID of the database.
	 * 
	 * @param	protectedDatabaseId	the OCID of the database
	 * 
	 * @return the DB_UNIQUE_NAME of the database
	 * 
	 */
	public static Optional<String> getDbUniqueNameFromOcid(String protectedDatabaseId) {
		// The lookup runs inside computeIfAbsent, so whatever the lambda returns is stored. A null
		// result, such as a failed remote lookup, stores nothing, and the next call for the same
		// OCID tries all three sources again.
		String dbUniqueName = OcidToDbUniqueName.computeIfAbsent(protectedDatabaseId, id -> {
			// Check if the database is already in the cache
			for (String k : protectedDatabaseCacheMap.keySet()) {
				var cache = protectedDatabaseCacheMap.get(k);
				if (cache.getOcid() != null &&
					cache.getOcid().equals(id)) {
					return k;
				}
			}
			// Search local storage to see if we have a file that matches
			String dbsDirectory = getDatabasesDirectory();
			if (dbsDirectory != null) {
				File directory = new File(dbsDirectory);
				// listFiles returns null when the dbs directory is missing or cannot be read, so
				// the loop is skipped and the search goes on to the remote service.
				File[] subdirectories = directory.listFiles(File::isDirectory);
				if (subdirectories != null) {
					for (File subdirectory : subdirectories) {
						String dbName = subdirectory.getName();
						String metadataFile = getMetadataPath(dbName);
						if (metadataFile != null && Files.exists(Paths.get(metadataFile))) {
							var cache = FleetAgentContext.get(dbName).getProtectedDatabaseCache();
							if (cache.getOcid() != null &&
								cache.getOcid().equals(protectedDatabaseId)) {
								return dbName;
							}
						}
					}
				}
			}
			// Now search the rest of RCV
			RecoveryClientManager recoveryClientManager = new RecoveryClientManager(getLogger().getLogger());
			try {
				ProtectedDatabase db = recoveryClientManager.getProtectedDatabase(protectedDatabaseId);
				var cache = getProtectedDatabaseCache(db.getDbUniqueName());
				// The VPC user name is stored while the remote record is at hand, so later lookups
				// do not have to fetch it again.
				cache.setVpcUserName(db.getVpcUserName());
				return db.getDbUniqueName();
			} catch (Exception e) {
				getLogger().log(Level.WARNING, "Failed to look up protected database " + protectedDatabaseId + ": " + e.getMessage());
				return null;
			}
		});
		if (dbUniqueName == null) {
			return Optional.empty();
		}
		return Optional.of(dbUniqueName);
	}

	/**
	 * Obtain the Database object associated to the connection.
	 * Creates a new Database object if one does not exist.
	 * 
	 * @param	conn	a connection to the database
	 * 
	 * @return the database object associated with the connection
	 * 
	 */
	public static Database getDatabase(Connection conn) {
		return databaseMap.computeIfAbsent(conn, Database::new);
	}

	/**
	 * Returns the connection for the specified database, using the named connection in SQLcl.
	 * 
	 * @param	dbUniqueName	the DB_UNIQUE_NAME of the database
	 * 
	 * @return a non-obsolete connection to the database. If no connection exists, then an Optional.empty() is returned.
	 * 
	 */
	public static Optional<Connection> getConnection(String dbUniqueName) {
		// At most one cached connection per DB_UNIQUE_NAME is checked. A dead one is dropped from
		// both maps, and the loop stops so that a fresh named connection is looked up below.
		for (Connection conn: databaseMap.keySet()) {
			if (!databaseMap.get(conn).getDbUniqueName().equals(dbUniqueName)) {
				continue;
			}
			if (isConnectionActive(conn)) {
				return Optional.of(conn);
			}
			// Not active, attempt reactivation
			if (reactivateConnection(conn)) {
				return Optional.of(conn);
			}
			// Not reactivatable, clean up
			databaseMap.remove(conn);
			dbUniqueNameMap.remove(conn);
			break;
		}

		// Fetch the connection using the connection name in the context, it may not be obsolete
		String connectionName = FleetAgentContext.get(dbUniqueName).getConnectionName();
		Optional<Connection> connOptional = NamedConnectionsManager.getConnection(connectionName);
		if (connOptional.isPresent()) {
			Connection conn = connOptional.get();
			// getDatabase has already put the connection into databaseMap through computeIfAbsent,
			// so this put only writes the same Database again.
			databaseMap.put(conn, getDatabase(conn));
		}
		return connOptional;
	}

	/**
	 * Check if the connection is still valid.
	 * @param conn the connection to check
	 * @return true if connection is valid, false otherwise
	 */
	private static boolean isConnectionActive(Connection conn) {
		try {
			// isValid waits at most 5 seconds, so a dead network link cannot block the command for
			// long.
			return conn != null && !conn.isClosed() && conn.isValid(5);
		} catch (SQLException e) {
			getLogger().log(Level.WARNING, "Failed to check connection validity: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Reactivate a connection if it's not closed.
	 * @param conn the connection to reactivate
	 * @return true if reactivation was successful, false otherwise
	 */
	private static boolean reactivateConnection(Connection conn) {
		try {
			if (conn.isClosed()) {
				return false;
			}
			// A rollback throws an SQLException on a connection that cannot be used; that is
			// counted as a failed reactivation.
			conn.rollback();
			return true;
		} catch (SQLException e) {
			getLogger().log(Level.WARNING, "Failed to reactivate connection: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the global metadata object
	 * 
	 * @return	the global metadata object
	 */
	public static GlobalMetadata getGlobalMetadata() {
		if (globalMetadata == null) {
			globalMetadata = GlobalMetadata.load();
		}
		return globalMetadata;
	}

	/**
	 * Removes the metadata for a protected database.
	 * 
	 * @param	conn	an active connection
	 */
	public static synchronized void removeProtectedDatabaseMetadata(Connection conn) {
		String dbUniqueName = getDbUniqueName(conn);
		if (dbUniqueName == null) {
			return;
		}
		ProtectedDatabaseCache protectedDatabaseCache = protectedDatabaseCacheMap.remove(dbUniqueName);
		// The removed cache is cleared so that its contents are reset. The method is synchronized
		// so that two removals for the same database do not run at once.
		if (protectedDatabaseCache != null) {
			protectedDatabaseCache.clearCache();
		}
	}

	/**
	 * Returns the RCVCommandBase class as the command listener
	 * @see SQLCLService
	 * 
	 * @return	the RCVCommandBase class
	 */
	@Override
	public Class<? extends CommandListener> getCommandListener() {
		return this.getClass();
	}

	/**
	 * Returns the description of the extension.
	 * 
	 * @see oracle.dbtools.extension.SQLCLService
	 * 
	 * @return	the description of the extension
	 */
	@Override
	public String getExtensionDescription() {
		return RcvMessages.getString("RCV_CMD_DESC");
	}

	/**
	 * Returns the name of the extension.
	 * 
	 * @see oracle.dbtools.extension.SQLCLService
	 * 
	 * @return	the name of the extension
	 */
	@Override
	public String getExtensionName() {
		return RcvMessages.getString("RCV_CMD_NAME");
	}

	/**
	 * Returns the version of the extension.
	 * 
	 * @see oracle.dbtools.extension.SQLCLService
	 * 
	 * @return	the extension version
	 */
	@Override
	public String getExtensionVersion() {
		return RcvMessages.getString("SQLclVersion.VERSION");
	}

	/**
	 * Initializes the shared logger.
	 * Prefers $ORACLE_BASE/rcv/log as the log directory but falls back to ~/.rcv/logs when necessary,
	 * and to a console logger when neither directory can be created.
	 */
	private static synchronized void setLogger() {
		// The null check is repeated under the lock, so two threads calling getLogger at the same
		// time still create only one logger.
		if (logger != null) {
			return;
		}
		// A blank cached ORACLE_BASE counts as absent, so the home-directory fallback is tried
		// instead of a relative "rcv/log" path.
		Supplier<Path> oracleBasePathSupplier = () -> Utils.getOracleBaseFromCache()
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.map(base -> Paths.get(base, "rcv", "log"))
				.orElse(null);
		Supplier<Path> fallbackPathSupplier = () -> Paths.get(System.getProperty("user.home"), ".rcv", "logs");
		Path chosenLogDir = selectLoggerDirectory(oracleBasePathSupplier, fallbackPathSupplier);
		// Both directories failed, so console output is the only place left for logging.
		if (chosenLogDir == null) {
			logger = LogManager.getConsoleLogger();
			logger.log(Level.WARNING, "Failed to initialize file logger; falling back to console");
			return;
		}
		logger = LogManager.getLogger(chosenLogDir.resolve("agent.log").toString());
	}

	/**
	 * Tries the preferred directory supplier first and falls back to the secondary supplier when necessary.
	 */
	private static Path selectLoggerDirectory(Supplier<Path> preferredDirectorySupplier,
			Supplier<Path> fallbackDirectorySupplier) {
		Path preferred = preferredDirectorySupplier.get();
		if (preferred != null && ensureDirectory(preferred)) {
			return preferred;
		}
		Path fallback = fallbackDirectorySupplier.get();
		if (fallback != null && ensureDirectory(fallback)) {
			return fallback;
		}
		return null;
	}

	/**
	 * Creates the directory if it does not exist, logging a warning when creation fails.
	 */
	private static boolean ensureDirectory(Path directory) {
		try {
			Files.createDirectories(directory);
			return true;
		} catch (IOException e) {
			// The console logger is used here because the shared logger is not yet set up.
			LogManager.getConsoleLogger().log(Level.WARNING,
					"Failed to create log directory '" + directory + "': " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the shared logger, initializing it on first use.
	 *
	 * @return	the shared logger
	 */
	public static WorkflowLogger getLogger() {
		if (logger == null) {
			setLogger();
		}
		return logger;
	}

	/**
	 * Handles the command passed by SQLcl.
	 * After validating the command and acquiring required connection, the command is passed on to
	 * the appropriate workflow for processing.
	 *
	 * @param conn	a connection object
	 * @param ctx	the ScriptRunnerContext object
	 * @param cmd	the ISQLCommand object
	 * @param parsedCommand	the ParsedCommand object
	 *
	 * @return	always true, the command is considered handled
	 */
	@Override
	protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		// Retrieve the command handler to use for this command
		RCVCommandHandler rcvCommandHandler = RCVCommandHandler.getHandler(parsedCommand);
		if (rcvCommandHandler == null) {
			ctx.writeln("Invalid command: " + cmd.getSql());
			return true;
		}

		// These checks run in order and each writes its own message. The SYS or SYSBACKUP user
		// check comes after the instance check, and the PDB check comes last.
		if (rcvCommandHandler.requiresConnection()) {
			// Catch unacceptable connections
			if (conn == null) {
				ctx.writeln(RcvMessages.format("NULL_CONNECTION"));
				return true;
			}
			// Reject an instance that is only in the "started" state
			String instanceStatus = DatabaseUtils.getDbInstanceStatus(conn);
			// An instance that is only "started" has not mounted the database yet.
			if ("started".equals(instanceStatus)) {
				ctx.writeln(RcvMessages.format("INVALID_INSTANCE", RCVGrammar.Base.RCV, rcvCommandHandler.getSubCommand().getName()));
				return true;
			}
			// SYSBACKUP required
			if (!isSysBackupConnection(conn)) {
				ctx.writeln(RcvMessages.format("INSUFFICIENT_PRIVILEGE", RCVGrammar.Base.RCV, rcvCommandHandler.getSubCommand().getName()));
				return true;
			}
			// PDB connections not allowed
			if (DatabaseUtils.isMultitenant(conn) && DatabaseUtils.isPDB(conn)) {
				ctx.writeln(RcvMessages.format("INVALID_CONNECTION", RCVGrammar.Base.RCV, rcvCommandHandler.getSubCommand().getName()));
				return true;
			}
		}

		// Get the workflow and run
		try {
			Workflow<?> wf = rcvCommandHandler.getWorkflowBuilder().generateBuilder(parsedCommand, conn, ctx).build();
			WorkflowLogger wfLogger = wf.getLogger();
			try {
				wfLogger.log(Level.FINE, "Command: " + parsedCommand.getCommand());
				if (wf.isApplicable()) {
					// runWithLock is used so that two workflows for the same database do not run
					// at once.
					wf.runWithLock();
					wfLogger.logWithTs(Level.INFO, "rcv " + wf.getRcvCommand().toString().toLowerCase() + " completed successfully");
				} else {
					wfLogger.log(Level.FINE, cmd.getSql().replaceAll("\\r|\\n", "") + " is not applicable.");
				}
			} catch (Exception e) {
				// Failures inside a workflow go to that workflow's own log, and then handleFailure
				// runs. A FleetAgentException message is shown as it is, while other errors are
				// cut down to their first line.
				wfLogger.info(Status.FAILED.toString());
				wfLogger.getLogger().log(Level.FINE, "-".repeat(50) + System.lineSeparator(), e);
				if (e instanceof FleetAgentException) {
					wfLogger.info(e.getMessage());
				} else {
					// Generally, we only want the top message from the stack
					var error = Utils.getFirstString(Objects.toString(e.getMessage(), e.toString()));
					error = RcvMessages.format("UNHANDLED_EXCEPTION", Result.getMessage(error, ErrorCode.UNHANDLED_EXCEPTION));
					wfLogger.info(error);
				}
				wf.handleFailure();
			} finally {
				// Close all workflow loggers
				if (wf.loggerIsActive()) {
					LogManager.closeWorkflowLogger(wf.getLogger());
				}
				if (wf.quietLoggerIsActive()) {
					LogManager.closeWorkflowLogger(wf.getQuietLogger());
				}
				// Remove the connection from the database map
				if (conn != null) {
					databaseMap.remove(conn);
					dbUniqueNameMap.remove(conn);
				}
			}
		} catch (Exception e) {
			// This outer catch handles failures that happen before a workflow exists, such as
			// building it. Those are written to the shared logger, because no workflow logger is
			// available.
			if (logger == null) {
				setLogger();
			}
			logger.log(Level.INFO, Status.FAILED.toString());
			logger.getLogger().log(Level.FINE, "-".repeat(50) + System.lineSeparator(), e);
			String error = Objects.toString(e.getMessage(), e.toString());
			if (!(e instanceof FleetAgentException)) {
				// Only want the first string in the list for the short error message, not the full stack
				error = Utils.getFirstString(error);
				error = RcvMessages.format("UNHANDLED_EXCEPTION", Result.getMessage(error, ErrorCode.UNHANDLED_EXCEPTION));
			}
			logger.log(Level.WARNING, error);
		} finally {
			// Close the logger
			LogManager.closeWorkflowLogger(logger);
			logger = null;
		}
		// true is returned on every path, including errors, so SQLcl always treats the command as
		// handled.
		return true;
	}

	@Override
	protected Type createType() {
		return RCVGrammar.createType();
	}

	/**
	 * Returns a description of the RCV extension.
	 * 
	 * @return	description of the RCV extension
	 */
	@Override
	public String getDescription() {
		return RcvMessages.getString("RCV_CMD_DESC");
	}
}

package oracle.dbtools.extension.rcv.models.database;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;

/**
 * Background information about a database.
 * Elements are determined automatically in SimpleDatabaseConfig and FullDatabaseConfig.
 * <br/>
 * Used as a foundation for locally managed metadata structures.
 */
public interface DatabaseConfig {
    // Maintain all database configurations on the host in memory to avoid repeatedly shelling out to srvctl and parsing its output
    // @formatter:off
    public static ConcurrentHashMap<String, DatabaseConfig> dbConfigs        = new ConcurrentHashMap<>();
    // @formatter:on

    /**
     * Determine the ORACLE_HOME of the database.
     * Only applicable to entries in the Oratab.
     *
     * @return the ORACLE_HOME of the database
     */
    public String getOracleHome();

    /**
     * Determine the ORACLE_SID of the database.
     * Only applicable to entries in the Oratab.
     *
     * @return the ORACLE_SID of the database
     */
    public String getOracleSid();

    /**
     * Determine the DB_UNIQUE_NAME of the database.
     * Applicable to entries in the SRVCTL config and in the Oratab.
     *
     * @return the DB_UNIQUE_NAME of the database
     */
    public String getDbUniqueName();

    /**
     * Determine the configuration of all databases from srvctl, or from the Oratab if srvctl is unavailable or fails.
     * Uses {@link RCVCommandBase#getOracleHome()} to determine the location of srvctl.
     *
     * @return a list of {@link DatabaseConfig} objects for all databases
     */
    public static List<DatabaseConfig> getAll() {
        // Uses the default ORACLE_HOME to locate srvctl.
        return getAll(RCVCommandBase.getOracleHome());
    }

    /**
     * Determine the configuration of all databases from srvctl, or from the Oratab if srvctl is unavailable or fails.
     *
     * @param oracleHome The value to use for ORACLE_HOME to run srvctl
     * @return a list of {@link DatabaseConfig} objects for all databases
     */
    public static List<DatabaseConfig> getAll(String oracleHome) {
        List<DatabaseConfig> configs = new ArrayList<>();
        // If srvctl exists, get all entries.
        String srvctl = String.join(File.separator, oracleHome, "bin", "srvctl");
        // srvctl output, when it succeeds, is the only source used; the oratab fallback below runs
        // only if srvctl is missing or returns non-zero.
        if (Files.exists(Paths.get(srvctl))) {
            SystemCommand.ExecutionResult result = new SystemCommand().run(srvctl, "config", "database", "-verbose");

            if (result.getReturnCode() == 0) {
                String output = result.getOutput();
                // Only lines with exactly three whitespace-separated columns are taken, which
                // skips headers and blank lines and also any line whose path contains spaces.
                String[] lines = output.split("\n");
                for (String line : lines) {
                    // DB_UNIQUE_NAME  ORACLE_HOME                    INSTANCE_SID
                    String[] columns = line.trim().split("\\s+");

                    if (columns.length == 3) {
                        // Argument order is ORACLE_HOME then DB_UNIQUE_NAME, the reverse of the
                        // column order in the output.
                        Optional<FullDatabaseConfig> dbConfigHolder = FullDatabaseConfig.getDatabaseConfig(columns[1], columns[0]);
                        dbConfigHolder.ifPresent(configs::add);
                    }
                }
                return configs;
            } else {
                String error = "Failed to run srvctl config database -verbose";
                if (result.getOutput() != null) {
                    error = error + ": " + result.getOutput();
                }
                RCVCommandBase.getLogger().log(Level.FINE, error);
            }
        }

        // If srvctl doesn't exist or its command fails, get only oratab entries.
        List<Oratab.OratabEntry> entries = Oratab.get();
        for (Oratab.OratabEntry entry : entries) {
            String oracleSid = entry.getOracleSid();
            // ASM instances are not databases and are skipped.
            if (oracleSid.equalsIgnoreCase("+ASM")) {
                continue;
            }
            String home = entry.getOracleHome();
            String dbUniqueName = DatabaseUtils.getDbUniqueName(oracleSid, home);
            // Oratab entries whose DB_UNIQUE_NAME cannot be resolved are left out.
            if (dbUniqueName != null) {
                configs.add(new SimpleDatabaseConfig(dbUniqueName, oracleSid, home));
            }
        }
        return configs;
    }

    /**
     * Determine the configuration of a specific database.
     * dbUniqueName: the database unique name to find the config for
     * dbConfigs: cache of database configurations so that visits to the disk are limited to reduce overhead
     *
     * @param dbUniqueName the database unique name to find the config for
     * @param oracleHome   the ORACLE_HOME to use
     * @return an {@link Optional} {@link DatabaseConfig} object, or {@link Optional#empty()}}
     */
    public static Optional<DatabaseConfig> get(String dbUniqueName, String oracleHome) {
        // The match ignores case but the cache key does not, so names differing only in case each
        // run a full scan. A name not found returns null from the lambda, which computeIfAbsent
        // does not store, so the next lookup scans again.
        return Optional.ofNullable(
                dbConfigs.computeIfAbsent(dbUniqueName, name -> {
                    // Runs srvctl or reads oratab for every cache miss; the oracleHome of the
                    // first miss decides which srvctl is used for that entry.
                    List<DatabaseConfig> allConfigs = getAll(oracleHome);
                    for (DatabaseConfig config : allConfigs) {
                        if (config.getDbUniqueName().equalsIgnoreCase(dbUniqueName)) {
                            return config;
                        }
                    }
                    return null;
                })
        );
    }

    /**
     * Determine the configuration of a specific database.
     *
     * @param dbUniqueName the database unique name to find the config for
     * @return an {@link Optional} {@link DatabaseConfig} object, or {@link Optional#empty()}}
     */
    public static Optional<DatabaseConfig> get(String dbUniqueName) {
        return get(dbUniqueName, RCVCommandBase.getOracleHome());
    }

    /**
     * Lookup a database config and resolve to ORACLE_HOME, falling back to the default ORACLE_HOME.
     *
     * @param dbUniqueName DB_UNIQUE_NAME to get config for
     * @return ORACLE_HOME of database if its config is found, otherwise the default ORACLE_HOME
     */
    public static String getOracleHome(String dbUniqueName) {
        // Uses the cached lookup, so a found home stays fixed for the life of the process.
        Optional<DatabaseConfig> dbConfig = get(dbUniqueName);
        if (dbConfig.isPresent()) {
            return dbConfig.get().getOracleHome();
        } else {
            // fallback to default oracle home
            return RCVCommandBase.getOracleHome();
        }
    }
}

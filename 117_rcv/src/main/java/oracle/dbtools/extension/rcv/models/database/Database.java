package oracle.dbtools.extension.rcv.models.database;

import java.sql.Connection;
import java.util.Optional;

import oracle.dbtools.extension.rcv.utils.DatabaseUtils;

/**
 * Database is an abstraction for a target database to which RCV is connected.
 */
public class Database {
    private Connection conn;
    private String dbUniqueName;
    private DatabaseMetadataCache databaseMetadataCache;
    /**
     * Null means not yet looked up; an empty Optional is cached too, so a missing config is not
     * retried.
     */
    private Optional<FullDatabaseConfig> databaseConfig;
    private FleetAgentContext fleetAgentContext;

    public Database(Connection conn) {
        this.conn = conn;
        this.dbUniqueName = DatabaseUtils.getDbUniqueName(conn);
        this.databaseMetadataCache = new DatabaseMetadataCache(conn);
        // Shares the single context per DB_UNIQUE_NAME, so every Database for the same name sees
        // the same directories.
        this.fleetAgentContext = FleetAgentContext.get(dbUniqueName);
    }

    public String getDbUniqueName() {
        return dbUniqueName;
    }

    public Connection getConnection() {
        return conn;
    }

    /**
     * Get FullDatabaseConfig, looked up on first access and then cached.
     */
    public Optional<FullDatabaseConfig> getDatabaseConfig() {
        if (this.databaseConfig == null) {
            this.databaseConfig = FullDatabaseConfig.getDatabaseConfig(this.dbUniqueName);
        }
        return this.databaseConfig;
    }

    /**
     * Get DatabaseMetadataCache.
     */
    public DatabaseMetadataCache getDatabaseMetadataCache() {
        return this.databaseMetadataCache;
    }

    /**
     * Get FleetAgentContext.
     */
    public FleetAgentContext getFleetAgentContext() {
        return this.fleetAgentContext;
    }

    /**
     * Get cached OCID from ProtectedDatabaseCache.
     */
    public String getOcid() {
        // Read on each call through the protected database cache rather than stored here.
        return this.fleetAgentContext.getProtectedDatabaseCache().getOcid();
    }
}

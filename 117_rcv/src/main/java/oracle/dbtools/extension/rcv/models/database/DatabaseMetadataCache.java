package oracle.dbtools.extension.rcv.models.database;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.models.RCVContext;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.SshHelper;
import oracle.dbtools.extension.rcv.utils.WalletManager;

/**
 * DatabaseMetadataCache is a local cache of data about a target database.
 * Data is read from the database or local files lazily as needed and cached in-memory.
 * All fields use public accessors only to express the "cacheability constraint" of the fields.
 */
public class DatabaseMetadataCache {
    private Connection conn;

    // Properties
    private String dbUniqueName;
    private String walletRoot;
    private String serverSeps;
    private String oracleSid;
    private String dbId;
    private String dbName;
    private Integer instanceId;
    private List<String> remoteHostNames;
    private List<SshHelper> sshConnections;

    /**
     * Create a new database metadata object with initial values from the DB connection.
     * All object construction is done lazily.
     * Store the DB connection for later use.
     *
     * @param conn JDBC connection to the database
     */
    public DatabaseMetadataCache(Connection conn) {
        this.conn = conn;
        // Only DB_UNIQUE_NAME is read eagerly; every other property waits for first use.
        this.dbUniqueName = DatabaseUtils.getDbUniqueName(conn);
    }

    public String getDbUniqueName() {
        return dbUniqueName;
    }

    /**
     * Get the wallet location path.
     * This will be cached after the first associated wallet is accessed.
     *
     * @return the cached wallet location path
     */
    public String getWalletRoot() {
        // A null result is not cached, so a database without a wallet root queries again on every
        // call.
        if (walletRoot == null) {
            walletRoot = WalletManager.getWalletRoot(conn);
        }
        return walletRoot;
    }

    /**
     * Get the server_seps location path.
     * This will be cached after the first associated wallet is accessed.
     *
     * @return the cached server_seps location path
     */
    public String getServerSeps() {
        // Derived as walletRoot/server_seps; stays uncached while the wallet root is null.
        if (serverSeps == null) {
            String walletRoot = getWalletRoot();
            // Check if wallet root is null and return null if it is.
            if (walletRoot == null) {
                return null;
            }
            serverSeps = String.join(File.separator, walletRoot, "server_seps");
        }
        return serverSeps;
    }

    /**
     * Get the ORACLE_SID for this target.
     * This will be cached after the first access.
     *
     * @return the cached ORACLE_SID
     */
    public String getOracleSid() {
        if (oracleSid == null) {
            oracleSid = DatabaseUtils.getInstanceName(conn);
        }
        return oracleSid;
    }

    /**
     * Get the DB ID for this target.
     * This will be cached after the first access.
     *
     * @return the cached DB ID for this target
     */
    public String getDbId() {
        if (dbId == null) {
            dbId = DatabaseUtils.getDbId(conn);
        }
        return dbId;
    }

    /**
     * Get the DB_NAME for this target.
     * This will be cached after the first access.
     *
     * @return the cached DB_NAME for this target
     */
    public String getDbName() {
        if (dbName == null) {
            dbName = DatabaseUtils.getDbName(conn);
        }
        return dbName;
    }

    /**
     * Get the local node (instance) ID for this target.
     * This will be cached after the first access.
     *
     * @return the cached local node (instance) ID for this target
     */
    public int getInstanceId() {
        if (instanceId == null) {
            instanceId = DatabaseUtils.getNodeId(conn);
            if (instanceId == null) {
                // A null node ID is not cached; the exception stops callers from unboxing null.
                throw new RuntimeException("Failed to get instance ID from gv$instance.");
            }
        }
        return instanceId;
    }

    /**
     * Get the list of hostnames excluding this host on which the target is running.
     * This will be cached after the first access.
     *
     * @return the cached list of remote hosts on which the target is running
     */
    public List<String> getRemoteHostNames() {
        // An empty list is also treated as uncached, so a single-node target queries the database
        // on each call.
        if (remoteHostNames == null || remoteHostNames.isEmpty()) {
            remoteHostNames = DatabaseUtils.getRemoteHostNames(conn);
        }
        return remoteHostNames;
    }

    /**
     * Get the list of SshHelpers this target can use to run commands on each instance.
     * The cache is institutionalized in {@link RCVContext#getSshConnection(String, Logger)}.
     * This will be cached after the first access.
     *
     * @return the cached list of SshHelpers for this target
     */
    public List<SshHelper> getSshConnections() {
        return getSshConnections(null);
    }

    /**
     * Get the list of SshHelpers this target can use to run commands on each instance.
     * The cache is institutionalized in {@link RCVContext#getSshConnection(String, Logger)}.
     * This will be cached after the first access.
     *
     * @param logger logging object to use for SSH connection
     * @return the cached list of SshHelpers for this target
     */
    public List<SshHelper> getSshConnections(Logger logger) {
        // An empty list is rebuilt each time, so a single-node target recomputes on every call;
        // the logger only matters when connections are first created.
        if (sshConnections == null || sshConnections.isEmpty()) {
            // force the remote host names to be populated first
            getRemoteHostNames();
            // get a connection for each, uses/populates the RCVContext SSH cache
            sshConnections = new ArrayList<>();
            // Reads the field filled by the call above, one SSH helper per remote host in the same
            // order.
            for (String node : remoteHostNames) {
                sshConnections.add(RCVContext.getSshConnection(node, logger));
            }
        }
        return sshConnections;
    }

    /**
     * Check whether the target is running on multiple nodes, i.e. whether any remote host names are known.
     *
     * @return <code>true</code> if the target is running on multiple nodes, or <code>false</code> if it is not
     */
    public boolean runsOnMultipleNodes() {
        // False when the target runs on this host alone.
        return !getRemoteHostNames().isEmpty();
    }
}

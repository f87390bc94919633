/*
 * Manages a pool of JDBC connections for one SQL source and creates its job and operation
 * instances. Each pool entry is a ticket that holds a live connection, or, in noConnection mode,
 * an empty placeholder for which acquireJDBCConnection opens a fresh connection and
 * releaseJDBCConnection closes it. All connections come from one private connection derived from
 * the named public one; in normal mode the first becomes the primary and later ones are clones of
 * it. Pool changes are synchronized on the instance, and a failed connect, adjust or check closes
 * everything before rethrowing.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.SourceInstance;
import oracle.dbtools.raptor.metrics.engine.ValueConverter;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

/**
 * SQL Source Instance
 */
public class SQLSourceInstance extends SourceInstance {
    private final SQLSourceType sourceType;
    private final String connectionDisplayName;
    /**
     * Tickets are taken from the front and put back at the end, so the number of tickets limits
     * how many connections can be borrowed at once.
     */
    private final LinkedList<ConnectionTicket> connectionPool;
    private final String database;
    /**
     * Read from the parameter map; any value other than a case-insensitive "true" leaves it false.
     */
    private final boolean noConnection;

    /**
     * Name of the private connection, created when first needed; null means none exists yet or
     * closeAll has removed it.
     */
    private String privateConnectionName;
    private Connection primaryConnection;
    private String versionString;
    /**
     * A separate flag makes the version lookup happen only once, even when it fails and
     * versionString stays null.
     */
    private boolean versionStringSet;

    /**
     * Pool entry; its connection is null in noConnection mode.
     */
    private class ConnectionTicket {
        private Connection connection;
    }

    SQLSourceInstance(
            SQLSourceType sourceType, String connectionName, Map<String, String> parameterMap) {
        super(sourceType, connectionName, parameterMap);
        this.sourceType = sourceType;
        connectionPool = new LinkedList<>();
        connectionDisplayName = SQLConnections.getDisplayName(connectionName);
        if (parameterMap != null) {
            database = parameterMap.get("database");
            noConnection = Boolean.parseBoolean(parameterMap.get("noConnection"));
        } else {
            database = null;
            noConnection = false;
        }
    }

    @Override
    public SQLSourceType getSourceType() {
        return sourceType;
    }

    @Override
    public String getVersionString() {
        return versionString;
    }

    @Override
    protected String getConnectionDisplayName() {
        return connectionDisplayName;
    }

    @Override
    protected SQLJobInstance newJob(String typeId) {
        SQLJobInstance job = null;
        SQLJobType jobType = sourceType.jobTypeMap().get(typeId);
        if (jobType != null) {
            job = new SQLJobInstance(jobType, this);
        }
        return job;
    }

    @Override
    protected SQLOperationInstance newOperation(
            String typeId, Map<String, String> parameterMap, DXOperationCallback listener) {
        SQLOperationInstance operation = null;
        SQLOperationType operationType = sourceType.operationTypeMap().get(typeId);
        if (operationType != null) {
            operation = new SQLOperationInstance(operationType, this, parameterMap, listener);
        }
        return operation;
    }

    @Override
    protected synchronized void connect(int size) {
        try {
            // In normal mode each ticket opens a connection, the first becoming the primary and
            // the rest clones of it; any failure discards the whole pool.
            for (int i = 0; i < size; i++) {
                ConnectionTicket connectionTicket = createConnectionTicket();
                connectionPool.add(connectionTicket);
            }
        } catch (DXException exception) {
            closeAll();
            throw exception;
        }
    }

    @Override
    protected synchronized void adjust(int initialSize, int size) {
        try {
            // The ticket holding the primary connection is skipped, since new connections are
            // cloned from it. For example, going from 5 to 3 collects the first two other tickets
            // and closes their connections.
            if (size <= initialSize) {
                List<ConnectionTicket> tickets = new ArrayList<>();
                int diff = initialSize - size;
                for (ConnectionTicket ticket : connectionPool) {
                    if (noConnection || ticket.connection != primaryConnection) {
                        tickets.add(ticket);
                        if (tickets.size() == diff) {
                            break;
                        }
                    }
                }
                for (ConnectionTicket ticket : tickets) {
                    // Removal is by identity, because ConnectionTicket does not override equals.
                    if (!connectionPool.remove(ticket)) {
                        throw new DXException("unexpected failure to remove connection from pool");
                    }
                    if (ticket.connection != null) {
                        close(ticket.connection);
                    }
                }
            } else {
                // Growing adds one ticket for each step from initialSize up to size; for example,
                // going from 3 to 5 adds two.
                for (int i = initialSize; i < size; i++) {
                    ConnectionTicket connectionTicket = createConnectionTicket();
                    connectionPool.add(connectionTicket);
                }
            }
        } catch (DXException exception) {
            closeAll();
            throw exception;
        }
    }

    @Override
    protected synchronized void check() {
        if (connectionPool.isEmpty()) {
            throw new DXException("connection not available");
        }
        Connection connection = null;
        try {
            // Only the first ticket is probed; in noConnection mode it is empty, so a connection
            // is created for the probe and is closed here if the probe fails.
            connection = connectionPool.getFirst().connection;
            if (connection == null) {
                connection = createConnection();
            }
            // A trivial query against DUAL shows the connection can run statements.
            String statement = "SELECT * FROM DUAL";
            try (PreparedStatement preparedStatement = connection.prepareStatement(statement)) {
                preparedStatement.execute();
            } catch (SQLException exception) {
                throw new DXException(exception);
            }
        } catch (DXException e) {
            if (noConnection && connection != null) {
                close(connection);
            }
            closeAll();
            throw e;
        }
    }

    @Override
    protected synchronized void disconnect() {
        closeAll();
    }

    /**
     * None of the four pool operations can be canceled; each of them returns false.
     */
    @Override
    protected boolean cancelConnect() {
        return false;
    }

    @Override
    protected boolean cancelAdjustConnectionCount() {
        return false;
    }

    @Override
    protected boolean cancelCheck() {
        return false;
    }

    @Override
    protected boolean cancelDisconnect() {
        return false;
    }

    @Override
    protected ValueConverter getValueConverter() {
        return new SQLValueConverter();
    }

    /**
     * The pool must not be empty, since removeFirst throws NoSuchElementException on an empty
     * list. Each call must be paired with releaseJDBCConnection, which puts a ticket back. In
     * noConnection mode a creation failure is logged and null is returned.
     */
    synchronized Connection acquireJDBCConnection() {
        Connection connection = null;
        ConnectionTicket connectionTicket = connectionPool.removeFirst();
        if (noConnection) {
            try {
                connection = createConnection();
            } catch (DXException exception) {
                Logger logger = getLogger();
                logger.log(
                        Level.WARNING,
                        "Unable to create job connection for source: " + getId(),
                        exception);
            }
        } else {
            connection = connectionTicket.connection;
        }
        // retrieve the product version string, once
        if (connection != null && !versionStringSet) {
            try {
                versionString = connection.getMetaData().getDatabaseProductVersion();
            } catch (SQLException e) {
                Logger logger = getLogger();
                logger.log(Level.WARNING, "Unable to retrieve database product version for " + getId(), e);
            }
            versionStringSet = true;
        }

        return connection;
    }

    synchronized void releaseJDBCConnection(Connection connection) {
        // A new ticket is added on each release, which restores the pool size whichever connection
        // comes back.
        ConnectionTicket connectionTicket = new ConnectionTicket();
        if (noConnection) {
            // The primary connection is closed through SQLConnections and forgotten, so the next
            // createConnection opens a new primary; other connections are closed directly.
            if (connection == primaryConnection) {
                SQLConnections.closeConnection(privateConnectionName);
                primaryConnection = null;
            } else {
                close(connection);
            }
        } else {
            connectionTicket.connection = connection;
        }
        connectionPool.addLast(connectionTicket);
    }

    private ConnectionTicket createConnectionTicket() {
        ConnectionTicket connectionTicket = new ConnectionTicket();
        // In noConnection mode tickets stay empty and connections are opened on demand.
        if (!noConnection) {
            connectionTicket.connection = createConnection();
        }
        return connectionTicket;
    }

    private Connection createConnection() {
        Connection connection = null;
        // The private connection is defined once from the public connection's info and reused
        // until closeAll removes it.
        if (privateConnectionName == null) {
            Properties connectionProps = new Properties();
            String publicConnectionName = getConnectionName();
            connectionProps.putAll(SQLConnections.getConnectionInfo(publicConnectionName));
            connectionProps.put("SavePassword", Boolean.toString(!noConnection));
            connectionProps.put(
                    "UnsharedWorksheetOriginalConnectionName", publicConnectionName);
            // A database parameter overrides the connection target: host, SID and service name are
            // dropped and a custom URL ending in the database is used. For example, database X
            // with no custom URL gives jdbc:oracle:thin:@X, and so does a custom URL whose at sign
            // is its first character.
            if (database != null) {
                String customUrl = connectionProps.getProperty("customUrl");
                // When customUrl is present, the prefix up to and including the at sign is kept
                // and the database appended.
                int i = customUrl != null ? customUrl.indexOf('@') : -1;
                String baseUrl;
                if (i > 0) {
                    baseUrl = customUrl.substring(0, i + 1);
                } else {
                    baseUrl = "jdbc:oracle:thin:@";
                }
                customUrl = baseUrl + database;
                connectionProps.put("customUrl", customUrl);
                connectionProps.remove("hostname");
                connectionProps.remove("sid");
                connectionProps.remove("serviceName");
            }
            privateConnectionName =
                    SQLConnections.createPrivateConnection(publicConnectionName, connectionProps);
        }
        // If no private connection name was produced, null is returned.
        if (privateConnectionName != null) {
            if (noConnection) {
                connection = SQLConnections.getConnection(privateConnectionName, true);
                try {
                    initConnection(connection);
                    primaryConnection = connection;
                } catch (DXException e) {
                    SQLConnections.closeConnection(privateConnectionName);
                    throw e;
                }
            } else if (primaryConnection == null) {
                connection = SQLConnections.getConnection(privateConnectionName, true);
                try {
                    initConnection(connection);
                    primaryConnection = connection;
                } catch (DXException e) {
                    SQLConnections.closeConnection(privateConnectionName);
                    throw e;
                }
            } else {
                connection = SQLConnections.cloneConnection(primaryConnection);
                try {
                    initConnection(connection);
                } catch (DXException e) {
                    close(connection);
                    throw e;
                }
            }
        }
        return connection;
    }

    /**
     * A failure to set auto-commit is fatal, while a failing client-info call is only logged and
     * the connection is still used.
     */
    private void initConnection(Connection connection) {
        // set auto-commit
        try {
            connection.setAutoCommit(true);
        } catch (SQLException exception) {
            throw new DXException(exception);
        }
        // set client info
        String clientInfoString = "BEGIN DBMS_APPLICATION_INFO.SET_CLIENT_INFO('Metrics Engine'); END;";
        try (PreparedStatement preparedStatement = connection.prepareStatement(clientInfoString)) {
            preparedStatement.execute();
        } catch (SQLException exception) {
            Logger logger = getLogger();
            logger.log(Level.WARNING, "Error setting client info: " + getId(), exception);
        }
    }

    /**
     * Tickets are closed only in normal mode, because in noConnection mode they hold no
     * connection. The private connection is then removed and both references are reset so that the
     * next connect starts from scratch.
     */
    private void closeAll() {
        if (!noConnection) {
            for (ConnectionTicket connectionTicket : connectionPool) {
                close(connectionTicket.connection);
            }
        }
        connectionPool.clear();
        if (privateConnectionName != null) {
            SQLConnections.removePrivateConnection(privateConnectionName);
        }
        privateConnectionName = null;
        primaryConnection = null;
    }

    /**
     * Close errors are logged rather than thrown, so cleanup of the remaining connections carries
     * on.
     */
    private void close(Connection connection) {
        try {
            connection.close();
        } catch (SQLException exception) {
            Logger logger = getLogger();
            logger.log(Level.WARNING, "Error in closing connection: " + getId(), exception);
        }
    }
}

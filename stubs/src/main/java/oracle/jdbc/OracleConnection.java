/*
 * Stand-in for the maker's JDBC driver type OracleConnection (not served by any registry): a
 * java.sql.Connection with the Oracle-only members the project calls (and the defaults the REST
 * driver's connection hands on to: the asynchronous commit, rollback and close, done at once, whose
 * publisher then completes). A connection that is no
 * maker's driver connection (the jdbc:emulator proxy, the REST driver) implements it.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.Flow;
import java.util.concurrent.SubmissionPublisher;

import oracle.sql.ARRAY;

public interface OracleConnection extends Connection {

    /** Flag for close(int): end only the proxy session. */
    int PROXY_SESSION = 1;
    /** Flag for close(int): close the physical connection. */
    int INVALID_CONNECTION = 4096;

    /** Kinds of proxy session, for openProxySession. */
    int PROXYTYPE_USER_NAME = 1;
    int PROXYTYPE_DISTINGUISHED_NAME = 2;
    int PROXYTYPE_CERTIFICATE = 3;

    String PROXY_USER_NAME = "PROXY_USER_NAME";
    String PROXY_USER_PASSWORD = "PROXY_USER_PASSWORD";
    String PROXY_DISTINGUISHED_NAME = "PROXY_DISTINGUISHED_NAME";
    String PROXY_ROLES = "PROXY_ROLES";

    /** How a database is started. */
    enum DatabaseStartupMode { NO_RESTRICTION, FORCE, RESTRICT }

    /** How a database is shut down (FINAL: after the database is closed and dismounted). */
    enum DatabaseShutdownMode { CONNECT, TRANSACTIONAL, TRANSACTIONAL_LOCAL, IMMEDIATE, ABORT, FINAL }

    /** Whether a pooled server is attached to the session. */
    enum DRCPState { ATTACHED_IMPLICIT, ATTACHED_EXPLICIT, DETACHED }

    /** How deep isValid checks the connection. */
    enum ConnectionValidation { NONE, LOCAL, SOCKET, NETWORK, SERVER, COMPLETE }

    /** How a commit waits for its redo to be written. */
    enum CommitOption { WAIT, NOWAIT, IMMEDIATE, BATCH }

    void openProxySession(int type, Properties props) throws SQLException;

    boolean isProxySession();

    void close(int flag) throws SQLException;

    /** The connection properties the connection was opened with. */
    Properties getProperties();

    void setImplicitCachingEnabled(boolean enabled) throws SQLException;

    void setStatementCacheSize(int size) throws SQLException;

    void setSessionTimeZone(String zone) throws SQLException;

    String getSessionTimeZone();

    ARRAY createARRAY(String typeName, Object elements) throws SQLException;

    /** Starts the database instance (a connection as SYSDBA or SYSOPER to an idle instance). */
    void startup(DatabaseStartupMode mode) throws SQLException;

    /** Shuts the database instance down. */
    void shutdown(DatabaseShutdownMode mode) throws SQLException;

    /** The session's information from the server, when the connection has it. */
    Properties getServerSessionInfo() throws SQLException;

    /** One entry of the session's information, or null. */
    default String getServerSessionInfo(String key) throws SQLException {
        Properties info = getServerSessionInfo();
        return info == null ? null : info.getProperty(key);
    }

    default Flow.Publisher<Void> commitAsyncOracle() throws SQLException {
        commit();
        return done();
    }

    default Flow.Publisher<Void> rollbackAsyncOracle() throws SQLException {
        rollback();
        return done();
    }

    default Flow.Publisher<Void> closeAsyncOracle() throws SQLException {
        close();
        return done();
    }

    /** 0 when the database answers on the connection, -1 when it does not. */
    default int pingDatabase() throws SQLException {
        return isValid(0) ? 0 : -1;
    }

    /** A publisher of nothing that completes its subscribers at once. */
    private static Flow.Publisher<Void> done() {
        SubmissionPublisher<Void> publisher = new SubmissionPublisher<>();
        publisher.close();
        return publisher;
    }
}

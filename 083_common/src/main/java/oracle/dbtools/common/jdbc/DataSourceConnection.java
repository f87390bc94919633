/*
 * Obtains connections for one data source identifier from a database pool. getConnection() picks
 * the path by whether the identifier carries a password. Without one it borrows a labelled
 * connection from the pool data source. With one it opens a direct connection through a
 * ConnectionFactory built from the pool configuration. Pool-level and credential failures become
 * connection pool exceptions, an exhausted pool is logged with its statistics, and other SQL
 * errors are rethrown unchanged.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.ConnectionFactory;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.ucp.ConnectionLabelingException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * Class to obtain a {@link java.sql.Connection} from a {@link javax.sql.DataSource}.
 */
public class DataSourceConnection {

   public DataSourceConnection(Log log, DatabasePool pool, DataSourceIdentifier id) {
      this.log = log;
      this.pool = pool;
      this.id = id;
      // Resolved once at construction and returned as is by descriptor().
      schemaDescriptor
            = pool.descriptor().schema(id);
   }
   
   public ConnectionDescriptor descriptor() {
      return schemaDescriptor;
   }
   
   public PoolDataSource dataSource() {
      return pool.dataSource();
   }
   
   public Connection getConnection() throws SQLException {
      // A null password routes to the pool, and any non-null password to a direct connection.
      final String password = id.password();
      if (password == null) {
         final var pooled = getPooledConnection();
         return pooled;
      } else {
         final var direct = getDirectConnection();
         return direct;
      }
   }
   
   private Connection getDirectConnection() throws SQLException {
      final String password = id.password();
      final String user = id.schema();
      // Starts from the pool configuration and overrides only user and password, so the URL and
      // other settings match the pool's.
      final ConnectionFactory factory
            = ConnectionFactory.from(pool.conf()).modify().user(user, password).build();
      final Connection conn = factory.getConnection();
      // Auto-commit is switched off, so work on this connection stays uncommitted until the caller
      // commits.
      conn.setAutoCommit(false);
      
      return conn;
   }
   
   private Connection getPooledConnection() throws SQLException {
      final String password = id.password();
      final boolean hasPassword = password != null;
      try {
         final var pds = pool.dataSource();
         // With a password the label is dropped and the schema credentials are passed; without
         // one, the identifier's label selects the pooled connection.
         final var label = hasPassword ? null : id.label();
         final var labelled = hasPassword ? pds.getConnection(id.schema(), password, label)
               : pds.getConnection(label);
         return labelled;
      } catch (SQLException e) {
         // Two kinds of failure become connection pool exceptions carrying the identifier and pool
         // configuration. The first is any failure whose cause is a pool exception. The second is
         // a login error (invalid credentials, locked account, expired password) when no password
         // was given.
         if (isUniversalConnectionProblem(e) || (!hasPassword && isCredentialsProblem(e))) {
            throw ConnectionPoolExceptions.from(id, pool.conf(), e);
         }
         // An exhausted pool is logged before the original SQLException is rethrown, so callers
         // still receive it.
         if (allConnectionsInUse(e)) {
            reportLeakedConnections(e);
         }
         throw e;
      } catch (ConnectionLabelingException e) {
         throw ConnectionPoolExceptions.from(id, e);
      }
   }
   
   private boolean isUniversalConnectionProblem(SQLException e) {
      final Throwable cause = e.getCause();
      return cause instanceof UniversalConnectionPoolException;
   }
   
   /**
    * Matches only the three login codes kept on ConnectionPoolException; any other code,
    * MAX_SESSIONS_EXCEEDED included, is not a credentials problem.
    */
   private boolean isCredentialsProblem(SQLException e) {
      final int error = e.getErrorCode();
      return ConnectionPoolException.INVALID_CREDENTIALS == error
            || ConnectionPoolException.ACCOUNT_LOCKED == error
            || ConnectionPoolException.PASSWORD_EXPIRED == error;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("DataSourceConnection [id=");
      builder.append(id);
      builder.append("]");
      return builder.toString();
   }
   
   /**
    * Both codes must match, the SQLException's own and that of its pool cause; either one alone is
    * not enough.
    */
   private boolean allConnectionsInUse(SQLException e) {
      final Throwable cause = e.getCause();
      return RETRIEVE_CONNECTION_ERROR == e.getErrorCode()
            && cause instanceof UniversalConnectionPoolException
            && ((UniversalConnectionPoolException)cause).getErrorCode()
                  == UCP_ALL_CONNECTIONS_IN_USE;
   }
   
   private void reportLeakedConnections(SQLException e) {
      final PoolDataSource pds = pool.dataSource();
      StringBuilder msg = new StringBuilder(256);
      msg.append("*** Error: Could not obtain a database connection because all connections in the pool: ");
      // Schema and container are cleared from the identifier so the message names the pool rather
      // than one schema.
      msg.append(id.modify().schema(null).container(null).build().toString());
      msg.append(" were in use.");
      msg.append(" Borrowed Connections: ");
      // Each count calls getStatistics() again rather than reusing one snapshot.
      msg.append(pds.getStatistics().getBorrowedConnectionsCount());
      msg.append(" Available Connections: ");
      msg.append(pds.getStatistics().getAvailableConnectionsCount());
      msg.append(" Maximum Connections: ");
      msg.append(pds.getStatistics().getTotalConnectionsCount());
      msg.append(" ***");
      
      log.severe(msg.toString());
   }

   /**
    * Error raised for an <code>SQLException</code> when <code>getConnection()</code> is called.
    */
   private static final int RETRIEVE_CONNECTION_ERROR = 29;
   
   /** 
    * UCP raised <code>SQLException</code> error code when pool has reached maximum size
    * and all connections are allocated. */
   private static final int UCP_ALL_CONNECTIONS_IN_USE = 45064;

   private final DataSourceIdentifier id;
   
   private final Log log;
   
   private final DatabasePool pool;

   private final transient ConnectionDescriptor schemaDescriptor;
   
}

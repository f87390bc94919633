/*
 * Turns abstract statements into configured JDBC prepared statements, queries and transactions for
 * a principal. transaction() reads the principal's pool settings, opens its connection and wraps
 * them in a JDBCTransactionImpl. call() and query() need a transaction made that way, because they
 * cast it back to read its timeout and row limit and to prepare the SQL. Settings come from the
 * pool configuration, reached through a JDBCPrincipal. That principal is given directly, taken
 * from a CompoundPrincipal, or else the default pool principal is used. Subclasses may override
 * connection(), translate() and cacheLobs().
 */
package oracle.dbtools.common.jdbc;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Helper base class for implementing {@link JDBCCallProvider} implementations.
 */
public abstract class BaseJDBCCallProvider implements JDBCCallProvider {
   
   /**
    * Prepares the SQL, marks the transaction modified and applies its timeout and row limit before
    * wrapping the statement. A Transaction not created by transaction() fails the cast with
    * ClassCastException.
    */
   @Override
   public JDBCCall call(Transaction transaction, Statement stmt) throws SQLException {
      PreparedStatement cStmt = prepareStatement(transaction, stmt);
      ((JDBCTransactionImpl)transaction).modified();
      configureStatement(transaction, cStmt);

      return new JDBCCallImpl(cStmt, stmt);
   }
   
   @Override
   @Deprecated
   public JDBCCall insert(Transaction transaction, Statement stmt, String... generatedColumns) throws SQLException {
      // Rebuilds the statement with the generated column names, which prepareStatement() later
      // hands to prepareCall.
      stmt = addGeneratedColumns(stmt, generatedColumns);
      return call(transaction, stmt);
   }
   

   /**
    * Prepares and configures the statement the same way as call(), without marking the transaction
    * modified. closeConnection is handed to the query object together with the cacheLobs()
    * setting.
    */
   @Override
   public JDBCQuery query(Transaction txn, Statement stmt, boolean closeConnection) throws SQLException {
      PreparedStatement pStmt = prepareStatement(txn, stmt);
      configureStatement(txn, pStmt);
      return query(txn, pStmt, stmt, closeConnection);
   }
   
   @Override
   public JDBCTransaction transaction(Principal principal) throws SQLException {
      // Both limits are read from configuration once, here, and fixed in the transaction.
      // configureStatement() then reuses them for every statement instead of reading the
      // configuration again.
      final int statementTimeout = statementTimeout(principal);
      final int maxRows = maxRows(principal);
      java.sql.Connection connection = connection(principal);
      // A null from connection() becomes an IllegalStateException, so no transaction is built
      // without a connection.
      if (connection == null) {
         throw new IllegalStateException();
      }
      return new JDBCTransactionImpl(connection, statementTimeout, maxRows, JDBCMetricsPrincipal.principal(principal));
   }
   
   /**
    * Stores the execution timers; a null argument fails at once with NullPointerException.
    */
   protected void activated(ExecutionTimers timers) {
      this.timers = Objects.requireNonNull(timers);
   }
   
   /**
    * Hook for subclasses; the value is passed to each JDBCQueryImpl that query() creates.
    */
   protected boolean cacheLobs() {
      return false;
   }
   
   /**
    * Resolves the principal: a JDBCPrincipal is used as is. A CompoundPrincipal supplies its
    * JDBCPrincipal part and, through JDBCProxyPrincipal, an optional proxy user. Anything else,
    * including null or a compound without a JDBCPrincipal, falls back to defaultPoolPrincipal().
    */
   protected Connection connection(Principal principal) throws SQLException {
      JDBCPrincipal jdbcPrincipal = null;
      String proxyUser = null;
      if (principal instanceof JDBCPrincipal) {
         jdbcPrincipal = (JDBCPrincipal) principal;
      } else {
         if (principal instanceof CompoundPrincipal) {
            final CompoundPrincipal compound = (CompoundPrincipal) principal;
            jdbcPrincipal = compound.principal(JDBCPrincipal.class);
            proxyUser = JDBCProxyPrincipal.jdbcProxyUser(compound);
         }
      }

      if (jdbcPrincipal == null) {
         jdbcPrincipal = defaultPoolPrincipal();
      }

      TimingPoint timingPoint = new TimingPoint(TimingPoint.FINE_TIMING, "legacy db call: " + jdbcPrincipal.getName());
      if (null != proxyUser) {
         timingPoint = timingPoint.modify().name("legacy db call: " + proxyUser).build();
      }

      // A non-null proxy user makes the principal connect as that schema instead of its own; a
      // null result from the principal is returned as null.
      final Connection conn = jdbcPrincipal.connection(proxyUser);
      if (conn != null) {
         return conn;
      }

      return null;
   }
   
   /**
    * Returns the SQL unchanged by default; subclasses can rewrite the encoded SQL before it is
    * prepared.
    */
   protected String translate(String sql) {
      return sql;
   }
   
   private Statement addGeneratedColumns(Statement stmt, String[] generatedColumns) {
      return stmt.modify().generatedColumns(generatedColumns).build();
   }
   
   /**
    * A timeout of 0 or more is applied, with a default of 900 seconds from 15 * 60, and JDBC reads
    * 0 as no timeout. A negative timeout leaves the driver's setting alone. maxRows is set only
    * when positive, so 0 or a negative value means no row limit.
    */
   private void configureStatement(Transaction txn, PreparedStatement stmt) throws SQLException {
      int statementTimeout = statementTimeout(txn);
      if (statementTimeout >= 0) {
         stmt.setQueryTimeout(statementTimeout);
      }
      int maxRows = maxRows(txn);
      if (maxRows > 0) {
         stmt.setMaxRows(maxRows);
      }
   }
   
   /**
    * Reads an integer setting from the resolved principal's configuration. It returns defaultValue
    * when there is no principal or no configuration, or when the principal throws
    * IllegalStateException.
    */
   private int confValue(Principal principal, String property, int defaultValue) {
      int value = defaultValue;
      JDBCPrincipal jdbcPrincipal = null;
      if (principal instanceof JDBCPrincipal) {
         jdbcPrincipal =(JDBCPrincipal)principal;
      } else if (principal instanceof CompoundPrincipal) {
         CompoundPrincipal compound = (CompoundPrincipal) principal;
         jdbcPrincipal = compound.principal(JDBCPrincipal.class);
      }

      if (jdbcPrincipal == null) {
         jdbcPrincipal = defaultPoolPrincipal();
      }
      
      if (jdbcPrincipal != null) {
         try {
            final Configuration conf =jdbcPrincipal.conf();
            if (conf != null) {
               // The default goes in as a string and is parsed back: with no jdbc.maxRows entry,
               // "10000" is parsed to 10000. A non-numeric entry throws NumberFormatException,
               // which is not caught here.
               value =Integer.parseInt(conf.get(property,Integer.toString(defaultValue)));
            }
         } catch (IllegalStateException ex) {
            BaseJDBCCallProvider.LOG.fine(ex);
         }   
      }

      return value;
   }
   
   private int maxRows(Principal principal) {
      return confValue(principal, "jdbc.maxRows", 10 * 1000); 
   }
   
   private int maxRows(Transaction txn) {
      return ((JDBCTransactionImpl)txn).maxRows();
   }
   
   /**
    * Rejects a null transaction, encodes the statement to SQL and passes it through translate().
    * It then copies the generated column names into an array for the transaction's prepareCall.
    */
   private PreparedStatement prepareStatement(Transaction transaction, Statement stmt) throws SQLException {
      if (transaction == null) {
         throw new IllegalArgumentException("A transaction scope must be provided");
      }
      
      final String sql = translate(oracle.dbtools.common.stmt.StatementBuilder.encode(stmt));
      // The array is sized first so the loop fills it exactly; with no generated columns it stays
      // empty.
      final int size = Iterables.size(stmt.generatedColumns());
      final String[] generatedColumns = new String[size];
      
      int i = 0;
      for(String generatedColumn : stmt.generatedColumns()) {
         generatedColumns[i] = generatedColumn;
         ++i;
      }
      
      final PreparedStatement cStmt = ((JDBCTransactionImpl)transaction).prepareCall(sql, generatedColumns);
      
      return cStmt;
   }
   
   private JDBCQueryImpl query(Transaction txn, PreparedStatement pStmt, Statement stmt, boolean closeConnection) {
      return new JDBCQueryImpl((JDBCTransactionImpl)txn, pStmt, stmt, cacheLobs(), closeConnection);
   }
   
   private int statementTimeout(Principal principal) {
      return confValue(principal, "jdbc.statementTimeout", 15 * 60);
   }
   
   private int statementTimeout(Transaction txn) {
      return ((JDBCTransactionImpl)txn).statementTimeout();
   }
   
   /**
    * Looks up the principal for the fixed default pool identifier; used whenever a principal
    * carries no JDBCPrincipal.
    */
   @Override
   public JDBCPrincipal defaultPoolPrincipal() {
      return principal(DEFAULT_POOL_ID);
   }

   private static final DataSourceIdentifier DEFAULT_POOL_ID = new DataSourceIdentifier.Builder().pool("apex").build();
    
   static final Log LOG = Log.get(BaseJDBCCallProvider.class);
   
   private ExecutionTimers timers;
}

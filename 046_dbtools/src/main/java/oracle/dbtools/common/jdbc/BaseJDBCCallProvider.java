/*
 * Base for JDBC call providers. transaction builds a JDBCTransactionImpl for a principal, with a
 * connection and with a statement timeout and row limit read from that principal's configuration.
 * call and query prepare a statement in such a transaction, apply those limits and wrap it.
 * Transactions passed in must be JDBCTransactionImpl instances, because several methods cast to
 * it. activated must supply the ExecutionTimers before connection runs, since connection reads the
 * timers field. Looking up a principal is not implemented here, and subclasses may override
 * translate and cacheLobs.
 */
package oracle.dbtools.common.jdbc;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.plugin.api.conf.Configuration;

public abstract class BaseJDBCCallProvider implements JDBCCallProvider {
    private ExecutionTimers      timers;
    
    public BaseJDBCCallProvider () {
    }

    @Override
    public JDBCCall call(Transaction transaction, Statement stmt) throws SQLException {
        // Preparing comes first, so the transaction is marked modified only if the statement was
        // prepared without error.
        PreparedStatement cStmt = prepareStatement(transaction, stmt);
        ((JDBCTransactionImpl) transaction).modified();
        configureStatement(transaction, cStmt);
        return new JDBCCallImpl(cStmt, stmt);
    }

    @Deprecated @Override
    public JDBCCall insert(Transaction transaction, Statement stmt, String... generatedColumns) throws SQLException {
        stmt = addGeneratedColumns(stmt, generatedColumns);
        return call(transaction, stmt);
    }

    @Override
    public JDBCQuery query(Transaction txn, Statement stmt, boolean closeConnection) throws SQLException {
        PreparedStatement pStmt = prepareStatement(txn, stmt);
        configureStatement(txn, pStmt);
        // closeConnection is handed on to JDBCQueryImpl unchanged.
        return query(txn, pStmt, stmt, closeConnection);
    }
    
    @Override
    public JDBCTransaction transaction(Principal principal) throws SQLException {
        // Limits are read once, when the transaction is created, and stored on it.
        // configureStatement later reads them from the transaction, so configuration changes made
        // afterwards do not affect it.
        int statementTimeout = statementTimeout(principal);
        int maxRows = maxRows(principal);
        Pair<ExecutionTiming, Connection> connection = connection(principal);
        // connection returns null when the principal supplies no connection; that becomes an
        // IllegalStateException with no message.
        if (connection == null)
            throw new IllegalStateException();
        
        ExecutionTiming timer = connection.first();
        Connection conn = connection.second();
        return new JDBCTransactionImpl(timer, conn, 
            statementTimeout, maxRows, JDBCMetricsPrincipal.principal(principal));
    }
    
    protected void activated(ExecutionTimers timers) {
        this.timers = timers;
    }
    
    protected boolean cacheLobs() {
        return false;
    }
    
    /**
     * Finds the JDBCPrincipal directly or inside a CompoundPrincipal, where the proxy user also
     * comes from, and falls back to the default pool principal. The timing point is named after
     * the principal, or after the proxy user when one is present.
     */
    protected Pair<ExecutionTiming, Connection> connection(Principal principal) throws SQLException {
        String              proxyUser = null;
        JDBCPrincipal       jdbcPrincipal = null;
        if (principal instanceof JDBCPrincipal) {
            jdbcPrincipal = (JDBCPrincipal)principal;
        } else if (principal instanceof CompoundPrincipal) {
            CompoundPrincipal compound = (CompoundPrincipal)principal;
            jdbcPrincipal = compound.principal(JDBCPrincipal.class);
            proxyUser = JDBCProxyPrincipal.jdbcProxyUser(compound);
        }
        if (jdbcPrincipal == null) {
            jdbcPrincipal = defaultPoolPrincipal();
        }
        TimingPoint timingPoint = new TimingPoint(TimingPoint.FINE_TIMING, "legacy db call: " + jdbcPrincipal.getName());
        if(null != proxyUser) {
        	timingPoint = timingPoint.modify().name("legacy db call: " + proxyUser).build();
        }
        ExecutionTimer timer = timers.timer(timingPoint);
        Connection conn = jdbcPrincipal.connection(proxyUser);
        // A null connection is passed back as null rather than thrown, and transaction turns it
        // into an error.
        if (conn == null)
            return null;
        
        // If starting the timer throws, the connection is closed before the exception is rethrown,
        // so it is not left open.
        try {
            ExecutionTiming trace = timer.start();
            return Pair.pair(trace, conn);
        }
        catch (RuntimeException e) {
            conn.close();
            throw e;
        }
    }

    protected String translate(String sql) { return sql; }
    
    private Statement addGeneratedColumns(Statement stmt, String[] generatedColumns) {
        return stmt.modify()
            .generatedColumns(generatedColumns)
            .build();
    }

    private void configureStatement(Transaction txn, PreparedStatement stmt) throws SQLException {
        int statementTimeout = statementTimeout(txn);
        // Zero is applied too, which JDBC treats as no timeout, while a negative value skips the
        // call. The row limit is applied only when positive, so zero or less leaves the driver's
        // default.
        if (statementTimeout >= 0) stmt.setQueryTimeout(statementTimeout);
        
        int maxRows = maxRows(txn);
        if (maxRows > 0) stmt.setMaxRows(maxRows);
    }
    
    /**
     * Resolves the principal the same way connection does and parses the property as an integer.
     * For example, with no jdbc.maxRows entry the default string "500" parses to 500. An
     * IllegalStateException from conf() is logged and the default kept. A value that is not an
     * integer makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private int confValue(Principal principal, String property, int defaultValue) {
        int value = defaultValue;
        
        JDBCPrincipal userPrincipal = null;
        if (principal instanceof JDBCPrincipal) {
            userPrincipal = (JDBCPrincipal) principal;
        } else if (principal instanceof CompoundPrincipal) {
            CompoundPrincipal compound = (CompoundPrincipal) principal;
            userPrincipal = compound.principal(JDBCPrincipal.class);
        }
        if (userPrincipal == null) {
            userPrincipal = defaultPoolPrincipal();
        }
        if (userPrincipal != null) {
            try {
                Configuration   conf = userPrincipal.conf();
                if (conf != null) {
                    value = Integer.parseInt(conf.get(property, Integer.toString(defaultValue)));
                }
            } catch (IllegalStateException e) {
                LOG.fine(e);
            }
        }
        return value;
    }
    
    private int maxRows(Principal principal) {
        return confValue(principal, "jdbc.maxRows",  500);
    }
    
    private int maxRows(Transaction txn) {
        return ((JDBCTransactionImpl)txn).maxRows();
    }
    
    private PreparedStatement prepareStatement(Transaction transaction, Statement stmt) throws SQLException {
        if (transaction == null) throw new IllegalArgumentException("A transaction scope must be provided");
        
        // translate is applied to the encoded SQL; the default returns it unchanged.
        String sql = translate(StatementBuilder.encode(stmt));
        // The array is sized from one pass over generatedColumns and filled in a second pass, so
        // both passes must yield the same names.
        int size = Iterables.size(stmt.generatedColumns());
        String[] generatedColumns = new String[size];
        int i = 0;
        for(String generatedColumn : stmt.generatedColumns()) {
        	generatedColumns[i] = generatedColumn;
        	i++;
        }
        
        PreparedStatement cStmt = ((JDBCTransactionImpl)transaction).prepareCall(sql, generatedColumns);

        return cStmt;
    }
    
    private JDBCQueryImpl query(Transaction txn, PreparedStatement pStmt, Statement stmt, boolean closeConnection) {
        return new JDBCQueryImpl((JDBCTransactionImpl)txn, pStmt, stmt, cacheLobs(), closeConnection);
    }
    
    private int statementTimeout(Principal principal) {
        return confValue(principal, "jdbc.statementTimeout", 900);
    }

    private int statementTimeout(Transaction txn) {
        return ((JDBCTransactionImpl)txn).statementTimeout();
    }
    
    @Override
    public JDBCPrincipal defaultPoolPrincipal() {
        // The default principal is the one for the pool named "apex".
        return principal(DEFAULT_POOL_ID);
    }
    
    static final Log                LOG = Log.get(BaseJDBCCallProvider.class);
    private static final DataSourceIdentifier DEFAULT_POOL_ID = new DataSourceIdentifier.Builder().pool("apex").build();
}

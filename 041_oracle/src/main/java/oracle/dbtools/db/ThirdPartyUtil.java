/*
 * Wraps a JDBC connection for non-Oracle products and runs named SQL from a query file loaded once
 * per class loader into a shared static. Each operation looks up its query by key for the current
 * connection, then binds arguments in order, either through the inherited execute helpers or
 * through a callable statement guarded by the shared connection lock. Some Oracle-specific
 * features are answered with fixed values: server output is always empty and the liveness check
 * always reports false.
 */
package oracle.dbtools.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class ThirdPartyUtil extends DBUtil {
    private static QueryXMLSupport s_xml = null;

    /**
     * Synchronized so concurrent first callers build the query support only once; later calls
     * return the cached instance.
     */
    private static synchronized QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(ThirdPartyUtil.class.getClassLoader(), "oracle/dbtools/db/dbutilsql.xml")); //$NON-NLS-1$
        }
        return s_xml;
    }

    protected ThirdPartyUtil(String a_productName, Connection a_conn) {
        super(a_productName, a_conn);
    }

    public void setDBAction(String a_action) {
        // A null action is bound as an empty string, so the statement always receives exactly one
        // argument.
        execute(getXMLQueries().getQuery("ACTION", this.m_conn).getSql(), Collections.singletonList(a_action == null ? "" : a_action)); //$NON-NLS-1$
    }

    public void setDBModuleAction(String a_module) {
        // Binds two arguments in order, the product name and then the module, with a null module
        // sent as an empty string.
        execute(getXMLQueries().getQuery("MODULE", this.m_conn).getSql(), Arrays.asList( //$NON-NLS-1$
                s_prodName, a_module == null ? "" : a_module)); //$NON-NLS-1$
    }

    public String getDBMSOUTPUT() {
        return ""; //$NON-NLS-1$
    }

    /**
     * Runs the ERR_SQL query for the given statement and returns the error offset it reports.
     */
    public int getErrorOffset(final String a_sql) {
        return lockForOperation(new OperImpl<Integer>() {

            @Override
            public Integer call() throws SQLException {
                CallableStatement stmt = null;
                // If the connection lock is not obtained, nothing is executed and the method falls
                // through to return 0.
                if (s_conns.lock(m_conn))
                    try {
                        final Query q = getXMLQueries().getQuery("ERR_SQL", m_conn);
                        stmt = m_conn.prepareCall(q.getSql());
                        LOGGER.info(Messages.getString("DBUtil.55") + q.getSql());
                        // The statement text is bound to both the first and second placeholders;
                        // the third is an INTEGER out parameter holding the offset read back.
                        stmt.setString(1, a_sql);
                        stmt.setString(2, a_sql);
                        stmt.registerOutParameter(3, Types.INTEGER);
                        stmt.execute();
                        return stmt.getInt(3);
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (SQLException ex) {
                            }
                        }
                        s_conns.unlock(m_conn);
                    }
                return 0;
            }
        }, 0);
    }

    protected boolean hasTransaction() {
        return lockForOperation(new OperImpl<Boolean>() {

            @Override
            public Boolean call() throws SQLException {
                if (m_conn == null || m_conn.isClosed())
                    return false;
                Query q = getXMLQueries().getQuery("TRANSACTION", m_conn); //$NON-NLS-1$
                // Reports true only when the TRANSACTION query's single column comes back with a
                // value that has length.
                return ModelUtil.hasLength(executeOracleReturnOneCol(q.getSql(), Collections.EMPTY_MAP));
            }
        }, Boolean.FALSE).booleanValue();
    }

   @Override
   protected boolean isOracleConnectionAlive() {
       return false;
   }

    @Override
    public String addDbQuotes(String value, boolean apply) {
        char c = getQuoteCharacter();
        // Quotes only when apply is true and the value does not already contain the quote
        // character anywhere. With a double quote, abc becomes "abc", while a"b is returned
        // unchanged. The value must be non-null when apply is true.
        return (apply) ? ((value.indexOf(c) >= 0) ? value : c + value + c) : value;
    }
}

/*
 * Specialises DBUtil for Oracle. Named SQL statements are loaded once from an XML resource and
 * looked up per connection, and statements are prepared as callable statements so that PL/SQL
 * blocks can run through the same paths. The class sets the session module and action and reads
 * server output in a loop. It also finds error offsets, detects open transactions and resolves
 * object names, falling back to a schema lookup. Operations that touch the shared connection run
 * inside lockForOperation, and getErrorOffset also takes the s_conns lock.
 */
package oracle.dbtools.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.Version;
import oracle.jdbc.OracleTypes;

@SuppressWarnings("deprecation")
final class OracleUtil extends DBUtil {
    private static QueryXMLSupport s_xml;

    /**
     * Lazily loads the query definitions on the first call and shares them across all instances;
     * the method is synchronized so two threads cannot both load the resource.
     */
    protected synchronized static QueryXMLSupport getXMLQueries() {
        if (s_xml == null) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(DBUtil.class.getClassLoader(),
                "/oracle/dbtools/db/dbutilsql.xml"));
        }
        return s_xml;
    }

    OracleUtil(String prodName, Connection conn) {
        super(prodName, conn);
    }

    @Override
    public ResultSetWrapper executeQuery(String sql, Map<String, ?> binds) {
        return executeOracleQuery(sql, binds);
    }

    @Override
    protected PreparedStatement prepareQuery(String sql) throws SQLException {
        // Uses prepareCall rather than prepareStatement so that anonymous PL/SQL blocks as well as
        // plain queries can be prepared by the base class.
        return (PreparedStatement) m_conn.prepareCall(sql);
    }

    @Override
    protected String fetchDbVersionImpl() throws SQLException {

        // Falls back to "10.1" when no banner token looks like a dotted version.
        String dbVersion = "10.1";
        String verString =
            executeReturnOneCol("select * from v$version where banner like '%Oracle%'");
        for (String verStr : verString.split(" ")) {
            String pattern = ".*[0-9]\\.+[0-9]\\.+.*";
            if (Pattern.matches(pattern, verStr)) {
                dbVersion = verStr;
                break;
            }
        }
        return dbVersion;
    }

    @Override
    public void setDBAction(String actionName) {
        if (actionName == null) {
            actionName = "";
        }
        execute(getXMLQueries().getQuery("ACTION", m_conn).getSql(),
            Collections.singletonList(actionName));
    }

    @Override
    public void setDBModuleAction(String actionName) {
        if (actionName == null) {
            actionName = "";
        }

        // MODULE takes two binds in order: the product name given at construction, then the
        // action, with null turned into an empty string.
        execute(getXMLQueries().getQuery("MODULE", m_conn).getSql(), java.util.Arrays.asList(s_prodName,
            actionName));
    }

    private static final Version LG_BUFFER_REQ_VERSION = new Version("10.2");

    private boolean largeBuffer(Connection conn) {
        // True when the server version is 10.2 or later; this chooses between the four-parameter
        // and three-parameter forms of the GET_DBMSOUTPUT call.
        return LG_BUFFER_REQ_VERSION.compareTo(getDbVersion(conn)) <= 0;
    }

    @Override
    public String getDBMSOUTPUT() {
        return lockForOperation(new OperImpl<String>() {

            @Override
            public String call() throws SQLException {

                StringBuilder sb = new StringBuilder();

                CallableStatement stmt = null;
                try {
                    Query query = getXMLQueries().getQuery("GET_DBMSOUTPUT", m_conn);
                    stmt = (CallableStatement) m_conn.prepareCall(query.getSql());
                    if (largeBuffer(m_conn)) {
                        // Parameter 2 is the status checked by the loop, and parameter 3 (plus 4
                        // on newer servers) holds text; parameter 1 is an input set before each
                        // call.
                        stmt.registerOutParameter(2, OracleTypes.INTEGER);
                        stmt.registerOutParameter(3, OracleTypes.VARCHAR);
                        stmt.registerOutParameter(4, OracleTypes.VARCHAR);
                    } else {
                        stmt.registerOutParameter(2, OracleTypes.INTEGER);
                        stmt.registerOutParameter(3, OracleTypes.VARCHAR);
                    }
                    // fetch lines until the status out parameter reports no more output
                    do {
                        // The input is reset to 1000 before every execution; the loop always runs
                        // at least once, even when there is no output.
                        stmt.setInt(1, 1000);
                        stmt.executeUpdate();
                        // On newer servers parameter 3 is appended bare and parameter 4 is
                        // followed by a newline, so one newline is added per round even when both
                        // are null.
                        if (largeBuffer(m_conn)) {
                            String line = stmt.getString(3);
                            if (line != null) {
                                sb.append(line);
                            }
                            line = stmt.getString(4);
                            if (line != null) {
                                sb.append(line + "\n");
                            } else {
                                sb.append("\n");
                            }
                        } else {
                            // On older servers each fetched text is ended with a newline; a null text
                            // adds a newline only while the status reports more output.
                            String line = stmt.getString(3);
                            if (line != null) {
                                sb.append(line + "\n");
                            } else if (stmt.getInt(2) != 1) {
                                sb.append("\n");
                            }
                        }
                    } while (stmt.getInt(2) != 1);
                } finally {
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                    } catch (SQLException e) {
                    }
                }
                return sb.toString();
            }
        }, "");
    }

    @Override
    protected boolean isOracleConnectionAlive() {
        // The connection counts as alive when the IS_ALIVE statement runs through execute, which
        // returns a boolean.
        return execute(getXMLQueries().getQuery("IS_ALIVE", m_conn).getSql(), Collections.EMPTY_LIST);
    }


    @Override
    public int getErrorOffset(final String sql) {
        return lockForOperation(new DBUtil.OperImpl<Integer>() {

            @Override
            public Integer call() throws SQLException {
                CallableStatement stmt = null;
                // When the s_conns lock on this connection cannot be taken, the else branch
                // returns 0 without running the query; when it is taken, the finally block
                // releases it.
                if(s_conns.lock(m_conn))
                try {

                    Query query = getXMLQueries().getQuery("ERR_SQL", m_conn);
                    stmt = (CallableStatement) m_conn.prepareCall(query.getSql());
                    LOGGER.info(Messages.getString("DBUtil.55") + query.getSql());
                    // The same SQL text is bound twice, as parameters 1 and 2, and the offset
                    // comes back in integer out parameter 3.
                    stmt.setString(1, sql);
                    stmt.setString(2, sql);
                    stmt.registerOutParameter(3, OracleTypes.INTEGER);
                    stmt.execute();
                    return stmt.getInt(3);
                } finally {
                    try {
                        if (stmt != null) {
                            stmt.close();
                        }
                    } catch (SQLException e) {
                    }
                    s_conns.unlock(m_conn);
                }
				else return 0;
            }
        }, 0);
    }

    @Override
    protected boolean hasTransaction() {
        return lockForOperation(new OperImpl<Boolean>() {
            @Override
            public Boolean call() throws SQLException {
                // A missing or closed connection reports no transaction without querying.
                if (m_conn == null || m_conn.isClosed()) {
                    return false;
                }
                Query xmlQuery = getXMLQueries().getQuery("TRANSACTION", m_conn);
                // A transaction is reported when the TRANSACTION query returns a non-empty first
                // column; null or empty text means none.
                return ModelUtil.hasLength(executeOracleReturnOneCol(xmlQuery.getSql(),
                    Collections.EMPTY_MAP));
            }
        }, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String,String> resolveName(String inName) {
        final String schemaOwner;
        String ownerName = null;
        String nameToTest = null;
        // "SCOTT.EMP" gives owner SCOTT and name EMP, and "EMP" gives only a name; three or more
        // parts such as "A.B.C" leave the whole input as the name with no owner.
        String[] split = inName.split("\\.");
        if (split.length == 2) {
            schemaOwner = split[1];
            ownerName = split[0];
        } else if (split.length == 1) {
            schemaOwner = split[0];
        } else {
            schemaOwner = inName;
        }
        nameToTest = scrubObjectName(schemaOwner);
        if (ownerName != null) {
            ownerName = scrubObjectName(ownerName);
        }

        final String SQL_NAME;
        // The code uses the element at index 0 as the remote object name and the one at index 1 as
        // the link appended after the at-sign.
        String[] dbLink = resolveDBLink(nameToTest);
        final Map binds = new HashMap();

        if (dbLink != null) {
            // Rank 0 is a direct object in the owner's schema (or the current schema when OWNER is
            // null); synonym hits rank 10 when the synonym owner matches that schema and 20
            // otherwise. Within a rank, rows sort by object type, and any type not listed gets 6.
            final StringBuilder dbLinkSql =
                new StringBuilder().append("select object_type,owner,object_name,rank from (").append("    select object_type,owner,object_name,0 rank").append("    from all_objects@").append(dbLink[1]).append("  where object_name = :NAME  ").append("  and UPPER(owner) = nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA')))  ").append("  and object_type not in ( 'SYNONYM' )   ").append("  union all  ").append("  select ao.object_type,ao.owner,ao.object_name,decode(UPPER(syn.owner), nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA'))),10,20)  ").append("  from all_objects@").append(dbLink[1]).append(" ao,all_synonyms syn  ").append("  where ao.owner = syn.table_owner  ").append("  and   ao.object_name = syn.table_name  ").append("  and   syn.synonym_name = :NAME  ").append(" ) where object_type not in ('PACKAGE BODY') and rownum < 100 order by rank,")
                         .append("  CASE object_type ").append("    WHEN 'TABLE' ").append("    THEN 0 ").append("    WHEN 'VIEW' ").append("    THEN 1 ").append("    WHEN 'INDEX' ").append("    THEN 2 ").append("    WHEN 'PACKAGE' ").append("    THEN 3 ").append("    WHEN 'PACKAGE BODY' ").append("    THEN 4 ").append("    ELSE 6 ").append("  END");
            SQL_NAME = dbLinkSql.toString();
            binds.put("NAME", dbLink[0]);
            binds.put("OWNER", ownerName);
        } else {
            // The local form also keeps only synonyms owned by the requested schema, or PUBLIC
            // when no owner is given; unlisted object types sort last with 5. Both forms drop
            // package bodies and stop at 99 rows.
            final StringBuilder nameSql =
                new StringBuilder().append("select object_type,owner,object_name,rank from (").append("    select object_type,owner,object_name,0 rank").append("    from all_objects").append("    where object_name = :NAME").append("    and UPPER(owner) = nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA')))").append("    and object_type not in ( 'SYNONYM' )")
                         .append(" ").append("    union all").append("    select ao.object_type,ao.owner,ao.object_name,decode(UPPER(syn.owner), nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA'))),10,20)").append("    from all_objects ao,all_synonyms syn").append("    where ao.owner = syn.table_owner").append("    and   ao.object_name = syn.table_name").append("    and   syn.synonym_name = :NAME").append("    and ( UPPER(syn.owner) = nvl(:OWNER,UPPER(sys_context('USERENV', 'CURRENT_SCHEMA'))) \n").append("        OR UPPER(syn.owner) = nvl(:OWNER,'PUBLIC') ) ) where object_type not in ('PACKAGE BODY') and rownum < 100 order by rank,")
                         .append("  CASE object_type ").append("    WHEN 'TABLE' ").append("    THEN 0 ").append("    WHEN 'VIEW' ").append("    THEN 1 ").append("    WHEN 'INDEX' ").append("    THEN 2 ").append("    WHEN 'PACKAGE' ").append("    THEN 3 ").append("    WHEN 'PACKAGE BODY' ").append("    THEN 4 ").append("    ELSE 5 ").append("  END");
            SQL_NAME = nameSql.toString();

            binds.put("NAME", nameToTest);
            binds.put("OWNER", ownerName);
        }

        List lookupRows = executeReturnList(SQL_NAME, binds);
        // nothing found for an unqualified name: try it as a schema name
        if( lookupRows.size() == 0 && nameToTest != null && ownerName == null) {
            
            // The fallback runs only for an unqualified name: it reuses the binds map with OWNER
            // set to that name and returns one SCHEMA row when a user with that name exists.
            final String SQL_NAME2 = "select 'SCHEMA' object_type , :OWNER owner , :OWNER object_name from all_users where username = :OWNER";
            binds.put("OWNER", nameToTest);
            lookupRows = executeReturnList(SQL_NAME2, binds );
        }
        
        Map row = null;
        if (lookupRows.size() > 0) {
            // Only the best-ranked first row is returned; the result is null when nothing matched.
            row = (Map) lookupRows.get(0);
        }
		String ot;
		// Any object type containing "TABLE PARTITION" is reported as plain TABLE, by changing the
		// returned row in place.
		if(row!= null && (ot=(String)row.get("OBJECT_TYPE"))!=null && ot.indexOf("TABLE PARTITION")!=-1)
			row.put("OBJECT_TYPE", "TABLE");
        return row;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String executeReturnOneCol(String sql, Map<String, ?> binds) {
        return executeOracleReturnOneCol(sql, binds);
    }

    @Override
    public String executeReturnOneCol(String sql) {
        // A null bind map is passed through, and prepareExecuteImpl then skips binding.
        return executeOracleReturnOneCol(sql, null);
    }

    @Override
    protected PreparedStatement prepareExecuteImpl(String sqlPlusCmd, Map<String, ?> binds) throws SQLException {
        CallableStatement stmt = null;
        // Callable statements let SQL*Plus-style commands and PL/SQL blocks share this path;
        // binding happens only when a map is given.
        stmt = (CallableStatement) m_conn.prepareCall(sqlPlusCmd);
        LOGGER.info(Messages.getString("DBUtil.17") + sqlPlusCmd);
        if (binds != null) {
            bind(stmt, binds);
        }
        return stmt;
    }

}

package oracle.dbtools.worksheet.sqlcodeadvisor;

import java.math.BigInteger;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.IdeSubject;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;

/**
 * Per-worksheet cache that maps statement text to SQL_ID, and SQL_ID to the advice held for it.
 */
public class CodeAdvisorCache extends IdeSubject
{
    private boolean m_flushable;
    /**
     * The URL of the worksheet being tracked.
     */
    private URL m_codeURL;
    /**
     * Maps the SQL text of a statement in the Worksheet to a SQL_ID.
     */
    private Map<String, String> m_sqlToSqlId = new HashMap<String, String>();
    /** Maps a SQL_ID to the advice info held for it. */
    private Map<String, AdviceInfo> m_sqlIdToAdviceInfo = new HashMap<String, AdviceInfo>();
    static CodeAdvisorCache s_instance;
    // One cache per worksheet URL.
    static Map<URL, CodeAdvisorCache> s_sqlAtURL = new HashMap<URL, CodeAdvisorCache>();

    /**
     * Replaces any cache already held for the same URL. s_sqlAtURL is a plain HashMap.
     */
    public static CodeAdvisorCache initialize(URL url)
    {
        CodeAdvisorCache codeAdvisorCache = new CodeAdvisorCache();
        codeAdvisorCache.m_codeURL = url;
        // Don't flush the new cache.
        codeAdvisorCache.m_flushable = false;
        s_sqlAtURL.put(url, codeAdvisorCache);
        return codeAdvisorCache;
    }


    /**
     * @return The URL of the Worksheet being tracked by this instance.
     */
    URL getURL()
    {
        return m_codeURL;
    } // getURL
    /**
     * @return Whether this cache may be flushed.
     */
    boolean isFlushable()
    {
        return m_flushable;
    } // isFlushable


    void setFlushable(boolean flush)
    {
        m_flushable = flush;
    } // setFlushable
    /**
     * Use the SQL_IDs in the Advice Info list to make a set of sql_ids in the cache.
     *
     *
     * @param infos
     *
     * @return
     */
    public Set<String> getSqlIds(List<AdviceInfo> infos)
    {
        // Uses an advice's own SQL_ID if it has one, otherwise looks its text up. Entries with
        // neither are skipped, and a null list gives an empty set.
        Set<String> sqlIds = new HashSet<String>();
        if (infos != null)
        {
            for (AdviceInfo advice : infos)
            {
                String sqlId = advice.getSqlId();
                if (sqlId != null)
                {
                    sqlIds.add(sqlId);
                }
                else
                {
                    String sql = advice.getSql();
                    if (sql != null)
                    {
                        sqlId = m_sqlToSqlId.get(sql);
                        if (sqlId != null)
                        {
                            sqlIds.add(sqlId);
                        }
                    }
                }
            }
        }
        return sqlIds;
    } // getSqlIds

    public String getSqlId(String sql)
    {
        return m_sqlToSqlId.get(sql);
    }
    /**
     * Return a collection of AdviceInfo objects from the cache being tracked. The information may be used to display in a Navigator of the
     * Advice to give.
     *
     *
     * @return
     */
    public Collection<AdviceInfo> getAdviceInfos()
    {
        return m_sqlIdToAdviceInfo.values();
    } // getAdviceInfos
    /**
     *
     * @param sql
     *
     * @return
     */
    public AdviceInfo getAdviceInfo(String sql, boolean isSqlId)
    {
        if (isSqlId)
        {
            return m_sqlIdToAdviceInfo.get(sql);
        }
        // Text that was never registered gives null.
        return m_sqlIdToAdviceInfo.get(getSqlId(sql));
    }
    /**
     * Remove the Advice Info entries from the cache whose SQL_IDs are not associated with the given list of AdviceInfo objects.
     */
    public void cleanupCache(List<AdviceInfo> infos)
    {
        Set<String> sqlIds = getSqlIds(infos);
        for (String sqlId : new ArrayList<String>(m_sqlIdToAdviceInfo.keySet()))
        {
            // Entries still referenced by infos are kept and only logged; the others are dropped
            // from both maps.
            if (sqlIds.contains(sqlId))
            {
                AdviceInfo ai = m_sqlIdToAdviceInfo.get(sqlId);
                CodeAdvisor.displayWarning(0, 0, 0, "contentsOfCache: url=" + getURL() + ", sqlid=" + sqlId + ", sql=" + ai.getSql() + "\n");
            }
            else
            {
                AdviceInfo ai = m_sqlIdToAdviceInfo.get(sqlId);
                // Both maps change together under the instance lock so that text and SQL_ID stay
                // paired.
                synchronized (this)
                {
                    m_sqlIdToAdviceInfo.remove(sqlId);
                    m_sqlToSqlId.remove(ai.getSql());
                }
                CodeAdvisor.displayWarning(0, 0, 0, "cleanupCache: url=" + getURL() + ", sqlid=" + sqlId + ", sql=" + ai.getSql() + "\n");
            }
        }
        CodeAdvisor.displayWarning(0, 0, 0, "cleanupCache: url=" + getURL() + " leaves sqlToSqlId size=" + m_sqlToSqlId.size() +
                                   " and sqlIdToAdviceInfo size=" + m_sqlIdToAdviceInfo.size() + "\n");
    }


    /**
     * Store the Advice Information about the Worksheet's SQL statement in a cache using the SQL_ID as a key. This method should work even when there
     * is no database connection, but in that case a null is returned.
     *
     * @param adviceInfo The advice info holding the SQL statement as written in the Worksheet.
     * @param connString The connection string used to compute the SQL_ID against the database.
     *
     * @return The Advice Information will be null if there is no database connection or it can not be resolved, but it does exist if not null.
     */
    public AdviceInfo register(AdviceInfo adviceInfo, String connString)
    {
        AdviceInfo registerAdviceInfo = null;
        // Text already registered reuses the stored entry with no database call. The new positions
        // are copied into the stored entry, and its advice is copied back into the new one.
        if (m_sqlToSqlId.containsKey(adviceInfo.getSql()))
        {
            AdviceInfo prevAdviceInfo = getAdviceInfo(getSqlId(adviceInfo.getSql()), true);
            prevAdviceInfo.syncPositionalInfo(adviceInfo);
            adviceInfo.syncAdviceInfo(prevAdviceInfo);
            return prevAdviceInfo;
        }
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet stable = null;
        boolean codeAdvisorConnectionLocked = false;
        try
        {
            conn = getConnection(connString, false);
            // Waits up to 10000 ms for the connection lock. If it is not obtained, nothing is
            // registered and null is returned.
            codeAdvisorConnectionLocked =
                    Connections.getInstance().tryLock(conn, 10000L);
            if (codeAdvisorConnectionLocked)
            {
                ps =
                        conn.prepareStatement("select sys.dbms_sqltune_util0.sqltext_to_sqlid(?), sys.dbms_sqltune_util0.sqltext_to_signature(?,1) from dual");
                // Both placeholders get the same text with '\0' appended, so the SQL_ID and the
                // signature come from identical input.
                ps.setString(1, adviceInfo.getSql() + '\0');
                ps.setString(2, adviceInfo.getSql() + '\0');
                stable = ps.executeQuery();
                while (stable.next())
                {
                    String sql_id = stable.getString(1);
                    // The signature comes back as a decimal and is converted to BigInteger, which
                    // drops any fraction.
                    BigInteger forceMatchingSignature = stable.getBigDecimal(2).toBigInteger();
                    adviceInfo.setSqlId(sql_id);
                    adviceInfo.setForceMatchingSignature(forceMatchingSignature);
                    synchronized (this)
                    {
                        m_sqlToSqlId.put(adviceInfo.getSql(), sql_id);
                        m_sqlIdToAdviceInfo.put(sql_id, adviceInfo);
                        registerAdviceInfo = adviceInfo;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // unable to connect, this will be ok
        }
        finally
        {
            if (stable != null)
            {
                try
                {
                    stable.close();
                }
                catch (SQLException e)
                {
                    // ignore exception, it's ok, can't close it
                }
            }
            if (ps != null)
            {
                try
                {
                    ps.close();
                }
                catch (SQLException e)
                {
                    // ignore exception, it's ok, can't close it
                }
            }
            // Only the lock is released; the connection stays open because getConnection may hand
            // out a shared or cached one.
            if (codeAdvisorConnectionLocked)
            {
                Connections.getInstance().unlock(conn);
            }
        }
        return registerAdviceInfo;
    } // register


    /**
     * Perform the Advice operation against the database and place the result in the advice object.
     *
     *
     * @param adviceInfo The Advice Info object to analyze.
     * @param connectionString
     *
     * @return
     */
    public boolean analyze(AdviceInfo adviceInfo, String connectionString)
    {
        boolean analyzed = false;
        // Only text that register resolved to a SQL_ID is analyzed; anything else returns false.
        if (m_sqlToSqlId.containsKey(adviceInfo.getSql()))
        {
            AdviceInfo storedAdviceInfo = getAdviceInfo(getSqlId(adviceInfo.getSql()), true);
            ArrayList<Advice> advice = null;
            if (storedAdviceInfo.getAdvice().size() > 0)
            {
                // Advice already present is kept, and false is returned, unless a refresh was
                // requested.
                if (!storedAdviceInfo.isRefreshRequested())
                    return analyzed;
                else
                    storedAdviceInfo.removeAdvice();
            }
            Connection conn = null;
            PreparedStatement ps = null;
            ResultSet stable = null;
            boolean codeAdvisorConnectionLocked = false;
            try
            {
                conn = getConnection(connectionString, false);
                codeAdvisorConnectionLocked =
                        Connections.getInstance().tryLock(conn, 10000L);
                if (codeAdvisorConnectionLocked)
                {
                    advice = storedAdviceInfo.getAdvice();
                    // Runs one query per name key in m_queryGroupMap; the group values are not
                    // used here.
                    for (String grpName : (Set<String>) m_queryGroupMap.keySet())
                    {
                        String sql = getQuery(conn, grpName);
                        Map binds = new HashMap<String, String>();
                        binds.clear();
                        binds.put("SQLID", storedAdviceInfo.getSqlId());
                        binds.put("SIGNATURE", storedAdviceInfo.getForceMatchingSignature().toString());
                        ps = conn.prepareStatement(sql);
                        DBUtil.bind(sql, ps, binds);
                        stable = ps.executeQuery();
                        // Each row adds an Advice whose text repeats "AdviceInputFound" once per
                        // row so far, so the third row adds three copies.
                        String adviceInputFound = "";
                        while (stable.next())
                        {
                            adviceInputFound += "AdviceInputFound";
                            advice.add(new Advice(adviceInputFound, 0, 0));
                        }
                        stable.close();
                        stable = null;
                        ps.close();
                        ps = null;
                    }
                    // With no rows, a placeholder is stored and a refresh is flagged so the next
                    // analyze queries again.
                    if (advice.size() == 0)
                    {
                        // we didn't find the data but ash and dbenv data may arrive later so cache not ready yet
                        advice.add(new Advice("No information found for this SQL statement", 0, 0));
                        storedAdviceInfo.setRefreshRequested(true);
                    }
                    else
                    {
                        storedAdviceInfo.setRefreshRequested(false);
                    }
                    storedAdviceInfo.setAdvice(advice);
                    analyzed = true;
                }
            }
            catch (Exception e)
            {
                // unable to connect, this will be ok
            }
            finally
            {
                if (stable != null)
                {
                    try
                    {
                        stable.close();
                    }
                    catch (SQLException e)
                    {
                        // ignore exception, it's ok, can't close it
                    }
                }
                if (ps != null)
                {
                    try
                    {
                        ps.close();
                    }
                    catch (SQLException e)
                    {
                        // ignore exception, it's ok, can't close it
                    }
                }
                if (codeAdvisorConnectionLocked)
                {
                    Connections.getInstance().unlock(conn);
                }
            }
        }
        return analyzed;
    } // analyze

    public String getQueryFile()
    {
        // Resource path on the classpath that getQuery reads its queries from.
        return "/oracle/dbtools/worksheet/sqlcodeadvisor/CodeAdvisorQueries.xml";
    }

    public final String getQuery(Connection conn, String name)
    {
        Query query = getQueryFromFile(conn, name, getQueryFile());
        return query == null ? null : query.getSql();
    }

    public Query getQueryFromFile(Connection conn, String name, String queryFile)
    {
        QueryXMLSupport qxs = QueryXMLSupport.getQueryXMLSupport(queryFile);
        return qxs.getQuery(name, conn);
    }
    @Override
    public String toString()
    {
        return getURL().toString();
    } // toString


    private static Map<String, Connection> connCache = new HashMap<String, Connection>();
    private static final String ASHBASIC = "ash_basic";
    private static final String SQLAREABASIC = "sqlarea_basic";
    private static final String DBENVBASIC = "dbenv_basic";
    private static final String ACTIVESESSIONHISTORY = "ASH";
    private static final String AUTOMATEDWORKLOADREPOS = "AWR";
    private static final String DATABASEENVIRONMENT = "ENV";

    /**
     * connString is either a connection name known to Connections, or
     * "jdbc:oracle:thin:@...,user,password". Thin connections are cached by "url,user" unless
     * cloneAlways is set, which opens an uncached one. The password token is read only on a cache
     * miss.
     */
    static Connection getConnection(String connString, boolean cloneAlways) throws DBException, ClassNotFoundException, SQLException,
                                                                                   ConnectionException
    {
        Connection conn = null;
        if (!connString.startsWith("jdbc:oracle:thin:@"))
        {
            if (cloneAlways)
            {
                conn = Connections.getInstance().cloneConnection(connString);
            }
            else
            {
                conn = Connections.getInstance().getConnection(connString, false);
            }
            // A null from Connections becomes an SQLException, so callers treat it as having no
            // connection.
            if (conn == null)
            {
                throw new java.sql.SQLException("Failed to obtain database connection");
            }
        }
        else
        {
            StringTokenizer st = new StringTokenizer(connString, ",");
            String url = st.nextToken();
            String username = st.nextToken();
            if (connCache.containsKey(url + "," + username) && !cloneAlways)
            {
                conn = connCache.get(url + "," + username);
            }
            else
            {
                String password = st.nextToken();
                Class.forName("oracle.jdbc.OracleDriver");
                conn = DriverManager.getConnection(url, username, password);
                if (!cloneAlways)
                {
                    connCache.put(url + "," + username, conn);
                }
            }
        }
        return conn;
    }
    /**
     * Query names mapped to the group they belong to.
     */
    private static HashMap m_queryGroupMap = new HashMap(7);
    /**
     * Only ash_basic and sqlarea_basic are mapped, so analyze runs exactly these two queries.
     */
    static
    {
        m_queryGroupMap.put(ASHBASIC, ACTIVESESSIONHISTORY);
        m_queryGroupMap.put(SQLAREABASIC, AUTOMATEDWORKLOADREPOS);
    }

} // CodeAdvisorCache

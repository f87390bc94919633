/*
 * Wraps one JDBC connection and caches prepared statements keyed by their SQL text, counting cache
 * hits and misses for a summary string. Every lookup goes through the lazy cache getter, so after
 * releaseCache closes the statements and drops the map, the next lookup builds a fresh empty cache
 * with zeroed counters. Commit acts only when there is a connection in manual-commit mode.
 */
package oracle.dbtools.metadata.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

public class PersistenceManager
{

	// Our connection
	private Connection m_conn;

	// Cache of prepared statements
	private Hashtable<String, PreparedStatement> m_preparedStatementCache;
	
	/**
	 * Hit and miss counters are reset whenever a new cache is created and feed the ratio in
	 * debugCache.
	 */
	private int m_cacheHitCount;
	private int m_cacheMissCount;

	public PersistenceManager(Connection conn)
	{
		m_conn = conn;
		m_preparedStatementCache = new Hashtable<String, PreparedStatement>();
		m_cacheHitCount = 0;
		m_cacheMissCount = 0;
	}

	public Connection getConn()
	{
		return m_conn;
	}

	public void commit() throws SQLException
	{
		// JDBC throws from commit() on an auto-commit connection, so the call is skipped in that
		// mode and when no connection is set.
		if (m_conn != null && !m_conn.getAutoCommit())
		{
			m_conn.commit();
		}
	}

	public void rollback() throws SQLException
	{
		m_conn.rollback();
	}

	public PreparedStatement getPreparedStatement(String sql) throws SQLException {
		return getPreparedStatement(sql,null);
	}
	
	/**
	 * The cache key is only the SQL text, so keys matter only on a miss; a later call with the
	 * same SQL gets the statement cached first, whatever keys it passes.
	 */
	public PreparedStatement getPreparedStatement(String sql,String[] keys) throws SQLException
	{
		// Using the getter rather than the field recreates the map if releaseCache dropped it.
		PreparedStatement preparedStatement = getPreparedStatementCache().get(sql);

		if (preparedStatement == null)
		{
			m_cacheMissCount++;
			if(keys == null) {
				preparedStatement = getConn().prepareStatement(sql);
			}
			else {
				preparedStatement = getConn().prepareStatement(sql,keys);
			}
			// The field is non-null here because the getter just ensured it.
			m_preparedStatementCache.put(sql,preparedStatement);
		} 
		else {
			m_cacheHitCount++;
		}

		return preparedStatement;
	}
	
	public String debugCache(){
		if (m_cacheMissCount+m_cacheHitCount == 0) {
			// avoid divide by zero error.
		    return String.format("Cache contains %d items.  Hit count=%d, Miss count=%d",
		    		m_preparedStatementCache.size(),  
		    		m_cacheHitCount,m_cacheMissCount);
		} else {
		    // Example: 3 hits and 1 miss give 100 * 3 / 4 = 75.0000%.
		    return String.format("Cache contains %d items.  Hit count=%d, Miss count=%d, ratio=%2.4f%%",
		    		       m_preparedStatementCache.size(),
		    		       m_cacheHitCount,m_cacheMissCount,
		    		      100f * m_cacheHitCount / (m_cacheMissCount+m_cacheHitCount));
		}		
	}

	/**
	 * Turning the statement cache off closes the statements it holds (as releaseCache); the next
	 * lookups start a new cache.
	 */
	public void setCacheOn(boolean on)
	{
		if (!on)
		{
			releaseCache();
		}
	}

	public void releaseCache()
	{
		if (m_preparedStatementCache != null) {
			for (PreparedStatement ps : m_preparedStatementCache.values())
			{
				CloseableResultSet.close(ps, null);
			}
		}
		// The map is nulled rather than cleared, so getPreparedStatementCache rebuilds it on the
		// next lookup.
		m_preparedStatementCache = null;
		m_cacheHitCount = 0;
		m_cacheMissCount = 0;		
	}

	// Runs a dummy query once through the statement cache and closes it.
	private void refreshOracleCursors()
	{
		try
		{
			PreparedStatement preparedStatement = getPreparedStatement("select 'dummy cursor to refresh' from dual");
			preparedStatement.executeQuery().close();
			preparedStatement.close();
			preparedStatement = null;
		} catch (Exception e)
		{
			// do nothing
		}
	}
	private Hashtable<String, PreparedStatement> getPreparedStatementCache()
	{
		if (m_preparedStatementCache == null)
		{
			m_preparedStatementCache = new Hashtable<String, PreparedStatement>();
			m_cacheHitCount = 0;
			m_cacheMissCount = 0;
		}

		return m_preparedStatementCache;
	}
	
}

/*
 * Gives static access to queries by key: getQuery looks up a shared QueryItem in QueryDB and wraps
 * its pk, while putQuery and getQueries keep lists of queries in a separate map, synchronized on
 * the class.
 */
package oracle.dbtools.raptor.query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.query.db.QueryDB;
import oracle.dbtools.raptor.query.db.QueryItem;

/**
 * Cache of queries
 *
 */
public final class QueryCache {

	/**
	 * getQuery never reads this; only putQuery and getQueries use it.
	 */
	private static Map<String, List<Query>> _queries = new HashMap<String, List<Query>>();
	
	public static Query getQuery(String key) {
		QueryItem item = QueryDB.getDatabase().findSharedQuery(key);
		if (item != null) {
			return new Query(item.getPk().longValue());
		}
		return null;
	}
	
	public static synchronized void putQuery(String key, List<Query> queries) {
		_queries.put(key, queries);		
	}
	
	public static synchronized List<Query> getQueries(String key) {
		return _queries.get(key);		
	}
	
}

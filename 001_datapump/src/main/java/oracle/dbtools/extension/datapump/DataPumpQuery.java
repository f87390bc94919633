/*
 * Looks up the SQL text for a query id in the bundled datapumpQueries.xml, passing the connection
 * to the XML lookup.
 */
package oracle.dbtools.extension.datapump;

import java.sql.Connection;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class DataPumpQuery {

	public static String getQuery(String id, Connection conn) {
		// The resource is found through this class's own loader.
		QueryXMLSupport xml = QueryXMLSupport.getQueryXMLSupport(
				new MetaResource(DataPumpQuery.class.getClassLoader(), "oracle/dbtools/extension/datapump/datapumpQueries.xml"));
		Query query = xml.getQuery(id, conn);
		// Null comes back when no query matches the id, so callers must check before use.
		String sql = (query == null ? null : query.getSql());
		return sql;
	}
}

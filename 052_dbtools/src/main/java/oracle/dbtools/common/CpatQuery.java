/*
 * Loads a named SQL statement from the bundled CpatQueries.xml for the given connection, returning
 * null when no query matches the id.
 */
package oracle.dbtools.common;

import java.sql.Connection;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class CpatQuery {
	
	public static String getQuery(String id, Connection conn) {
		QueryXMLSupport xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(CpatQuery.class.getClassLoader(),
				"oracle/dbtools/common/CpatQueries.xml"));
		Query q = xml.getQuery(id, conn);
		return (q == null) ? null : q.getSql();
	}

}

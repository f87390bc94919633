/*
 * Lazily builds one QueryXMLSupport from an XML query file on the class path and shares it across
 * callers.
 */
package oracle.dbtools.extension.awrash.utility;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.connections.impl.Connection;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class QueryUtils {

	static QueryXMLSupport suppXml; 
	
	/**
	 * Synchronized so that concurrent first calls build the support only once; later calls get the
	 * cached instance.
	 */
	public static synchronized QueryXMLSupport getXmlQueries() {
		if(suppXml == null) {
			MetaResource resource = new MetaResource(QueryUtils.class.getClassLoader(), "oracle/dbtools/extension/awrash/xml/AwrCommandQueries.xml");
			suppXml = QueryXMLSupport.getQueryXMLSupport(resource);
		}
		return suppXml;
	}

	
	public static void getDbDetails(Connection conn) { 
	}
}

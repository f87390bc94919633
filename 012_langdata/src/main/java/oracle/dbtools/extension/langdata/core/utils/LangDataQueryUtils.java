/*
 * Loads the query definitions from an XML resource on the class path on first request and shares
 * that one loaded object with later callers.
 */
package oracle.dbtools.extension.langdata.core.utils;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class LangDataQueryUtils {
	public static String _version = "";

	static QueryXMLSupport s_xml = null;

	/**
	 * 
	 * @return returns query xml objects
	 */
	public static synchronized QueryXMLSupport getXMLQueries() {
		// Because the method is synchronized, concurrent first calls load the XML only once.
		if (s_xml == null) {
			// lazy load queries
			s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LangDataQueryUtils.class.getClassLoader(),
					"oracle/dbtools/extension/langdata/xml/LangdataCommandQueries.xml"));
		}
		return s_xml;
	}
}

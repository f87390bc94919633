/*
 * Loads the NL2SQL query definitions from the Nl2SqlQueries.xml classpath resource on the first
 * request and returns that same QueryXMLSupport afterwards.
 */
package oracle.dbtools.extension.nl2sql;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * Utility class for loading NL2SQL SQL queries from XML.
 */
final class Nl2SqlQueryUtils {
	private static QueryXMLSupport xmlQueries;

	private Nl2SqlQueryUtils() {
	}

	/**
	 * synchronized so concurrent first calls load the XML once and share one instance.
	 */
	static synchronized QueryXMLSupport getXmlQueries() {
		if (xmlQueries == null) {
			xmlQueries = QueryXMLSupport.getQueryXMLSupport(
					new MetaResource(Nl2SqlQueryUtils.class.getClassLoader(), "oracle/dbtools/extension/nl2sql/sql/Nl2SqlQueries.xml"));
		}
		return xmlQueries;
	}
}

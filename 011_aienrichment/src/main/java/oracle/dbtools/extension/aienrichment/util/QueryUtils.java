/*
 * Loads the query definitions lazily and shares one instance. The synchronized getter makes
 * concurrent first calls build it only once, and later calls return the same object.
 */
package oracle.dbtools.extension.aienrichment.util;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * The named statements of the annotation commands
 * (oracle/dbtools/extension/aienrichment/xml/AIEnrichmentQueries.xml).
 */
public class QueryUtils {

	private static QueryXMLSupport xmlQueries;

	public static synchronized QueryXMLSupport getXMLQueries() {
		if (xmlQueries == null) {
			xmlQueries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(),
					"oracle/dbtools/extension/aienrichment/xml/AIEnrichmentQueries.xml"));
		}
		return xmlQueries;
	}
}

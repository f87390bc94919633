package oracle.dbtools.extension.awrash.utility;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 *
 * Provides access to the named queries in the AWR command queries XML.
 *
 */
public class QueryUtils {
	
	/**
	 * Stays null until getXmlQueries runs.
	 */
	static QueryXMLSupport suppXml;
	
    public QueryUtils() {
    }
    
    public static synchronized QueryXMLSupport getXmlQueries() {
    	if(suppXml == null) {
    		// Created on the first call only; synchronized ensures concurrent first callers share
    		// one instance instead of each loading the XML.
    		suppXml =  QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(), "oracle/dbtools/extension/awrash/xml/AwrCommandQueries.xml"));
    	}
    	return suppXml;
    }

}

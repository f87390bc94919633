/*
 * Loads the MDB statement file from the class path on first use and hands the same QueryXMLSupport
 * to every later caller.
 */
package oracle.dbtools.extension.mdb.utils;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * The named statements of the MDB commands (oracle/dbtools/extension/mdb/xml/MDBQueries.xml).
 */
public class QueryUtils {

    private static QueryXMLSupport xmlQueries;

    /**
     * The method is synchronized so that two first callers cannot both load the file. If loading
     * returns null, the field stays null and the load is tried again on the next call.
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        if (xmlQueries == null) {
            xmlQueries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(QueryUtils.class.getClassLoader(), "oracle/dbtools/extension/mdb/xml/MDBQueries.xml"));
        }
        return xmlQueries;
    }
}

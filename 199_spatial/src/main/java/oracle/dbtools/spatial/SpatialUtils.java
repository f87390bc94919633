/*
 * Static helpers: getQuery reloads Objectsql.xml on every call and returns the named query's SQL
 * for the connection, and replaceAll substitutes text.
 */
package oracle.dbtools.spatial;

import java.sql.Connection;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class SpatialUtils {
    public static String getQuery(String queryName, Connection connection) {
        MetaResource dr = new MetaResource(SpatialUtils.class.getClassLoader(), "/oracle/dbtools/spatial/Objectsql.xml");
        QueryXMLSupport support = QueryXMLSupport.getQueryXMLSupport(dr);
        return support.getQuery(queryName, connection).getSql();
    }
    
    public static String replaceAll(String in, String out, String str) {
        String retval = in;
        int last = retval.lastIndexOf(out);

        if (last != -1) {
            StringBuffer buf = new StringBuffer(retval);
            buf.replace(last, last + out.length(), str);
            // Searching backward from last minus out's length keeps matches apart. For example,
            // "a.b.c" with "." becoming "::" changes index 3 first, then finds index 1, giving
            // "a::b::c".
            while ((last = retval.lastIndexOf(out, last - Math.max(out.length(), 1))) != -1)
                buf.replace(last, last + out.length(), str);
            retval = buf.toString();
        }
        return retval;
    }
}

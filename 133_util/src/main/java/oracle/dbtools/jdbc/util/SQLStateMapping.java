/*
 * Maps a database error code to a SQLState by scanning a JSON table loaded from a classpath
 * resource, rereading and reparsing it on each call.
 */
package oracle.dbtools.jdbc.util;

import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsArray;
import com.fasterxml.jackson.jr.stree.JrsValue;

import java.io.InputStream;
import java.sql.SQLException;

public class SQLStateMapping {


    /**
     * The name is relative, so it resolves inside this class's package directory.
     */
    static String mappingResource = "errorMap.json";

    public static String getSQLState(int errorCode) throws SQLException {
        try {
            InputStream stream = SQLStateMapping.class
                    .getResourceAsStream(mappingResource);
            JSON json =  JSON.std.with(new JacksonJrsTreeCodec());
            // If this node is not an array, the cast fails and control goes to the catch block.
            JrsArray array = (JrsArray) json.treeFrom(stream).get("oraErrorSqlStateSqlExceptionMapping").get("error");
            for (int i = 0; i < array.size(); i++) {
                JrsValue elem = array.get(i);
                int oraErrorFrom = Integer.parseInt(json.asString(elem.get("oraErrorFrom")));
                // An entry with an upper bound matches an inclusive range, so from 1000 to 1099
                // matches 1050; an entry without one matches only its exact code. The first
                // matching entry wins.
                if (json.asString(elem.get("oraErrorTo")) != null) {
                    int oraErrorTo = Integer.parseInt(json.asString(elem.get("oraErrorTo")));
                    if (errorCode >= oraErrorFrom && errorCode <= oraErrorTo) {
                        return elem.get("sqlState").asText();
                    }
                } else {
                    if (errorCode == oraErrorFrom ) {
                        return elem.get("sqlState").asText();
                    }
                }
            }
        } catch (Exception e) {
            // Load or parse failures and a lookup with no match both end in SQLState 99999 with
            // vendor code 17001.
            throw new SQLException(RestjdbcResources.getString("ORA_17001"),"99999",17001);
        }
        throw new SQLException(RestjdbcResources.getString("ORA_17001"),"99999",17001);
    }
}

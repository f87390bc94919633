/*
 * Maps an Oracle error code to a SQLState by reading errorMap.json from this class's package on
 * every call. It walks the error array under oraErrorSqlStateSqlExceptionMapping, and the first
 * entry whose single code or inclusive range contains the code gives the sqlState. Both a lookup
 * failure and an unmatched code become a SQLException with vendor code 17001 and state 99999.
 */
package oracle.dbtools.jdbc.util;

import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsArray;
import com.fasterxml.jackson.jr.stree.JrsString;
import com.fasterxml.jackson.jr.stree.JrsValue;

import java.io.InputStream;
import java.sql.SQLException;

public class SQLStateMapping {
    /**
     * A relative resource name, resolved against this class's package directory.
     */
    static String mappingResource = "errorMap.json";

    public static String getSQLState(int errorCode) throws SQLException {
        try {
            InputStream s = SQLStateMapping.class.getResourceAsStream(mappingResource);
            JSON json = JSON.std.with(new JacksonJrsTreeCodec());
            JrsArray array = (JrsArray) json.treeFrom(s)
                    .get("oraErrorSqlStateSqlExceptionMapping").get("error");

            // Every array entry is checked in order.
            for (int i = 0; i < array.size(); i++) {
                JrsValue elem = array.get(i);

                JrsString errorFromElem = (JrsString) elem.get("oraErrorFrom");
                String errorFromRep = errorFromElem.getValue();

                int oraErrorFrom = Integer.parseInt(errorFromRep);

                JrsString errorToElem = (JrsString) elem.get("oraErrorTo");
                // An entry with oraErrorTo matches an inclusive range: from "1000" to "1999"
                // matches 1500 and 1999. An entry without it matches only its exact code.
                if(errorToElem != null) {
                    String errorToRep = errorToElem.getValue();
                    int oraErrorTo = Integer.parseInt(errorToRep);

                    if (errorCode >= oraErrorFrom && errorCode <= oraErrorTo) {
                        return ((JrsString) elem.get("sqlState")).getValue();
                    }
                }
                else {
                    if (errorCode == oraErrorFrom) {
                        return ((JrsString) elem.get("sqlState")).getValue();
                    }
                }
            }
        }
        catch (Exception e) {
           // Any failure, such as a missing resource, a missing field, a failed cast or a code
           // that is not a number, ends here. getErrorMessage does not call back into this class,
           // so building the message cannot recurse.
           throw new SQLException(ExceptionUtil.getErrorMessage(17001), "99999", 17001);
        }

        // Reached when no entry matches; callers such as ExceptionUtil.throwSQLException then
        // receive this exception instead of their own.
        throw new SQLException(ExceptionUtil.getErrorMessage(17001), "99999", 17001);
    }
}

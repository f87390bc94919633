/*
 * Maps an Oracle error code to a SQLState. It loads errorMap.json, which is resolved relative to
 * this class's package, parses it as a jackson-jr tree on every call, and scans the mapping
 * entries in order. The first entry whose single code or inclusive range holds the code wins. If
 * no entry matches, or any step fails, the method throws a SQLException with the ORA_17001
 * message, SQLState "99999" and vendor code 17001.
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
	
	static String mappingResource = "errorMap.json";
	 
   public static String getSQLState( int errorCode ) throws SQLException {

       try {
           InputStream s = SQLStateMapping.class.getResourceAsStream( mappingResource );
           JSON json = JSON.std.with(new JacksonJrsTreeCodec());
           // If either key is missing, get returns null and the chained call throws. The catch
           // below turns that into the 17001 SQLException.
           JrsArray array = (JrsArray)json.treeFrom(s).get("oraErrorSqlStateSqlExceptionMapping").get("error");

           // Every array element is checked in order, up to and including the last entry.
           for( int i = 0; i < array.size(); i++ ) {
        	   JrsValue elem = array.get( i );
               // oraErrorFrom must be present and stored as a JSON string; a number node fails the
               // cast and non-numeric text fails parseInt, and either failure ends in the 17001
               // error.
               JrsString errorFromElem = (JrsString)(Object)elem.get("oraErrorFrom");
               String errorFromRep = errorFromElem.getValue();
               int oraErrorFrom = Integer.parseInt(errorFromRep);

               JrsString errorToElem =(JrsString)(Object)elem.get("oraErrorTo");
               if (errorToElem != null) {
               	String errorToRep = errorToElem.getValue();
               	int oraErrorTo = Integer.parseInt(errorToRep);
                   // A range is inclusive at both ends: with from "1" and to "10", code 10 matches
                   // and code 11 moves on to the next entry.
                   if ( errorCode >= oraErrorFrom && errorCode <= oraErrorTo ) {
                       return elem.get("sqlState").asText();
                   } 
               } else if  ( errorCode == oraErrorFrom ) {
                   // An entry with no oraErrorTo matches only its exact code.
                   return elem.get("sqlState").asText();
               }
           }
       } catch (Exception e) {
            // Catching Exception also swallows a cast or parse error from a single bad entry, so
            // the rest of the entries are never tried.
            throw new SQLException( RestjdbcResources.getString( "ORA_17001" ), "99999", 17001 );
		}

       // Reached only after every entry was checked without a match.
       throw new SQLException( RestjdbcResources.getString( "ORA_17001" ), "99999", 17001 );
    }

}

/*
 * Static helpers that read SQL arrays from callable statements and bind strings as PL/SQL index-by
 * tables through the Oracle JDBC driver.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

/**
 * Utility class for working with JDBC arrays.
 */
public abstract class JDBCArrays {
   
   private JDBCArrays() { /* NOOP */ }

   public static <T> JDBCArray<T> getArray(CallableStatement stmt, int parameterIndex, Class<T> elementType) throws SQLException {
      final Array array = stmt.getArray(parameterIndex);
      return new JDBCArray<T>(array, elementType);
   }

   /**
    * Copies the collection into an array and delegates; a null collection throws
    * NullPointerException.
    */
   public static void setStringArray(Statement stmt, int index, int longestString, Collection<String> strings) throws SQLException {
      final String[] array = strings.toArray(new String[strings.size()]);
      setStringArray(stmt, index, longestString, array);
   }

   public static void setStringArray(Statement stmt, int index, int longestString, String... strings) throws SQLException {
      final String[] EMPTY = { null };
      
      // The cast throws ClassCastException unless the statement is an Oracle callable statement.
      OracleCallableStatement ocs = (OracleCallableStatement) stmt;
      if ((strings != null) && (strings.length != 0)) {
         // Element count and capacity both equal the array length, and a longestString of 0
         // becomes 255. For example, ["a", "bc"] with 0 binds two elements with a maximum length
         // of 255.
         ocs.setPlsqlIndexTable(index, strings, strings.length, strings.length, OracleTypes.VARCHAR,
               longestString == 0 ? 255 : longestString);
      } else {
         // Null or empty input still binds a one-element table holding null, with a maximum length
         // of 0.
         ocs.setPlsqlIndexTable(index, EMPTY, EMPTY.length, EMPTY.length, OracleTypes.VARCHAR, 0);
      }
   }

}

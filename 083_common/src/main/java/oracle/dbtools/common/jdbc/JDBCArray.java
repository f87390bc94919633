package oracle.dbtools.common.jdbc;

import java.sql.Array;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The elements of a JDBC array, read once; closing it frees the array.
 * 
 * @param <T> the type of the elements
 */
public class JDBCArray<T> implements Iterable<T>, AutoCloseable {

   JDBCArray(Array array, Class<T> elementType) throws SQLException {
      this.array = array;
      // A SQL NULL array has no elements.
      final Object[] values = array == null ? null : (Object[]) array.getArray();
      if (values != null) {
         for (final Object value : values) {
            elements.add(elementType.cast(value));
         }
      }
   }

   @Override
   public Iterator<T> iterator() {
      return elements.iterator();
   }

   @Override
   public void close() throws SQLException {
      if (array != null) {
         array.free();
      }
   }

   private final Array array;

   private final List<T> elements = new ArrayList<T>();
}

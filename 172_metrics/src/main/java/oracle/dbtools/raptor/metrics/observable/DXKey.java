package oracle.dbtools.raptor.metrics.observable;

import java.util.List;

/** A key unique within a table or a map. */
public interface DXKey extends Comparable<DXKey> {

   /** Returns a list of the names of columns that constitute this key.
    */
   public List<String> getNames();

   /** Returns a key column value.
    * @param name the column name
    * @param type the expected argument type
    * @return the requested value or {@code null} when the name is not listed or the parameter type expected does not match the
    * actual.
    */
   public <T extends Comparable<?>> T get(String name, Class<T> type);

} // DXKey

package oracle.dbtools.raptor.metrics.observable;

import java.util.Set;

import javafx.beans.property.ObjectProperty;

/** A row within a table or a map. */
public interface DXRow {

   /** Returns a key of this row.
    */
   public DXKey getKey();

   /** Returns the set of names of all column values held at this time.
    */
   public Set<String> getNames();

   /** Returns a column value.
    * @param name the column name
    * @return the column value property or {@code null} when the name does not correspond to a column value.
    */
   @SuppressWarnings("rawtypes")
   public default ObjectProperty get(String name) {
      // Asking for Comparable accepts any stored value, so only a missing name gives null.
      return get(name, Comparable.class);
   }

   /** Returns a column value.
    * @param name the column name
    * @param type the expected argument type
    * @param <T> the expected argument type
    * @return the column value property or {@code null} when the name is not listed or when the requested type differs from the
    * available/actual one.
    */
   public <T extends Comparable<?>> ObjectProperty<T> get(String name, Class<T> type);

} // DXRow

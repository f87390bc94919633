/*
 * A table row whose cells are held as observable properties keyed by column name. It is built once
 * from a change-event row, and its Key is derived from those same cell properties.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

class Row implements DXRow {

   private final Key key;
   private final Map<String, ObjectProperty<Comparable<?>>> columnMap;


   /**
    * Each key cell name must be among the cell names, because the Key constructor reads its
    * property from columnMap.
    */
   Row(DXTableChanges.Row dXTableRow) {
      columnMap = new HashMap<>();
      for (String colName : dXTableRow.getCellNames()) {
         columnMap.put(colName, new SimpleObjectProperty<>(dXTableRow.getCellValue(colName, Comparable.class)));
      }
      key = new Key(dXTableRow.getRowKey().getKeyCellNames(), columnMap);
   } // Row


    @Override
   public DXKey getKey() {
       return key;
    } // getKey

    @Override
   public Set<String> getNames() {
      return columnMap.keySet();
   } // getNames


   /**
    * Returns the live property rather than its value, so callers can bind to the cell; a null
    * value passes the type check.
    */
   @Override
   public <T extends Comparable<?>> ObjectProperty<T> get(String name, Class<T> type) {
      ObjectProperty<T> column = (ObjectProperty<T>) columnMap.get(name);
      if (column != null) {
         final T value = column.get();
         if ((value == null) || type.isAssignableFrom(value.getClass())) {
            return column;
         } else {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Type mismatch for column ''{0}}'': required ''{1}'', found ''{2}''", new Object[] { name, type.getName(), value.getClass().getName() });
         }
      }
      return null;
   } // get


} // Row

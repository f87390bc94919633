/*
 * An immutable, comparable key made of named column values. It is built either from a change-event
 * key or from a row's cell properties. Equality and ordering walk the key's column names in order.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

class Key implements DXKey {

   private final List<String> keyNames;
   private final Map<String, Comparable<?>> keyMap;


   Key(DXTableChanges.Key key) {
      keyMap = new HashMap<>();
      keyNames = key.getKeyCellNames();
      for (String colName : key.getKeyCellNames()) {
         keyMap.put(colName, key.getCellValue(colName, Comparable.class));
      }
   } // Key


   /**
    * Takes a snapshot of each key column's current property value, so later cell changes do not
    * alter the key. Every name in keyNames must be present in rowMap.
    */
   Key(List<String> keyNames, Map<String, ObjectProperty<Comparable<?>>> rowMap) {
      keyMap = new HashMap<>();
      this.keyNames = keyNames;
      for (String colName : keyNames) {
         keyMap.put(colName, rowMap.get(colName).get());
      }
   } // Key


   @Override
   public List<String> getNames() {
      return keyNames;
   } // getNames


   /**
    * A missing name and a null value both return null without a warning; only a value of another
    * type is logged and yields null.
    */
   @Override
   public <T extends Comparable<?>> T get(String name, Class<T> type) {
      final Comparable<?> value = keyMap.get(name);
      if ((value == null) || type.isAssignableFrom(value.getClass())) {
         return (T) value;
      } else {
         Logger.getLogger(getClass().getName()).log(Level.WARNING, "Type mismatch for column ''{0}}'': required ''{1}'', found ''{2}''", new Object[] { name, type.getName(), value.getClass().getName() });
         return null;
      }
   } // get


   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof DXKey)) {
         return false;
      }
      return compareTo((DXKey) obj) == 0;
   } // equals


   @Override
   public int hashCode() {
      int hash = 7;
      hash = 19 * hash + Objects.hashCode(this.keyMap);
      return hash;
   } // hashCode


   /**
    * Compares column by column in this key's name order, with nulls first. For example, (a=1, b=2)
    * against (a=1, b=3) is decided by b and is negative. Columns that only the other key holds are
    * ignored.
    */
   @Override
   public int compareTo(DXKey other) {
      for (String colName : keyNames) {
         Comparable<?> thisValue = keyMap.get(colName);
         Comparable<?> otherValue = other.get(colName, Comparable.class);
         if (thisValue == null) {
            if (otherValue != null) {
               return -1; // null sorts before non-null
            }
         } else if (otherValue == null) {
            return 1;
         } else {
            int result = ((Comparable) thisValue).compareTo(otherValue);
            if (result != 0) {
               return result;
            }
         }
      }
      return 0;
   } // compareTo


   @Override
   public String toString() {
      return keyMap.toString();
   } // toString


} // Key

package oracle.dbtools.raptor.metrics.engine;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// Column data organized as leaf maps of column values and intermediate maps of nested data maps.
public class DataMap {

// --------------------------------------------------------------------------------------------
// Creation and construction
// --------------------------------------------------------------------------------------------

  static public DataMap createLeaf(Map<String, List<Object>> columns) {
    // A leaf answers only single-column lookups; getDataMap on it returns null.
    return new DataMap() {
      public List<Object> getColumnValue(String column) {
        return columns.get(column);
      }
    };
  }

  static public DataMap createIntermediate(Map<String, DataMap> columns) {
    return new DataMap() {
      // endIndex is inclusive. When start equals end, the map for that key is returned; otherwise
      // the walk goes one level down.
      protected DataMap getDataMap(List<String> columnPath, int startIndex, int endIndex) {
        if (startIndex == endIndex) {
          DataMap dataMap = columns.get(columnPath.get(startIndex));
          return dataMap;
        } else if (startIndex < endIndex) {
          DataMap dataMap = columns.get(columnPath.get(startIndex));
          return dataMap != null ? dataMap.getDataMap(columnPath, startIndex + 1, endIndex) : null;
        } else {
          return null;
        }
      }
    };
  }

  private DataMap() {
  }

// --------------------------------------------------------------------------------------------
// Column access
// --------------------------------------------------------------------------------------------

  // Returns a column value list, or null if not existent.

  public List<Object> getColumnValue(String column) {

    return null;

  }

// --------------------------------------------------------------------------------------------
// Value list column access.
// --------------------------------------------------------------------------------------------

  // Returns a column value list, or null if not existent

  public List<Object> getColumnValue(List<String> columnPath) {

    DataMap dataMap = null;

    // For example, with path ["a","b","c"], maps "a" then "b" are walked and column "c" is read
    // from the last one. A single-element path reads from this map directly.
    int lastProperty = columnPath.size() - 1;

    if (lastProperty == 0) {
      dataMap = this;
    } else {
      dataMap = getDataMap(columnPath, 0, lastProperty - 1);
    }

    return dataMap != null ? dataMap.getColumnValue(columnPath.get(lastProperty)) : null;

  }

// --------------------------------------------------------------------------------------------
// Value map column access.
// --------------------------------------------------------------------------------------------

  // Returns the column data map, or null only if not existent

  public DataMap getDataMap(List<String> columnPath) {
    // An empty path returns this map; otherwise every element names a nested map.
    return columnPath.isEmpty() ? this : getDataMap(columnPath, 0, columnPath.size() - 1);
  }

// --------------------------------------------------------------------------------------------
// Implementation
// --------------------------------------------------------------------------------------------

  protected DataMap getDataMap(List<String> columnPath, int startIndex, int endIndex) {
    return null;
  }

// --------------------------------------------------------------------------------------------
// Single column values
// --------------------------------------------------------------------------------------------

  // Returns the single column value. Returns null if the column does not exist or there is no
  // value. The list is expected to be of length one; logs a warning otherwise.

  public <T> T getColumnValue(String column, Class<T> valueClass) {

    return getColumnValue(Collections.singletonList(column), valueClass);

  }

  // Returns the single column value. Returns null if the column does not exist or there is no
  // value. The list is expected to be of length one; logs a warning otherwise. Checks
  // value types.

  public <T> T getColumnValue(List<String> columnPath, Class<T> valueClass) {

    List<Object> values = getColumnValue(columnPath);
    if (values == null) {
      return null;
    }

    // More than one value logs a warning and the first is used. An empty list logs a warning and
    // returns null.
    if (values.size() != 1) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, "DataMap column ''{0}'' is not singleton", columnPath);
      if (values.isEmpty())
        return null;
    }

    Object value = values.get(0);
    // A value of the wrong type is logged and returned as null; a null element is returned as
    // null.
    if (value != null && !valueClass.isAssignableFrom(value.getClass())) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, "Type mismatch for column ''{0}}'': required ''{1}'', found ''{2}''",
          new Object[] { columnPath, valueClass.getName(), value.getClass().getName() });
      return null;
    }

    @SuppressWarnings("unchecked")
    T result = (T) value;
    return result;

  }

}

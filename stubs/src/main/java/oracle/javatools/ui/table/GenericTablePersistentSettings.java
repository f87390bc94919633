/* Stand-in for the IDE platform's table settings: the column widths and the sort column of a
   GenericTable, as a map that can be kept. */
package oracle.javatools.ui.table;

import java.util.HashMap;
import java.util.Map;

public class GenericTablePersistentSettings {
  private final Map<String, Object> map;

  public GenericTablePersistentSettings(Map<String, Object> map) {
    this.map = new HashMap<>(map);
  }

  public Map<String, Object> toMap() {
    return new HashMap<>(map);
  }
}

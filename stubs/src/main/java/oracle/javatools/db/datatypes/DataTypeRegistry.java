/* Stand-in for the IDE platform's database model data type registry: the data types each kind of
   database (provider class) offers, registered by the extension that serves it. */
package oracle.javatools.db.datatypes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataTypeRegistry {
  /** Registers the data types of one kind of database when they are first asked for. */
  public abstract static class Registerer {
    public abstract void registerDataTypes(DataTypeRegistry registry);
  }

  private static final DataTypeRegistry INSTANCE = new DataTypeRegistry();
  private final Map<Class<?>, Registerer> registerers = new HashMap<>();
  private final Map<Class<?>, Map<String, DataType>> types = new HashMap<>();
  private final Map<DataType, String> exportNames = new HashMap<>();

  public static DataTypeRegistry getInstance() {
    return INSTANCE;
  }

  public synchronized void registerProvider(Registerer registerer, Class<?> providerClass) {
    registerers.put(providerClass, registerer);
    types.remove(providerClass);
  }

  public synchronized void registerDataType(DataType type, Class<?> providerClass, String exportName) {
    types.computeIfAbsent(providerClass, c -> new LinkedHashMap<>()).put(type.getName().toUpperCase(), type);
    exportNames.put(type, exportName);
  }

  /** The types of this provider class (or the nearest superclass that has some), by upper-case name. */
  public synchronized Map<String, DataType> getDataTypes(Class<?> providerClass) {
    for (Class<?> c = providerClass; c != null; c = c.getSuperclass()) {
      if (!types.containsKey(c) && registerers.containsKey(c)) {
        types.put(c, new LinkedHashMap<>());
        registerers.get(c).registerDataTypes(this);
      }
      if (types.containsKey(c)) {
        return types.get(c);
      }
    }
    return new LinkedHashMap<>();
  }

  public DataType getDataType(Class<?> providerClass, String name) {
    return name == null ? null : getDataTypes(providerClass).get(name.toUpperCase());
  }

}

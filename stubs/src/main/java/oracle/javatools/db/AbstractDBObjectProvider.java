/* Stand-in for the IDE platform's database model provider base: the builders of each object type,
   the cache of the objects read, listing by criteria and the listeners of added and removed
   objects. */
package oracle.javatools.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.javatools.db.datatypes.DataType;
import oracle.javatools.db.datatypes.DataTypeRegistry;
import oracle.javatools.db.diff.DiffEngine;
import oracle.javatools.db.diff.Difference;
import oracle.javatools.db.diff.GenericDiffEngine;
import oracle.javatools.db.event.DBObjectProviderListener;
import oracle.javatools.db.property.PropertyManager;

public abstract class AbstractDBObjectProvider implements DBObjectProvider {
  private final Map<String, AbstractDBObjectBuilder<?>> builders = new LinkedHashMap<>();
  private boolean buildersRegistered;
  private final Map<String, SystemObject> cache = new HashMap<>();
  private final List<DBObjectProviderListener> listeners = new CopyOnWriteArrayList<>();

  /** Registers the builder of each object type; called when a builder is first asked for. */
  protected void registerBuilders() {
  }

  protected void registerBuilder(String type, AbstractDBObjectBuilder<?> builder) {
    builders.put(type, builder);
  }

  public synchronized AbstractDBObjectBuilder<?> getBuilderForType(String type) {
    if (!buildersRegistered) {
      buildersRegistered = true;
      registerBuilders();
    }
    return builders.get(type);
  }

  /** The object types this provider builds. */
  public String[] listObjectTypes() {
    getBuilderForType(null);
    return builders.keySet().toArray(new String[0]);
  }

  public String normaliseType(String type) {
    return type == null ? null : type.toUpperCase();
  }

  private static String key(String type, Schema schema, String name) {
    return type + '\u0000' + (schema == null ? "" : schema.getName()) + '\u0000' + name;
  }

  private static String key(SystemObject o) {
    return key(o.getType(), o instanceof SchemaObject ? ((SchemaObject) o).getSchema() : null, o.getName());
  }

  protected synchronized SystemObject findObject(String type, Schema schema, String name) {
    return cache.get(key(type, schema, name));
  }

  protected synchronized void cacheObject(SystemObject object, boolean markAsLazy) {
    cache.put(key(object), object);
    if (markAsLazy && object instanceof AbstractBuildableObject) {
      markForLazyInit((AbstractBuildableObject) object);
    }
  }

  protected synchronized void uncacheObject(SystemObject object) {
    cache.remove(key(object));
  }

  /** Keeps an object a builder made in the cache, its details read when first asked for. */
  public void registerObject(SystemObject object) {
    cacheObject(object, findObject(object.getType(), DBUtil.getSchema(object), object.getName()) == null);
  }

  /** Lets the builder of the object's type fill it in when its details are first read. */
  protected void markForLazyInit(AbstractBuildableObject object) {
    AbstractDBObjectBuilder<?> b = getBuilderForType(object.getType());
    if (b != null) {
      object.setBuilder(b);
    }
  }

  /** The schema of this name, one object a name. */
  public synchronized Schema findSchema(String name) {
    if (name == null) {
      return null;
    }
    Schema s = (Schema) cache.get(key(Schema.TYPE, null, name));
    if (s == null) {
      s = new Schema(name);
      s.setID(new NameBasedID(Schema.TYPE, null, name, this));
      cache.put(key(s), s);
    }
    return s;
  }

  /** The identity of a column of a table. */
  public DBObjectID columnID(Table table, String column) {
    return new NameBasedID(Column.TYPE, table.getSchema() == null ? null : table.getSchema().getName(), column, this);
  }

  /** The cached object, or a new one from the builder of its type (its details not read). */
  protected synchronized SystemObject findOrCreateObject(String type, SystemObject parent, Schema schema, String name,
      DBObjectID id, Object source) {
    SystemObject o = findObject(type, schema, name);
    if (o == null) {
      AbstractDBObjectBuilder<?> b = getBuilderForType(type);
      if (b == null) {
        return null;
      }
      o = (SystemObject) b.createObject(name, schema,
          id != null ? id : new NameBasedID(type, schema == null ? null : schema.getName(), name, this));
      if (parent != null && o instanceof AbstractDBObject) {
        ((AbstractDBObject) o).setParent(parent);
      }
      cacheObject(o, false);
    }
    return o;
  }

  /** The objects that match the criteria, as shells whose details are read when first asked for. */
  protected <T extends SystemObject> Collection<T> listObjectsImpl(DBObjectCriteria<T> criteria) throws DBException {
    return new ArrayList<>();
  }

  public SchemaObject[] listObjects(String[] types, Schema schema) throws DBException {
    List<SchemaObject> objects = new ArrayList<>();
    for (SystemObject o : listObjectsImpl(new DBObjectCriteria<SystemObject>(types, schema == null ? null : schema.getName(), null))) {
      if (o instanceof SchemaObject) {
        objects.add((SchemaObject) o);
      }
    }
    return objects.toArray(new SchemaObject[0]);
  }

  @SuppressWarnings("unchecked")
  public <T extends SchemaObject> T getObject(String type, Schema schema, String name) throws DBException {
    SystemObject o = findObject(type, schema, name);
    if (o == null && getBuilderForType(type) != null) {
      DBObjectCriteria<SystemObject> c = new DBObjectCriteria<>(new String[] { type }, schema == null ? null : schema.getName(), name);
      for (SystemObject found : listObjectsImpl(c)) {
        if (found.getName().equals(name) && type.equals(found.getType())) {
          o = found;
          break;
        }
      }
    }
    if (o instanceof AbstractBuildableObject) {
      ((AbstractBuildableObject) o).ensureBuilt();
    }
    return o instanceof SchemaObject ? (T) o : null;
  }

  /** The object just created, read again from the database. */
  protected SystemObject getCreatedObject(String type, Schema schema, String name) throws DBException {
    SystemObject cached = findObject(type, schema, name);
    if (cached != null) {
      uncacheObject(cached);
    }
    return getObject(type, schema, name);
  }

  public String getInternalName(String name) {
    if (name == null) {
      return null;
    }
    name = name.trim();
    return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"")
        : name.toUpperCase();
  }

  public DataType getDataType(String name) {
    return DataTypeRegistry.getInstance().getDataType(getClass(), name);
  }

  public PropertyManager getPropertyManager() {
    return getDescriptor().getDDLGenerator(this);
  }

  public DiffEngine getDiffEngine() {
    return GenericDiffEngine.getDiffEngine(false);
  }

  /** Checks that the difference can be applied to the database; the plain model lets every one through. */
  public void canUpdate(Difference diff, boolean trustFlag, boolean silentFlag) throws DBException {
  }

  public void addProviderListener(DBObjectProviderListener l) {
    listeners.add(l);
  }

  public void removeProviderListener(DBObjectProviderListener l) {
    listeners.remove(l);
  }

  protected void fireObjectsAdded(Schema schema, SystemObject[] objects) {
    for (DBObjectProviderListener l : listeners) {
      l.objectsAdded(schema, objects);
      java.util.List<SchemaObject> added = new java.util.ArrayList<>();
      for (SystemObject o : objects) {
        if (o instanceof SchemaObject) {
          added.add((SchemaObject) o);
        }
      }
      l.schemaObjectsAdded(this, schema, added);
    }
  }

  protected void fireObjectsRemoved(Schema schema, SystemObject[] objects) {
    for (DBObjectProviderListener l : listeners) {
      l.objectsRemoved(schema, objects);
    }
  }
}

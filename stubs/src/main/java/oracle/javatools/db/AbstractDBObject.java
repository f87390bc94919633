/* Stand-in for the IDE platform's database model object base: name, identity, parent and the
   named properties. */
package oracle.javatools.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDBObject implements DBObject {
  private String name;
  private DBObjectID id;
  private DBObject parent;
  private final Map<String, Object> properties = new LinkedHashMap<>();

  protected AbstractDBObject() {
  }

  protected AbstractDBObject(String name) {
    this.name = name;
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public DBObjectID getID() { return id; }
  public void setID(DBObjectID id) { this.id = id; }
  public DBObject getParent() { return parent; }
  public void setParent(DBObject parent) { this.parent = parent; }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  /** Whether the property has been set (a value, or null). */
  public boolean hasProperty(String name) {
    return properties.containsKey(name);
  }

  public Map<String, Object> getProperties() {
    return properties;
  }

  /** The objects this one owns; the base owns none. */
  protected List<DBObject> listOwnedObjects() {
    return new ArrayList<>();
  }

  public DBObject[] getOwnedObjects(String... types) {
    List<DBObject> owned = new ArrayList<>();
    for (DBObject o : listOwnedObjects()) {
      if (o != null && (types == null || types.length == 0 || Arrays.asList(types).contains(o.getType()))) {
        owned.add(o);
      }
    }
    return owned.toArray(new DBObject[0]);
  }

  /** Copies name and properties into the other object (a new one of this class where null), and gives it. */
  public AbstractDBObject copyTo(AbstractDBObject target) {
    if (target == null) {
      try {
        target = getClass().getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    target.setName(getName());
    target.properties.clear();
    target.properties.putAll(properties);
    return target;
  }

  public String toString() {
    return name;
  }
}

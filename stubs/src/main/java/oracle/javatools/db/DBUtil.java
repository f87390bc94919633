/* Stand-in for the IDE platform's database model helpers. */
package oracle.javatools.db;

import java.util.Collection;

public final class DBUtil {
  private DBUtil() {
  }

  /** The schema of a schema object, the schema itself, or null. */
  public static Schema getSchema(SystemObject o) {
    return o instanceof Schema ? (Schema) o : o instanceof SchemaObject ? ((SchemaObject) o).getSchema() : null;
  }

  /** Copies the details (name, identity, properties) of the updated object into the existing one. */
  public static void updateObjectAndIDs(DBObject existing, DBObject updated) {
    if (existing instanceof AbstractDBObject && updated instanceof AbstractDBObject) {
      ((AbstractDBObject) updated).copyTo((AbstractDBObject) existing);
      existing.setID(updated.getID());
    }
  }

  /** The base name, or the base name followed by the first number that makes it unused. */
  public static String getUniqueName(Collection<String> used, String base) {
    if (!used.contains(base)) {
      return base;
    }
    String stem = base.replaceAll("\\d+$", "");
    for (int i = 1;; i++) {
      if (!used.contains(stem + i)) {
        return stem + i;
      }
    }
  }

  /** Reads the object's details and the named properties from the database, when not read yet. */
  public static void ensureObjectBuilt(DBObject o, String... properties) {
    if (o instanceof AbstractBuildableObject) {
      AbstractBuildableObject b = (AbstractBuildableObject) o;
      b.ensureBuilt();
      for (String p : properties) {
        b.ensurePropertyBuilt(p);
      }
    }
  }
}

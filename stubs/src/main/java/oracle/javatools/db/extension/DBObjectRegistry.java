/* Stand-in for the IDE platform's database object registry: an extension registers the class of
   an object type and, for the databases a matcher accepts, its validator, builder, lister and DDL
   generator classes; the platform makes the lister of a type for a database from them. */
package oracle.javatools.db.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.db.DBObjectLister;
import oracle.javatools.db.DBObjectProvider;

public class DBObjectRegistry {
  private static final DBObjectRegistry INSTANCE = new DBObjectRegistry();

  private final Map<String, Class<?>> classes = new HashMap<>();
  private final Map<String, List<Object[]>> objects = new HashMap<>();

  public static DBObjectRegistry getInstance() {
    return INSTANCE;
  }

  public synchronized void registerClass(String type, Class<?> objectClass) {
    classes.put(type, objectClass);
  }

  public synchronized void registerObject(String type, DatabaseMatcher matcher, Class<?>... helpers) {
    objects.computeIfAbsent(type, t -> new ArrayList<>()).add(new Object[] { matcher, helpers });
  }

  public synchronized Class<?> getObjectClass(String type) {
    return classes.get(type);
  }

  /** The lister of a type for a database of the given type name and version, or null. */
  public synchronized DBObjectLister createLister(String type, String dbType, int dbVersion,
      DBObjectProvider provider) {
    for (Object[] entry : objects.getOrDefault(type, new ArrayList<>())) {
      if (((DatabaseMatcher) entry[0]).matches(dbType, dbVersion)) {
        for (Class<?> helper : (Class<?>[]) entry[1]) {
          if (DBObjectLister.class.isAssignableFrom(helper)) {
            try {
              return (DBObjectLister) helper.getConstructor(DBObjectProvider.class).newInstance(provider);
            } catch (ReflectiveOperationException e) {
              throw new IllegalStateException(e);
            }
          }
        }
      }
    }
    return null;
  }
}

/* Stand-in for the IDE platform's registry of database object editors: an extension registers
   the editor factory of its databases (by the database model's class, in its manifest); the
   factory of a database is the one registered for its class. */
package oracle.ide.db.dialogs;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.javatools.db.Database;

public final class DBEditorFactoryRegistry {
  private static final Map<Class<?>, DBEditorFactory> FACTORIES = new LinkedHashMap<>();

  private DBEditorFactoryRegistry() {
  }

  public static synchronized void registerFactory(Class<?> databaseClass, DBEditorFactory factory) {
    FACTORIES.put(databaseClass, factory);
  }

  /** The factory of the database's editors (it tells which types it creates), or null. */
  public static synchronized DBEditorFactory getCreateFactory(Database db, String type) {
    for (Map.Entry<Class<?>, DBEditorFactory> e : FACTORIES.entrySet()) {
      if (e.getKey().isInstance(db)) {
        return e.getValue();
      }
    }
    return null;
  }
}

/* Stand-in for the IDE platform's registry of database object editors: the host has no editor
   that creates database objects, so no type has one. */
package oracle.ide.db.dialogs;

import oracle.javatools.db.Database;

public final class DBEditorFactoryRegistry {
  private DBEditorFactoryRegistry() {
  }

  public static DBEditorFactory getCreateFactory(Database db, String type) {
    return null;
  }
}

/* Stand-in for the IDE platform's factory of the editors that create or edit database objects. */
package oracle.ide.db.dialogs;

import oracle.javatools.db.Database;

public interface DBEditorFactory {
  boolean canCreateDBObject(Object parent, Database db, String type);
}

/* Stand-in for the IDE platform's factory of the editors that create or edit database objects. */
package oracle.ide.db.dialogs;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;

public interface DBEditorFactory {
  /** How an editor is shown: a modal dialog of pages. */
  enum EditorType {
    DIALOG
  }

  boolean canCreateDBObject(Schema schema, DBObjectProvider provider, String type);

  /** Opens the editor that creates an object of the type in the schema; its config holds the result. */
  DBEditorConfig createDBObject(DBObjectProvider provider, Schema schema, String type, oracle.javatools.db.DBObject selected)
      throws oracle.javatools.db.DBException;
}

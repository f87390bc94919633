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
}

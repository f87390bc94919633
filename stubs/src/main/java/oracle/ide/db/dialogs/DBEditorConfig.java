/* Stand-in for the IDE platform's DBEditorConfig: what an editor of a database object works on
   (the provider, the original object or none when creating, the copy the pages edit) and how
   it ended. */
package oracle.ide.db.dialogs;

import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;

public class DBEditorConfig {
  /** How the editor ended. */
  public enum Result {
    IN_PROGRESS, SUCCESS, CANCELLED, ERROR
  }

  private final DBObjectProvider provider;
  private final Schema schema;
  private final String objectType;
  private final DBObject originalObject;
  private final DBObject updatedObject;
  private Result result;
  private Exception exception;
  private DBEditorFactory.EditorType editorType;

  /** Creating when the original is null, else editing it (the pages edit a copy). */
  public DBEditorConfig(DBObjectProvider provider, Schema schema, String objectType, DBObject originalObject,
      DBObject updatedObject) {
    this.provider = provider;
    this.schema = schema;
    this.objectType = objectType;
    this.originalObject = originalObject;
    this.updatedObject = updatedObject;
  }

  public DBObjectProvider getProvider() { return provider; }
  public Schema getSchema() { return schema; }
  public String getObjectType() { return objectType; }
  public DBObject getOriginalObject() { return originalObject; }
  public DBObject getUpdatedObject() { return updatedObject; }
  public Result getResult() { return result; }
  public void setResult(Result result) { this.result = result; }
  public Exception getException() { return exception; }
  public void setException(Exception exception) { this.exception = exception; }

  private void setEditorType(DBEditorFactory.EditorType editorType) {
    this.editorType = editorType;
  }

  /** The stand-in edits whole objects, never one child alone. */
  public boolean isChildEditOnly() { return false; }

  public DBObject getChildObject() { return null; }

  public boolean isEditable() {
    return true;
  }
}

/* Stand-in for the IDE platform's SchemaObjectComboBox: the objects of some types in a schema of
   a provider, to choose one. */
package oracle.ide.db.controls;

import javax.swing.JComboBox;

import oracle.ide.db.SchemaObjectDescriptor;
import oracle.javatools.db.AbstractDBObjectProvider;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

public class SchemaObjectComboBox extends JComboBox<Object> {
  /** Lists the schema's objects of the types (none where the provider can't list them). */
  public void init(DBObjectProvider provider, Schema schema, String[] types) {
    removeAllItems();
    if (provider instanceof AbstractDBObjectProvider) {
      try {
        for (SchemaObject o : ((AbstractDBObjectProvider) provider).listObjects(types, schema)) {
          addItem(new SchemaObjectDescriptor(o));
        }
      } catch (DBException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}

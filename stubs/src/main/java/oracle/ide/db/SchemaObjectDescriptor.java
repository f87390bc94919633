/* Stand-in for the IDE platform's SchemaObjectDescriptor: an item of a list of a schema's
   objects, shown by the object's name. */
package oracle.ide.db;

import oracle.javatools.db.SystemObject;

public class SchemaObjectDescriptor {
  private final SystemObject object;

  public SchemaObjectDescriptor(SystemObject object) {
    this.object = object;
  }

  public SystemObject getObject() {
    return object;
  }

  public String toString() {
    return object.getName();
  }
}

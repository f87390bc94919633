/* Stand-in for the IDE platform's database model schema object: an object of a schema known by
   its type. */
package oracle.javatools.db;

public abstract class AbstractSchemaObject extends AbstractBuildableObject implements SchemaObject {
  private Schema schema;

  protected AbstractSchemaObject() {
  }

  protected AbstractSchemaObject(String name, Schema schema) {
    super(name);
    this.schema = schema;
  }

  public abstract String getType();

  public Schema getSchema() { return schema; }
  public void setSchema(Schema schema) { this.schema = schema; }
}

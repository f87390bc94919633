/* Stand-in for the IDE platform's database model schema object: an object of a schema known by
   its type. */
package oracle.javatools.db;

public abstract class AbstractSchemaObject {
  public abstract String getType();
}

/* Stand-in for the IDE platform's database model lister: finds the objects of one type that match
   a criteria, read from its provider. */
package oracle.javatools.db;

import java.util.Collection;

public abstract class DBObjectLister {
  private final DBObjectProvider provider;

  protected DBObjectLister(DBObjectProvider provider) {
    this.provider = provider;
  }

  public DBObjectProvider getProvider() {
    return provider;
  }

  public abstract Collection<ObjectInfo> listObjects(DBObjectCriteria criteria) throws DBException;

  /** What a lister found: the type, schema and name of one object (and the object, if read). */
  public static class ObjectInfo {
    private final String type;
    private final Schema schema;
    private final String name;
    private final Object object;

    public ObjectInfo(String type, Schema schema, String name, Object object) {
      this.type = type;
      this.schema = schema;
      this.name = name;
      this.object = object;
    }

    public String getType() { return type; }
    public Schema getSchema() { return schema; }
    public String getName() { return name; }
    public Object getObject() { return object; }
  }
}

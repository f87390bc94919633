/* Stand-in for the IDE platform's database model criteria: which objects a lister is to find
   (the schema they belong to and their name). */
package oracle.javatools.db;

public class DBObjectCriteria<T> {
  private final String schemaName;
  private final String nameLike;

  public DBObjectCriteria(String schemaName, String nameLike) {
    this.schemaName = schemaName;
    this.nameLike = nameLike;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getNameLike() {
    return nameLike;
  }
}

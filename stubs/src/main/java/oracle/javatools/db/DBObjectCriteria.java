/* Stand-in for the IDE platform's database model criteria: which objects a lister is to find
   (their types, the schema they belong to and a name pattern with % wildcards). */
package oracle.javatools.db;

public class DBObjectCriteria<T> {
  private final String[] types;
  private final String schemaName;
  private final String nameLike;

  public DBObjectCriteria(String schemaName, String nameLike) {
    this(new String[0], schemaName, nameLike);
  }

  public DBObjectCriteria(String[] types, String schemaName, String nameLike) {
    this.types = types;
    this.schemaName = schemaName;
    this.nameLike = nameLike;
  }

  public String[] getTypeArray() {
    return types.clone();
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getNameLike() {
    return nameLike;
  }

  /** Whether the object matches the name pattern (and, for a schema object, the schema). */
  public boolean accept(SystemObject o) {
    if (schemaName != null && o instanceof SchemaObject && ((SchemaObject) o).getSchema() != null
        && !schemaName.equals(((SchemaObject) o).getSchema().getName())) {
      return false;
    }
    return nameLike == null || o.getName().matches(java.util.regex.Pattern.quote(nameLike).replace("%", "\\E.*\\Q"));
  }
}

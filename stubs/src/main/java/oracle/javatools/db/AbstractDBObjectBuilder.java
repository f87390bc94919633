/* Stand-in for the IDE platform's database model builder: builds the objects of one type of a
   provider. */
package oracle.javatools.db;

public abstract class AbstractDBObjectBuilder<T> {
  private final DBObjectProvider provider;
  private final String type;

  protected AbstractDBObjectBuilder(DBObjectProvider provider, String type) {
    this.provider = provider;
    this.type = type;
  }

  public DBObjectProvider getProvider() {
    return provider;
  }

  public String getType() {
    return type;
  }

  /** Whether the builder builds the object's components too; the platform's default is no. */
  protected boolean canBuildComponents() {
    return false;
  }
}

/* Stand-in for the IDE platform's database matcher: which databases (type name, version as
   major*10+minor) an extension's object types are registered for. */
package oracle.javatools.db.extension;

public class DatabaseMatcher {
  public enum Comparison { MINIMUM, MAXIMUM, EXACT }

  private final String databaseType;
  private final int version;
  private final Comparison comparison;

  public DatabaseMatcher(String databaseType, int version, Comparison comparison) {
    this.databaseType = databaseType;
    this.version = version;
    this.comparison = comparison;
  }

  public boolean matches(String type, int dbVersion) {
    if (!databaseType.equalsIgnoreCase(type)) {
      return false;
    }
    switch (comparison) {
      case MINIMUM: return dbVersion >= version;
      case MAXIMUM: return dbVersion <= version;
      default: return dbVersion == version;
    }
  }
}

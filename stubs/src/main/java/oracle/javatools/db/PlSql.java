/* Stand-in for the IDE platform's database model PlSql: which object types are PL/SQL units. */
package oracle.javatools.db;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class PlSql {
  private static final Set<String> TYPES = new HashSet<>(Arrays.asList(
      "FUNCTION", "PROCEDURE", "PACKAGE", "TYPE", "TRIGGER", "JAVA SOURCE"));

  private PlSql() {
  }

  public static boolean isPlSql(String type) {
    return type != null && TYPES.contains(type);
  }
}

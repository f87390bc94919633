/* Stand-in for the IDE platform's database model: the descriptor of an Oracle database, which knows
   what an identifier may be written as without quotes. */
package oracle.javatools.db.ora;

import java.util.regex.Pattern;

import oracle.javatools.db.DatabaseDescriptor;

public class OracleDatabaseDescriptor extends DatabaseDescriptor {
  private static final Pattern PLAIN = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]{0,127}");

  public OracleDatabaseDescriptor(Class<?> databaseClass) {
    super(databaseClass);
  }

  /** Whether name may stand unquoted; with quotedAllowed a name in double quotes counts too. */
  public boolean isValidOracleIdentifier(String name, boolean quotedAllowed) {
    if (quotedAllowed && name.length() > 2 && name.startsWith("\"") && name.endsWith("\"")) {
      return name.indexOf('"', 1) == name.length() - 1;
    }
    return PLAIN.matcher(name).matches();
  }
}

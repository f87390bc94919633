/* Stand-in for the IDE platform's Oracle DDL support: the Oracle token generators and the Oracle
   syntax of PL/SQL units (their source, which holds the whole CREATE statement), for generators of
   other databases to include. */
package oracle.javatools.db.ora.ddl;

import java.util.HashMap;
import java.util.Map;

import oracle.javatools.db.ddl.BundleDDLGenerator;
import oracle.javatools.db.ddl.TokenGenerator;

public final class OracleDDLSupport {
  private static final OracleDDLSupport INSTANCE = new OracleDDLSupport();

  private OracleDDLSupport() {
  }

  public static OracleDDLSupport getInstance() {
    return INSTANCE;
  }

  /** The Oracle token generators shared by all generators; the plain templates need none. */
  public Map<String, TokenGenerator> getGlobalTokenGenerators() {
    return new HashMap<>();
  }

  /** Lets the generator write objects of the type as the Oracle generator does. */
  public void includeOracleSyntax(BundleDDLGenerator<?> generator, String type, boolean replaceExisting) {
    if (replaceExisting || !generator.hasTemplate(type)) {
      generator.addTemplate(type, "${source}");
    }
  }
}

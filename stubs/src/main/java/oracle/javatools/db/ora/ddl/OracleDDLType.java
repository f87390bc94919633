/* Stand-in for the IDE platform's kinds of Oracle DDL statements: a PL/SQL unit or block ends with
   a slash line, any other statement with a semicolon. */
package oracle.javatools.db.ora.ddl;

import oracle.javatools.db.ddl.DDLType;

public enum OracleDDLType implements DDLType {
  SQL(";\n"), PLSQL("/\n");

  private static final java.util.Set<String> PLSQL_TYPES = new java.util.HashSet<String>(java.util.Arrays.asList(
      "PACKAGE", "PACKAGE BODY", "PROCEDURE", "FUNCTION", "TRIGGER", "TYPE", "TYPE BODY", "JAVA SOURCE"));

  private final String terminator;

  OracleDDLType(String terminator) {
    this.terminator = terminator;
  }

  public String getTerminator() {
    return terminator;
  }

  /** The kind of the statements of an object type (or DROP). */
  public static OracleDDLType getDDLType(String type) {
    return type != null && PLSQL_TYPES.contains(type.toUpperCase()) ? PLSQL : SQL;
  }
}

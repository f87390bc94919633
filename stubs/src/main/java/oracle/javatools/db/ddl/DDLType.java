/* Stand-in for the IDE platform's kind of DDL statement: how a statement of the kind ends. */
package oracle.javatools.db.ddl;

public interface DDLType {
  /** What ends a statement of this kind (";\n", "/\n" or nothing). */
  String getTerminator();
}

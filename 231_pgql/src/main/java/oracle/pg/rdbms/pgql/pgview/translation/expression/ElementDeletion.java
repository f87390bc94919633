/*
 * Renders an anonymous block that deletes the rows of one table whose composite key appears among
 * the match-alias values in ORA$PTT_MATCH_QUERY, then assigns the deleted row count to the single
 * ? output parameter.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import oracle.pgql.lang.ir.SchemaQualifiedName;

public class ElementDeletion extends TableExpression {

  private final String tableName;
  private final String compositeKey;
  private final String matchAlias;

  public ElementDeletion(SchemaQualifiedName table, String compositeKey, String matchAlias) {
    // The table name is rendered once, at construction.
    this.tableName = new TableReference(table, null).prettyPrint();
    this.compositeKey = compositeKey;
    this.matchAlias = matchAlias;
  }

  @Override
  public String prettyPrint() {
    return "BEGIN\n" +
        "  DELETE /*+ */ FROM " + tableName + "\n" +
        "  WHERE " + compositeKey + " IN\n" +
        "  ( SELECT " + matchAlias + "\n" +
        "    FROM " + "ORA$PTT_MATCH_QUERY" +
        ");\n" +
        "  ? := SQL%ROWCOUNT;\n" +
        "END;";
  }
}

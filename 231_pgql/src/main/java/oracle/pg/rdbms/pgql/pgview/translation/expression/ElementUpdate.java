/*
 * Renders a MERGE that updates a table through an inline view joined to the ORA$PTT_MATCH_QUERY
 * rows, which are aliased m, and assigns the updated row count to the ? output parameter.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import java.util.ArrayList;
import java.util.List;

import oracle.pgql.lang.ir.SchemaQualifiedName;

public class ElementUpdate extends TableExpression {

  String tableName;
  String variable;
  String alias;
  List<String> selectVariables;
  List<String> setVariables;

  public ElementUpdate(SchemaQualifiedName table, String variable, String alias) {
    this.tableName = new TableReference(table, null).prettyPrint();
    this.variable = variable;
    this.alias = alias;
    this.selectVariables = new ArrayList<>();
    this.setVariables = new ArrayList<>();
  }

  /**
   * The ON clause joins on the column aliased key, so this must be called for the generated
   * statement to resolve.
   */
  public void setKeyVariable(String variable) {
    selectVariables.add(variable + " AS key");
  }

  /**
   * Adds the assignment from the matching m column and also adds the target column to the view's
   * select list, so the MERGE can update it. For example, ("NAME", "V_NAME") gives NAME =
   * m.V_NAME.
   */
  public void addSetVariable(String column, String value) {
    setVariables.add(column + " = m." + value);
    selectVariables.add(column);
  }

  @Override
  public String prettyPrint() {
    return "BEGIN\n" +
        "  MERGE /*+ */ INTO (\n" +
        "    SELECT " + String.join(", ", selectVariables) + "\n" +
        "    FROM " + tableName + " " + variable + "\n" +
        "  ) " + variable + "\n" +
        "  USING " + "ORA$PTT_MATCH_QUERY" + " m\n" +
        "  ON ( " + variable + ".key = m." + alias + ")\n" +
        "  WHEN MATCHED THEN UPDATE SET " + String.join(", ", setVariables) + ";\n" +
        "  ? := SQL%ROWCOUNT;\n" +
        "END;";
  }
}

/*
 * Builds the CREATE statement for the private temporary table ORA$PTT_MATCH_QUERY, from which the
 * deletion, update and insertion blocks read match rows.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class CreatePtt extends TableExpression {

  private final Map<String, String> colTypes;

  public CreatePtt() {
    colTypes = new LinkedHashMap<>();
  }

  /**
   * A repeated name keeps its first type, and the map's insertion order fixes the column order.
   */
  public void addColumn(String name, String type) {
    if (!colTypes.containsKey(name)) {
      colTypes.put(name, type);
    }
  }

  @Override
  public String prettyPrint() {
    return "CREATE PRIVATE TEMPORARY TABLE ORA$PTT_MATCH_QUERY(" +
        colTypes.keySet()
            .stream()
            .map(col -> col + " " + colTypes.get(col))
            .collect(Collectors.joining(", "))
        + ")";
  }
}

/*
 * Collects element insertions and the local variables they need, then renders one anonymous block
 * that runs all the inserts and reports cnt through the ? output parameter. With a match table,
 * the inserts run once for each row fetched from ORA$PTT_MATCH_QUERY through a cursor; without
 * one, they run once. Each ElementInsertion registers its variables through addVariable when it is
 * passed to addInsert.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.pg.rdbms.pgql.DbmsUtils;

public class InsertionBlock extends TableExpression {

  /**
   * Public and mutable; it chooses which of the two block shapes prettyPrint renders.
   */
  public boolean hasMatchTable;
  private final Set<String> declaredVariables;
  private final List<String> selectVariables;
  private final List<String> declareVariables;
  private final List<ElementInsertion> insertions;
  private final Map<String, Integer> insertionsVariables;

  public InsertionBlock(boolean hasMatchTable) {
    this.hasMatchTable = hasMatchTable;
    this.declaredVariables = new HashSet<>();
    this.declareVariables = new ArrayList<>();
    this.selectVariables = new ArrayList<>();
    this.insertions = new ArrayList<>();
    this.insertionsVariables = new HashMap<>();
  }

  /**
   * Each variable name is declared at most once, with its type taken from the table column through
   * %type. Match variables are also fetched from the cursor, so the order of calls fixes the fetch
   * column order.
   */
  public void addVariable(String variableName, String tableName, String column, boolean isMatchVariable) {
    if (isMatchVariable) {
      selectVariables.add(variableName);
    }
    if (!declaredVariables.contains(variableName)) {
      declareVariables.add(
          "  " + variableName + "  " + tableName + "." + column + "%type;\n");
      declaredVariables.add(variableName);
    }
  }

  public void addInsert(ElementInsertion insert) {
    insertions.add(insert);
    // A later insertion with the same variable name replaces the stored index, so checkDuplicate
    // finds the last one.
    insertionsVariables.put(insert.getVariableName(), insertions.size() - 1);
    insert.addVariablesToBlock(this);
  }

  /**
   * Returns null when no insertion uses the name; otherwise it marks that insertion as a duplicate
   * before returning it.
   */
  public ElementInsertion checkDuplicate(String variableName) {
    ElementInsertion duplicate = null;
    if (insertionsVariables.containsKey(variableName)) {
      duplicate = insertions.get(insertionsVariables.get(variableName));
      duplicate.setDuplicate();
    }
    return duplicate;
  }

  @Override
  public String prettyPrint() {
    String inserts = insertions.stream()
        .map(ElementInsertion::prettyPrint)
        .collect(Collectors.joining());
    String declares = String.join("", declareVariables);

    if (hasMatchTable) {
      String selectProperties = String.join(", ", selectVariables);

      return "DECLARE\n" +
          "  curs  SYS_REFCURSOR;\n" +
          "  cnt   NUMBER := 0;\n" +
          declares +
          "BEGIN\n" +
          "  open curs for\n" +
          "    " + DbmsUtils.escapeAndEnquoteLiteral("SELECT " + selectProperties +
          "\n     FROM " + "ORA$PTT_MATCH_QUERY", false) + ";\n" +
          "  fetch curs into " + selectProperties + ";\n" +
          "  while curs%FOUND loop\n" +
          inserts +
          "    fetch curs into " + selectProperties + ";\n" +
          "  end loop;\n" +
          "  close curs;\n" +
          "  ? := cnt;\n" +
          "END;\n";
    } else {
      return "DECLARE\n" +
          "  cnt   NUMBER := 0;\n" +
          declares +
          "BEGIN\n" +
          inserts +
          "  ? := cnt;\n" +
          "END;\n";
    }
  }
}

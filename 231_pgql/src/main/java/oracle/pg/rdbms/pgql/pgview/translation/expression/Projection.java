/*
 * Renders a SELECT query from clause strings that are already translated: an optional WITH prefix,
 * the select list, the FROM items, WHERE, GROUP BY, HAVING, ORDER BY, OFFSET and FETCH. FROM items
 * are TableExpressions that are printed recursively, so nested projections and unions combine into
 * one statement. Empty parts are left out, and defaults of 1 for the select list and SYS.DUAL for
 * the FROM list take their place.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import java.util.List;
import java.util.stream.Collectors;

import oracle.pg.rdbms.pgql.PgqlUtils;
import oracle.pg.rdbms.pgql.pgview.util.Pair;

public class Projection extends TableExpression {

  private final boolean isDistinct;
  private final String withClause;
  /**
   * Each pair is an expression and an output name; either one may be null, as getSelectForm shows.
   */
  private final List<Pair<String, String>> selectElements;
  private final List<TableExpression> tables;
  private final String whereExpression;
  private final List<String> groupByElements;
  private final String havingExpression;
  private final List<String> orderByElements;
  private final String offset;
  private final String limit;

  private final boolean isWrapperQuery;

  public Projection(boolean isDistinct,
      String withClause,
      List<Pair<String, String>> selectElements,
      List<TableExpression> tables,
      String whereExpression,
      List<String> groupByElements,
      String havingExpression,
      List<String> orderByElements,
      String offset,
      String limit) {

    this.isDistinct = isDistinct;
    this.withClause = withClause;
    this.selectElements = selectElements;
    this.tables = tables;
    this.whereExpression = whereExpression;
    this.groupByElements = groupByElements;
    this.havingExpression = havingExpression;
    this.orderByElements = orderByElements;
    this.offset = offset;
    this.limit = limit;
    // A FROM list that holds a subquery, a union or an empty projection is put in parentheses as a
    // whole when printed.
    this.isWrapperQuery = tables.stream().anyMatch(x -> x instanceof Projection
        || x instanceof Union || x instanceof EmptyProjection);
  }

  @Override
  public String prettyPrint() {
    String distinctString = isDistinct ? "DISTINCT " : "";

    String selectString = selectElements.isEmpty() ? "1" :
        selectElements.stream()
            .map(this::getSelectForm)
            .collect(Collectors.joining(", "));

    String noMergeHint = withClause.isEmpty() ? "" : "/*+ NO_MERGE */ ";

    String fromString = tables.size() > 0 ?
        tables.stream().map(TableExpression::prettyPrint)
            .collect(Collectors.joining(", ")) : "SYS.DUAL";

    String whereString = getWhereString();

    String groupByString = getGroupByString();

    // HAVING is skipped when it is null, while WHERE, OFFSET and LIMIT are skipped when they are
    // the empty string; a null whereExpression or withClause would throw.
    String havingString = (havingExpression == null) ? "" : "\nHAVING " + havingExpression;

    String orderByString = getOrderByString();

    String offsetString = "".equals(offset) ? "" : "\nOFFSET " + offset + " ROWS";
    String limitString = "".equals(limit) ? "" : "\nFETCH NEXT " + limit + " ROWS ONLY";

    // For example, when tables holds one Union, this prints FROM (left UNION ALL right).
    if (isWrapperQuery) {
      fromString = "(" + fromString + ")";
    }

    return withClause
         + "SELECT "
         + noMergeHint
         + distinctString
         + selectString
         + "\nFROM " + fromString
         + whereString
         + groupByString
         + havingString
         + orderByString
         + offsetString
         + limitString;
  }

  /**
   * A null alias gives the bare expression, and a null expression gives only the quoted alias;
   * otherwise the result is "expr AS alias", for example n.age AS the escaped, quoted identifier
   * for age.
   */
  private String getSelectForm(Pair<String, String> selectable) {
    if (selectable.second == null) {
      return selectable.first;
    }

    String alias = PgqlUtils.escapeAndEnquoteIdentifier(selectable.second);

    if (selectable.first == null) {
      return alias;
    }

    return selectable.first + " AS " + alias;
  }

  private String getWhereString() {
    if (whereExpression.isEmpty()) {
      return whereExpression;
    }

    return "\nWHERE " + whereExpression;
  }

  /**
   * Elements are joined with commas in list order, and an empty list gives no clause.
   */
  private String getGroupByString() {
    String groupByString = "";
    if (groupByElements.size() > 0) {
      groupByString = "\nGROUP BY " +
          groupByElements.stream().collect(Collectors.joining(", "));
    }
    return groupByString;
  }

  private String getOrderByString() {
    String orderByString = "";
    if (orderByElements.size() > 0) {
      orderByString = "\nORDER BY " +
          orderByElements.stream().collect(Collectors.joining(", "));
    }
    return orderByString;
  }
}

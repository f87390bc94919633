/*
 * Produces a query with the same column names as the given select list but no rows. Every column
 * is null, and the WHERE 1=0 filter keeps the result empty.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import java.util.List;

import oracle.pg.rdbms.pgql.PgqlUtils;
import oracle.pgql.lang.ir.ExpAsVar;

public class EmptyProjection extends TableExpression {

  private final String projectionHeader;

  public EmptyProjection(List<ExpAsVar> selectElements) {
    this.projectionHeader = getEmptyProjectionHeader(selectElements);
  }

  private String getEmptyProjectionHeader(List<ExpAsVar> selectElements) {
    StringBuilder header = new StringBuilder();
    // With no select elements the header is a single unnamed null column, so the SELECT still has
    // a column.
    if (selectElements.size() == 0) {
      return "null";
    }
    for (int i = 0; i < selectElements.size(); i++) {
      ExpAsVar selectable = selectElements.get(i);
      header.append("null AS ").append(PgqlUtils.escapeAndEnquoteIdentifier(selectable.getName()));
      if (i != selectElements.size() - 1) {
        header.append(", ");
      }
    }
    return header.toString();
  }

  @Override
  public String prettyPrint() {
    return "SELECT " + projectionHeader + " FROM SYS.DUAL WHERE 1=0";
  }
}

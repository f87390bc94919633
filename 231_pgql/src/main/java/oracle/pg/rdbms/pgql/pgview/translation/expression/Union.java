/*
 * Joins the SQL of two table expressions with UNION ALL, which keeps duplicate rows, printing the
 * left operand first and then the right.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

public class Union extends TableExpression {

  private final TableExpression left;
  private final TableExpression right;

  public Union(TableExpression left, TableExpression right) {
    this.left = left;
    this.right = right;
  }

  @Override
  public String prettyPrint() {
    return left.prettyPrint() + "\nUNION ALL\n" + right.prettyPrint();
  }
}

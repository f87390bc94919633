/* Stand-in for the IDE platform's database model index element: an expression and its order
   (ASC or DESC). */
package oracle.javatools.db.sql;

public class IndexObject {
  /** The order of an element (none: ascending). */
  public enum OrderType {
    ASC, DESC
  }

  private SQLFragment expression;
  private String order;

  public IndexObject() {
  }

  public IndexObject(SQLFragment expression) {
    this(expression, "ASC");
  }

  public IndexObject(SQLFragment expression, String order) {
    this.expression = expression;
    this.order = order;
  }

  public SQLFragment getExpression() { return expression; }
  public void setExpression(SQLFragment e) { expression = e; }

  /** "ASC" or "DESC", the constants themselves so that callers may compare them by identity. */
  public String getOrder() { return order; }

  public void setOrderType(OrderType order) {
    this.order = order == OrderType.DESC ? "DESC" : "ASC";
  }
}

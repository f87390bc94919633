/*
 * Base for SQL fragments; prettyPrint renders each one as SQL text.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

public abstract class TableExpression {
  public abstract String prettyPrint();
}

/*
 * Shared base for path subqueries. It holds the source, destination and pattern SQL, the alias
 * that names the result, and the k value and hop bounds that subclasses render into their SQL.
 */
package oracle.pg.rdbms.pgql.pgview.translation.expression;

import oracle.pgql.lang.ir.QueryVariable;

public abstract class PathProjection extends TableExpression {

  protected final QueryVariable alias;
  protected final String srcTranslation;
  protected final String dstTranslation;
  protected final String patternTranslation;
  protected final int kValue;
  protected final long minHops;
  /**
   * ShortestPath treats a maxHops of -1 as no upper bound.
   */
  protected final long maxHops;

  public PathProjection(QueryVariable alias,
      String srcTranslation,
      String dstTranslation,
      String patternTranslation,
      int kValue,
      long minHops,
      long maxHops) {
    this.alias = alias;
    this.srcTranslation = srcTranslation;
    this.dstTranslation = dstTranslation;
    this.patternTranslation = patternTranslation;
    this.kValue = kValue;
    this.minHops = minHops;
    this.maxHops = maxHops;
  }

}

/*
 * Comparison iterator that reports whether the first duration's day-time part is greater than or
 * equal to the second's.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DayTimeDurationGreaterEqual extends ComparisonIterator {

  public DayTimeDurationGreaterEqual(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) {
    // A compareTo result of zero also yields true, so equal day-time parts pass; year-month parts
    // are not consulted at all.
    return ((DurationToken)token1).getDurationValue().getDayTime().compareTo(((DurationToken)token2).getDurationValue().getDayTime()) >= 0;
  }
}

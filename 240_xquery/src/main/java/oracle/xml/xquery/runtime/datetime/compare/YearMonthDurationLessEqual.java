/*
 * Comparison iterator that reports whether the first duration's year-month part is less than or
 * equal to the second's.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class YearMonthDurationLessEqual extends ComparisonIterator {

  public YearMonthDurationLessEqual(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) {
    // Equal year-month parts give true because of the <= test; any day-time part is left out of
    // the comparison.
    return ((DurationToken)token1).getDurationValue().getYearMonth().compareTo(((DurationToken)token2).getDurationValue().getYearMonth()) <= 0;
  }
}

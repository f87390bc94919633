/*
 * Comparison iterator that reports whether the day-time part of the first duration token is
 * smaller than that of the second.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DayTimeDurationLess extends ComparisonIterator {

  public DayTimeDurationLess(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) {
    // Only getDayTime() values take part, so two durations differing only in their year-month part
    // give false here.
    return ((DurationToken)token1).getDurationValue().getDayTime().compareTo(((DurationToken)token2).getDurationValue().getDayTime()) < 0;
  }
}

/*
 * Comparison iterator that reports whether two duration tokens differ in their day-time parts.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DayTimeDurationNotEqual extends ComparisonIterator {

  public DayTimeDurationNotEqual(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) {
    // Durations with equal day-time parts count as equal here even if their year-month parts
    // differ, since only getDayTime() is compared.
    return ((DurationToken)token1).getDurationValue().getDayTime().compareTo(((DurationToken)token2).getDurationValue().getDayTime()) != 0;
  }
}

/*
 * Comparison iterator that reports whether two duration tokens differ in their year-month parts.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class YearMonthDurationNotEqual extends ComparisonIterator {

  public YearMonthDurationNotEqual(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) {
    // Durations with equal year-month parts count as equal here even if their day-time parts
    // differ, since only getYearMonth() is compared.
    return ((DurationToken)token1).getDurationValue().getYearMonth().compareTo(((DurationToken)token2).getDurationValue().getYearMonth()) != 0;
  }
}

/*
 * Compares two xs:time tokens by taking their Time values and passing them to a subclass's
 * compare(Time, Time). When exactly one operand has a timezone, the other is adjusted to the
 * context's implicit timezone first, so a zoned and a zone-less time are compared on the same
 * basis.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class TimeComparison extends ComparisonIterator {

  public TimeComparison(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) throws XQueryException {
    // Both tokens are cast to TimeToken without a kind check, so any other token type raises
    // ClassCastException.
    Time time1 = ((TimeToken)token1).getTimeValue();
    Time time2 = ((TimeToken)token2).getTimeValue();
    // A value without a timezone is adjusted to the implicit timezone when the other value has one.
    if (time1.getTimezone() == null) {
      if (time2.getTimezone() != null) {
        time1 = time1.adjustToTimezone(m_context.getTimeZone());
      }
    } else {
      if (time2.getTimezone() == null) {
        time2 = time2.adjustToTimezone(m_context.getTimeZone());
      }
    }
    return compare(time1, time2);
  }
  
  /**
   * Implemented by a subclass to decide the relation on the aligned pair of times.
   */
  protected abstract boolean compare(Time time1, Time time2);
}

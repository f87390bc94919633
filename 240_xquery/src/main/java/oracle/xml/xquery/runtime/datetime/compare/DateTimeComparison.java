/*
 * Compares two XQuery calendar values of the same kind by turning both into a DateTime and passing
 * them to a subclass's compare(DateTime, DateTime). The inherited compare(Token, Token) chooses
 * the conversion from token1's kind alone and casts token2 the same way, so both tokens must share
 * that kind or the cast fails. Before delegating, a value without a timezone is adjusted to the
 * context's implicit timezone when its partner has one. When both values have a timezone, or
 * neither does, they are compared unchanged.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Compares two temporal primitives.
 */
public abstract class DateTimeComparison extends ComparisonIterator {

  public DateTimeComparison(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) throws XQueryException {
    DateTime dateTime1;
    DateTime dateTime2;
    // Only token1's kind is inspected. A kind outside the seven cases below raises
    // IllegalStateException, not XQueryException.
    switch (token1.getKind()) {
      case 3077: // date
        // Date and the partial g* kinds go through asDateTime, so one DateTime comparison serves
        // every kind; dateTime tokens already hold a DateTime.
        dateTime1 = ((DateToken)token1).getDateValue().asDateTime();
        dateTime2 = ((DateToken)token2).getDateValue().asDateTime();
        break;
      case 3078: // dateTime
        dateTime1 = ((DateTimeToken)token1).getDateTimeValue();
        dateTime2 = ((DateTimeToken)token2).getDateTimeValue();
        break;
      case 3083: // gDay
        dateTime1 = ((DayToken)token1).getGDayValue().asDateTime();
        dateTime2 = ((DayToken)token2).getGDayValue().asDateTime();
        break;
      case 3084: // gMonth
        dateTime1 = ((MonthToken)token1).getGMonthValue().asDateTime();
        dateTime2 = ((MonthToken)token2).getGMonthValue().asDateTime();
        break;
      case 3085: // gMonthDay
        dateTime1 = ((MonthDayToken)token1).getGMonthDayValue().asDateTime();
        dateTime2 = ((MonthDayToken)token2).getGMonthDayValue().asDateTime();
        break;
      case 3086: // gYear
        dateTime1 = ((YearToken)token1).getGYearValue().asDateTime();
        dateTime2 = ((YearToken)token2).getGYearValue().asDateTime();
        break;
      case 3087: // gYearMonth
        dateTime1 = ((YearMonthToken)token1).getGYearMonthValue().asDateTime();
        dateTime2 = ((YearMonthToken)token2).getGYearMonthValue().asDateTime();
        break;
      default:
        throw new IllegalStateException("unsupported kind: " + token1.getKind());
    }
    // A value without a timezone is adjusted to the implicit timezone when the other value has one.
    if (dateTime1.getTimezone() == null) {
      if (dateTime2.getTimezone() != null) {
        // Only the operand that lacks a timezone is rewritten, using the timezone from the
        // inherited m_context. For example, a zone-less date compared with a zoned date first
        // takes on the context zone.
        dateTime1 = dateTime1.adjustToTimezone(m_context.getTimeZone());
      }
    } else {
      if (dateTime2.getTimezone() == null) {
        dateTime2 = dateTime2.adjustToTimezone(m_context.getTimeZone());
      }
    }
    return compare(dateTime1, dateTime2);
  }
  
  /**
   * Implemented by a subclass to decide the relation on the DateTime pair after the timezones have
   * been aligned.
   */
  protected abstract boolean compare(DateTime dateTime1, DateTime dateTime2);
}

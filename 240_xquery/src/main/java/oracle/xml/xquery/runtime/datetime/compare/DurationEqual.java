/*
 * Comparison iterator that reports whether two duration tokens are equal as whole durations.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DurationEqual extends ComparisonIterator {

  public DurationEqual(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) throws XQueryException {
    // The whole duration value is compared, not just its day-time or year-month part. Unlike those
    // part-wise variants, this method keeps XQueryException in its throws clause.
    return ((DurationToken)token1).getDurationValue().compareTo(((DurationToken)token2).getDurationValue()) == 0;
  }
}

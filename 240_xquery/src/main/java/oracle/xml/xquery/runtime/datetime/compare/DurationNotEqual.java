/*
 * Comparison iterator that reports whether two duration tokens differ when compared as full
 * duration values.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DurationNotEqual extends ComparisonIterator {

  public DurationNotEqual(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) throws XQueryException {
    // This gives true for any non-zero compareTo result, so it is the exact negation of the
    // equality test. Both operands must be DurationTokens for the casts to succeed.
    return ((DurationToken)token1).getDurationValue().compareTo(((DurationToken)token2).getDurationValue()) != 0;
  }
}

/*
 * Comparison iterator that reports whether the first duration token is greater than the second,
 * comparing the full duration values.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DurationGreater extends ComparisonIterator {

  public DurationGreater(Context context, Context outerContext, TokenIterator[] iterators) {
    super(context, outerContext, iterators);
  }

  @Override
  public final boolean compare(Token token1, Token token2) throws XQueryException {
    // A positive compareTo result means token1 is greater. The cast assumes both operands are
    // DurationTokens, and any XQueryException from the comparison passes up.
    return ((DurationToken)token1).getDurationValue().compareTo(((DurationToken)token2).getDurationValue()) > 0;
  }
}

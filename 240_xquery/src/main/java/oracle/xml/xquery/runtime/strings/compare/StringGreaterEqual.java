/*
 * Tests whether the first string token sorts after or equal to the second, using the collator from
 * getCollator().
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class StringGreaterEqual extends StringComparison {

  public StringGreaterEqual(Context ctx, Context subExprCtx,
                            TokenIterator[] subIters) {
    super(ctx, subExprCtx, subIters);
  }


  /**
   * Both tokens are cast to StringToken; any result of zero or above counts, so equal strings give
   * true here but false in StringGreater.
   */
  public final boolean compare(Token t1, Token t2) throws XQueryException {
    String s1 = ((StringToken)t1).getStringValue();
    String s2 = ((StringToken)t2).getStringValue();    

    int rc = getCollator().compare(s1, s2);
    
    return rc >= 0;
  }
}

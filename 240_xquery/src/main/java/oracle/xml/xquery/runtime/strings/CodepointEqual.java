/*
 * Tests two string tokens for equality, always with the shared CodepointCollator.INSTANCE rather
 * than a collator looked up on each call.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class CodepointEqual extends ComparisonIterator {

  public CodepointEqual(Context context, Context subExprCtx,
                        TokenIterator[] subIters) {
    super(context, subExprCtx, subIters);
  }

  
  /**
   * Both operands are cast to StringToken, so any other token type throws ClassCastException; the
   * result is true only when the collator returns 0.
   */
  public final boolean compare(Token v1, Token v2) throws XQueryException {
    String s1 = ((StringToken)v1).getStringValue(),        
           s2 = ((StringToken)v2).getStringValue();
    return CodepointCollator.INSTANCE.compare(s1, s2) == 0;
  }
}

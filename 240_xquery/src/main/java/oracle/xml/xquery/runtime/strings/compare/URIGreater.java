/*
 * Tests whether the first URI token's string sorts after the second under the collator from
 * getCollator().
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class URIGreater extends StringComparison {

  public URIGreater(Context ctx, Context subExprCtx, TokenIterator[] subs) {
    super(ctx, subExprCtx, subs);
  }
  

  /**
   * Both tokens are cast to URIToken, and their getURIValue strings are compared; only a positive
   * collator result gives true.
   */
  public boolean compare(Token t1, Token t2) throws XQueryException {
    String s1 = ((URIToken)t1).getURIValue();
    String s2 = ((URIToken)t2).getURIValue();
    
    int rc = getCollator().compare(s1, s2);
    
    return rc > 0;
  }
  
}

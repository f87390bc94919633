/*
 * Tests two string tokens for inequality using the collator from getCollator(), the exact negation
 * of StringEqual.
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class StringNotEqual extends StringComparison {

  public StringNotEqual(Context ctx, Context subExprCtx,    
                        TokenIterator[] subIters) {
    super(ctx, subExprCtx, subIters);
  }

  
  /**
   * Both operands are cast to StringToken; any nonzero collator result gives true, so strings the
   * collator ranks as equal give false.
   */
  public final boolean compare(Token t1, Token t2) 
  throws XQueryException {
    String s1 = ((StringToken)t1).getStringValue();
    String s2 = ((StringToken)t2).getStringValue();    
    
    int rc = getCollator().compare(s1, s2);
    
    return rc != 0;
  }
}

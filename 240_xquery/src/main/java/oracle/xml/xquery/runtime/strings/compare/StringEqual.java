/*
 * Tests two string tokens for equality using the collator that the inherited getCollator()
 * supplies.
 */
package oracle.xml.xquery.runtime.strings.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class StringEqual extends StringComparison {

  public StringEqual(Context ctx, Context subExprCtx, TokenIterator[] subs) {
    super(ctx, subExprCtx, subs);
  }

  
  /**
   * Both operands are cast to StringToken, so any other token type throws ClassCastException; the
   * result is true only when the collator returns exactly 0.
   */
  public final boolean compare(Token t1, Token t2) 
  throws XQueryException {
    String s1 = ((StringToken)t1).getStringValue();
    String s2 = ((StringToken)t2).getStringValue();    
    
    int rc = getCollator().compare(s1, s2);
    
    return rc == 0;
  }
}

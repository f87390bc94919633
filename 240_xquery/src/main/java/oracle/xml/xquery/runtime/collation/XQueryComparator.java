/*
 * Orders XQuery atomic tokens for use as a java.util.Comparator. Both tokens must have the same
 * kind. Untyped atomic values and strings are compared as text through the collator. All other
 * kinds are compared by asking ValueGreater and then ValueLess.
 */
package oracle.xml.xquery.runtime.collation;

import java.util.Comparator;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ValueGreater;
import oracle.xml.xquery.runtime.compare.ValueLess;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.xdbc.Context;

public class XQueryComparator implements Comparator {
   protected XQueryCollator m_collator;
   protected ValueGreater m_greater;
   protected ValueLess m_less;

   public XQueryComparator(Context ctx, Context statCtx, TokenFactory tf, XQueryCollator collator) throws XQueryException {
      this.m_collator = collator;
      // These comparison iterators get null sub-iterators and are used only through their compare
      // method.
      this.m_greater = new ValueGreater(ctx, statCtx, null);
      this.m_greater.setTokenFactory(tf);
      this.m_less = new ValueLess(ctx, statCtx, null);
      this.m_less.setTokenFactory(tf);
   }

   /**
    * Replacing the collator changes only text comparisons. The value comparators are left as they
    * are.
    */
   public final void setCollator(XQueryCollator collator) {
      this.m_collator = collator;
   }

   public int compare(Token left, Token right) throws XQueryException {
      short kind = left.getKind();
      if (kind != right.getKind()) {
         throw new IllegalArgumentException();
      } else {
         switch (kind) {
            case 1025:
               // Untyped atomic tokens are serialized to text so that the collator, not a typed
               // comparison, decides their order.
               return this.m_collator.compare(((UntypedAtomicToken)left).serialize(), ((UntypedAtomicToken)right).serialize());
            case 3091:
               return this.m_collator.compare(((StringToken)left).getStringValue(), ((StringToken)right).getStringValue());
            default:
               if (this.m_greater.compare(left, right)) {
                  return 1;
               } else {
                  // If neither greater nor less holds, the result is 0, so such pairs count as
                  // equal here and in equals.
                  return this.m_less.compare(left, right) ? -1 : 0;
               }
         }
      }
   }

   public boolean equals(Token left, Token right) throws XQueryException {
      return this.compare(left, right) == 0;
   }

   /**
    * Comparator.compare cannot throw the checked XQueryException, so the exception is rethrown as
    * an unchecked ClassCastException that keeps its message. A token-kind mismatch still surfaces
    * as IllegalArgumentException.
    */
   public final int compare(Object left, Object right) {
      try {
         return this.compare((Token)left, (Token)right);
      } catch (XQueryException e) {
         throw new ClassCastException(e.getMessage());
      }
   }
}

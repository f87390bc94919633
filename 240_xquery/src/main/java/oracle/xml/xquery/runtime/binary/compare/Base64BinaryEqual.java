/*
 * Tests two base64Binary tokens for equality by casting both to Base64Token and comparing their
 * byte arrays with Arrays.equals.
 */
package oracle.xml.xquery.runtime.binary.compare;

import java.util.Arrays;

import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Base64BinaryEqual extends ComparisonIterator {
   public Base64BinaryEqual(Context ctx, Context statCtx, TokenIterator[] subIters) {
      super(ctx, statCtx, subIters);
   }

   public final boolean compare(Token left, Token right) {
      byte[] leftValue = ((Base64Token)left).getBase64Value();
      byte[] rightValue = ((Base64Token)right).getBase64Value();
      // Arrays.equals needs equal lengths and equal bytes at every index, so arrays of different
      // length are never equal.
      return Arrays.equals(leftValue, rightValue);
   }
}

/*
 * Tests two hexBinary tokens for equality by casting both to HexBinaryToken and comparing their
 * byte arrays with Arrays.equals.
 */
package oracle.xml.xquery.runtime.binary.compare;

import java.util.Arrays;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class HexBinaryEqual extends ComparisonIterator {
   public HexBinaryEqual(Context ctx, Context statCtx, TokenIterator[] subIters) {
      super(ctx, statCtx, subIters);
   }

   public final boolean compare(Token left, Token right) throws XQueryException {
      byte[] leftValue = ((HexBinaryToken)left).getHexBinaryValue();
      byte[] rightValue = ((HexBinaryToken)right).getHexBinaryValue();
      // The comparison works on the stored bytes, not on hex text, so equality depends only on the
      // byte values and their count.
      return Arrays.equals(leftValue, rightValue);
   }
}

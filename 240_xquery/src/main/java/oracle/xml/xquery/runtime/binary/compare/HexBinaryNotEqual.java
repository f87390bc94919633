/*
 * Tests two hexBinary tokens for inequality by negating Arrays.equals on the byte arrays taken
 * from each HexBinaryToken.
 */
package oracle.xml.xquery.runtime.binary.compare;

import java.util.Arrays;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class HexBinaryNotEqual extends ComparisonIterator {
    public HexBinaryNotEqual(Context ctx, Context statCtx, TokenIterator[] subIters) {
        super(ctx, statCtx, subIters);
    }

    public final boolean compare(Token left, Token right) throws XQueryException {
        byte[] leftValue = ((HexBinaryToken)left).getHexBinaryValue();
        byte[] rightValue = ((HexBinaryToken)right).getHexBinaryValue();
        // This is the exact complement of HexBinaryEqual: any difference in length or in a single
        // byte gives true.
        return !Arrays.equals(leftValue, rightValue);
    }
}

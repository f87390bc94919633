/*
 * Tests two base64Binary tokens for inequality by negating Arrays.equals on the byte arrays taken
 * from each Base64Token.
 */
package oracle.xml.xquery.runtime.binary.compare;

import java.util.Arrays;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Base64BinaryNotEqual extends ComparisonIterator {
    public Base64BinaryNotEqual(Context ctx, Context statCtx, TokenIterator[] subIters) {
        super(ctx, statCtx, subIters);
    }

    public final boolean compare(Token left, Token right) throws XQueryException {
        byte[] leftValue = ((Base64Token)left).getBase64Value();
        byte[] rightValue = ((Base64Token)right).getBase64Value();
        // This is the exact complement of Base64BinaryEqual: arrays that differ in length, or in
        // any one byte, give true.
        return !Arrays.equals(leftValue, rightValue);
    }
}

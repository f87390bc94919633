/*
 * Decides whether one hexBinary token is greater than another by unwrapping both HexBinaryToken
 * byte arrays.
 */
package oracle.xml.xquery.runtime.binary.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class HexBinaryGreater extends ComparisonIterator {
    public HexBinaryGreater(Context ctx, Context statCtx, TokenIterator[] subIters) {
        super(ctx, statCtx, subIters);
    }

    public final boolean compare(Token left, Token right) throws XQueryException {
        byte[] leftValue = ((HexBinaryToken)left).getHexBinaryValue();
        byte[] rightValue = ((HexBinaryToken)right).getHexBinaryValue();
        // It uses the same BinaryGreater.compare helper as the base64Binary version, so both
        // binary types are ordered the same way on their bytes.
        return BinaryGreater.compare(leftValue, rightValue);
    }
}

/*
 * Decides whether one base64Binary token is greater than another by unwrapping both Base64Token
 * byte arrays.
 */
package oracle.xml.xquery.runtime.binary.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Base64BinaryGreater extends ComparisonIterator {
    public Base64BinaryGreater(Context ctx, Context statCtx, TokenIterator[] subIters) {
        super(ctx, statCtx, subIters);
    }

    public final boolean compare(Token left, Token right) throws XQueryException {
        byte[] leftValue = ((Base64Token)left).getBase64Value();
        byte[] rightValue = ((Base64Token)right).getBase64Value();
        // The ordering is left to BinaryGreater.compare on the raw byte arrays, so this class only
        // unwraps the tokens and must keep the left and right order when passing them on.
        return BinaryGreater.compare(leftValue, rightValue);
    }
}

/*
 * Supplies the integer inequality test that ComparisonIterator applies to each pair of tokens.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Compares two sequences of individual IntegerTokens.
 */

public class IntegerNotEqual extends ComparisonIterator 
{

	public IntegerNotEqual(Context ctx, Context ctx2, TokenIterator[] subIters) 
	{
		super(ctx, ctx2, subIters);
	}

	public final boolean compare(Token a,Token b) throws XQueryException
	{
		// The negation of IntegerToken.equals on the same casts, so it yields true exactly when
		// IntegerEqual yields false for that pair.
		return ! ((IntegerToken)a).equals((IntegerToken)b);
	}
}

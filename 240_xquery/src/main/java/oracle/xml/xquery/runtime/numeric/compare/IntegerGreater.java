/*
 * Supplies the integer greater-than test that ComparisonIterator applies to each pair of tokens,
 * comparing the tokens' integer values.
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

public class IntegerGreater extends ComparisonIterator 
{

	public IntegerGreater(Context ctx, Context ctx2, TokenIterator[] subIters) 
	{
		super(ctx, ctx2, subIters);
	}

	public final boolean compare(Token a,Token b) throws XQueryException
	{
	       // compareTo gives a positive sign only when a's value exceeds b's, so 5 against 3
	       // yields true and 3 against 3 yields false.
	       return ((IntegerToken)a).getIntegerValue().
	       	compareTo(((IntegerToken)b).getIntegerValue()) > 0;
	}
}

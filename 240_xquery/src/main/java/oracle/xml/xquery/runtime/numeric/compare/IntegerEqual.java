/*
 * Supplies the integer equality test that ComparisonIterator applies to each pair of tokens.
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

public class IntegerEqual extends ComparisonIterator 
{

	public IntegerEqual(Context ctx, Context ctx2, TokenIterator[] subIters) 
	{
		super(ctx, ctx2, subIters);
	}

	public final boolean compare(Token a,Token b) throws XQueryException
	{
		// Both tokens must be IntegerTokens, or the cast throws ClassCastException; the result is
		// whatever IntegerToken.equals decides for the pair.
		return  ((IntegerToken)a).equals((IntegerToken)b);
	}
}

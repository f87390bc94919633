/*
 * Supplies the float inequality test that ComparisonIterator applies to each pair of tokens.
 */
package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Compares two sequences of individual FloatTokens.
 */

public class FloatNotEqual extends ComparisonIterator 
{

	public FloatNotEqual(Context ctx, Context ctx2, TokenIterator[] subIters) 
	{
		super(ctx, ctx2, subIters);
	}

	public final boolean compare(Token a,Token b) throws XQueryException
	{
		// Java's float != is true when either side is NaN, so NaN against NaN yields true, while
		// 0.0f against -0.0f yields false.
		return  ((FloatToken)a).getFloatValue() != ((FloatToken)b).getFloatValue();
	}
}

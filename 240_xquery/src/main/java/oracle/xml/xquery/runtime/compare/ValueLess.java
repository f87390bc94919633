package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** Value lesser comparison. */
public class ValueLess extends ValueComparison
{

    /**
     * Constructor.
     * 
     * @param context
     *            runtime context
     * @param staticContext
     *            static context
     * @param subIters
     *            sub-iterators
     */
    public ValueLess( Context context, Context staticContext,
            TokenIterator[] subIters )
    {
        // Chooses the lt operators from the comparison map.
        super( context, staticContext, subIters, BaseOperator.OperationKind.LT );
    }
}

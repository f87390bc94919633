package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** Value greater comparison. */
public class ValueGreater extends ValueComparison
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
    public ValueGreater( Context context, Context staticContext,
            TokenIterator[] subIters )
    {
        // Chooses the gt operators from the comparison map.
        super( context, staticContext, subIters, BaseOperator.OperationKind.GT );
    }
}

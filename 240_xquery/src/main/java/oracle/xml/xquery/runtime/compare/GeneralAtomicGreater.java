package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** General atomic greater comparison. */
public class GeneralAtomicGreater extends GeneralAtomicComparison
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
    public GeneralAtomicGreater( Context context, Context staticContext,
            TokenIterator[] subIters )
    {
        // Chooses the greater-than operators from the comparison map.
        super( context, staticContext, subIters, BaseOperator.OperationKind.GT );
    }
}

package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** General atomic greater equal comparison. */
public class GeneralAtomicGreaterEqual extends GeneralAtomicComparison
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
    public GeneralAtomicGreaterEqual( Context context, Context staticContext,
            TokenIterator[] subIters )
    {
        // Chooses the greater-or-equal operators from the comparison map.
        super( context, staticContext, subIters, BaseOperator.OperationKind.GE );
    }
}

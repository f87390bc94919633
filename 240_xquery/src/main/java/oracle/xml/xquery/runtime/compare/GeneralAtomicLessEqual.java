package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** General atomic less equal comparison. */
public class GeneralAtomicLessEqual extends GeneralAtomicComparison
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
    public GeneralAtomicLessEqual( Context context, Context staticContext,
            TokenIterator[] subIters )
    {
        // Chooses the less-or-equal operators from the comparison map.
        super( context, staticContext, subIters, BaseOperator.OperationKind.LE );
    }
}

package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** Base class for all value comparisons such as eq, gt, lt, etc. */
public abstract class ValueComparison extends AtomicComparison {
    /**
     * Constructor.
     * 
     * @param context
     *            runtime context
     * @param staticContext
     *            static context
     * @param subIters
     *            sub-iterators
     * @param operation
     *            operation specification
     */
    ValueComparison(Context context, Context staticContext,
            TokenIterator[] subIters, BaseOperator.OperationKind operation) {
        super(context, staticContext, subIters, operation);
    }

    /** Get the most general type allowed for arguments without converting. */
    protected XQueryType getRequiredType( XQueryType type1, XQueryType type2 )
        throws XQueryException
    {
        // Uses value comparison typing rules, which are stricter than the general comparison
        // rules.
        return XQueryType.valueComparisonTypeOf( type1, type2 );
    }
}

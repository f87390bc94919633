package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** Abstract superclass for all binary general atomic comparison functions.
 *
 */
public abstract class GeneralAtomicComparison extends AtomicComparison
{
    /** Create a new comparison.
     *@param context a run-time context reference.
     *@param staticContext a compile-time context reference.
     *@param subIters the iterators for the sub-expressions.
     *@param operation the operate kind such as equal, less, etc.
     */
    GeneralAtomicComparison( Context context, Context staticContext,
        TokenIterator[] subIters, BaseOperator.OperationKind operation )
    {
        super( context, staticContext, subIters, operation );
    }

    /** Get the most general type allowed for arguments without converting. */
    protected XQueryType getRequiredType( XQueryType type1, XQueryType type2 )
        throws XQueryException
    {
        // Uses general comparison typing rules, which can differ from value comparison when an
        // untyped value is involved.
        return XQueryType.comparisonTypeOf( type1, type2 );
    }
}

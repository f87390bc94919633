package oracle.xml.xquery.runtime.compare;

import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.strings.compare.StringComparison;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.runtime.util.OperatorMap;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** Abstract superclass for all binary atomic comparison functions.
 *
 */
public abstract class AtomicComparison extends ComparisonIterator
{
    /**
     * Converts an argument to the required type when its own type differs; its target type is
     * reset on every compare call.
     */
    private final GenericCast m_cast;
    /**
     * Operators for this comparison kind, keyed by operand type. getFunction adds entries for
     * subtypes once a supertype match is found, so this map grows as it is used.
     */
    private final Map<OperatorMap.TypeSpec, BaseOperator> m_functions;
    /**
     * False by default, so operators marked cluster-only are rejected in getFunction until
     * allowClusterOnly is called.
     */
    private boolean m_clusterOnly;

    /** Create a new comparison.
     *@param context a run-time context reference.
     *@param staticContext a compile-time context reference.
     *@param subIters the iterators for the sub-expressions.
     *@param kind the comparison operation kind.
     */
    AtomicComparison( Context context, Context staticContext,
            TokenIterator[] subIters, BaseOperator.OperationKind kind )
    {
        super( context, staticContext, subIters );
        m_cast = new GenericCast( context, staticContext, null, null );
        m_functions = OperatorManager.getCmpMap().getFunctionsFor(kind);
        m_clusterOnly = false;
    }

    /** Get the most general type allowed for arguments without converting. */
    protected abstract XQueryType getRequiredType( XQueryType type1,
            XQueryType type2) throws XQueryException;

    /* Overridden. */
    public void setTokenFactory( TokenFactory factory )
    {
        super.setTokenFactory( factory );
        // The cast creates new tokens, so it has to use the same factory as this iterator.
        m_cast.setTokenFactory( factory );
    }
    
    /**
     *  Allow cluster functions to be selected.
     */
    public void allowClusterOnly() {
        // TokenComparator calls this so that ordering can use operators that are marked
        // cluster-only.
        m_clusterOnly = true;
    }

    /** Compare two tokens.
     *@param arg1 the first argument to compare.
     *@param arg2 the second argument to compare.
     *@return boolean whether the two arguments comparison result is true or not.
     *@exception XQueryException if an error occurs.
     *@see ComparisonIterator
     */
    public final boolean compare( Token arg1, Token arg2 )
        throws XQueryException
    {
        return compare( arg1, arg2, null );
    }

    /** Compare two tokens using a specific collation.
     *@param arg1 the first argument to compare.
     *@param arg2 the second argument to compare.
     *@param collator the collation.  If null, the default collation is used.
     *@return boolean whether the two arguments comparison result is true or not.
     *@exception XQueryException if an error occurs.
     */
    public final boolean compare( Token arg1, Token arg2,
            XQueryCollator collator ) throws XQueryException
    {
        // The type of each token is resolved through the static context's mapper. A null type is
        // reported as a user error before the value is converted.
        TokenTypeMapper mapper = m_staticContext.getTokenTypeMapper();

        XQueryType type1 = mapper.getXQueryType( arg1 );
        if ( type1 == null ) {
            reportUserError( XQueryTypeException.BAD_TYPE,
                    arg1.getTypeQName() );
        }

        XQueryType type2 = mapper.getXQueryType( arg2 );
        if ( type2 == null ) {
            reportUserError( XQueryTypeException.BAD_TYPE,
                    arg2.getTypeQName() );
        }

        // A null required type means the two types cannot be compared at all, for example a string
        // against a number.
        XQueryType required = getRequiredType( type1, type2 );
        if ( required == null ) {
            reportUserError( XQueryTypeException.ITEMS_NOT_COMPARABLE,
                    type1, type2 );
        }

        //
        // Convert the arguments to the required type
        //
        boolean same1 = required.equals( type1 );
        // Only the arguments whose type differs from the required type are cast. When both already
        // match, no cast is done.
        boolean same2 = required.equals( type2 );
        if ( !same1 || !same2 )
        {
            // The target type is set on the shared cast, so a compare in progress must finish
            // before the next one starts.
            m_cast.setTargetType( required );
            if ( !same1 ) {
                arg1 = m_cast.cast( arg1 );
            }
            if ( !same2 ) {
                arg2 = m_cast.cast( arg2 );
            }
        }

        //
        // Look up the comparison function
        //
        ComparisonIterator func = getFunction(required);

        //
        // Specify collator
        //
        if ( collator != null && (
                required.isSubtypeOf(XQueryType.STRING) ||
                required.isSubtypeOf(XQueryType.ANYURI) ) ) {
            ((StringComparison) func).setCollator( collator );
        }

        // The collator is only given to the operator when the required type is a string or anyURI
        // subtype; otherwise the collator argument is ignored.
        return func.compare( arg1, arg2 );
    }

    /** Get function associated with a type. */
    public final ComparisonIterator getFunction( XQueryType opType )
        throws XQueryException
    {
        // Walks up the type's supertypes until an operator is found. The search stops with an
        // error at the top of the type tree or at anySimpleType.
        XQueryType family = opType;
        OperatorMap.TypeSpec spec = new OperatorMap.TypeSpec( family );
        BaseOperator bo = m_functions.get( spec );
        while ( bo == null )
        {
            family = family.superType();
            if ( family == null || family.equals( XQueryType.ANYSIMPLETYPE ) ) {
                reportUserError( XQueryTypeException.BAD_STATIC_TYPE, opType );
            }

            spec = new OperatorMap.TypeSpec( family );
            bo = m_functions.get( spec );
            if ( bo != null ) {
                // The match is cached under the original type, so the next lookup for that subtype
                // finds it at once.
                m_functions.put( new OperatorMap.TypeSpec( opType ), bo );
            }
        }

        //
        // Make sure cluster only parameters are not selected
        //
        if ( !m_clusterOnly && bo.isClusterOnly() ) {
            // Names the operation kind in the error when there is one, and falls back to the
            // operator's name otherwise.
            BaseOperator.OperationKind kind = bo.getOperator();
            String op = ( kind != null ?
                kind.getName().toString() : bo.getName().toString() );
            reportUserError( XQueryTypeException.BAD_OPERAND_TYPES_STATIC, op,
                    opType, opType );
        }
        
        // Each call creates a new iterator for the operator, so a collator set on it affects only
        // this comparison.
        return (ComparisonIterator) OperatorMap.getIterator( bo, m_context,
                m_staticContext, m_tokenFactory, m_sourceLoc );
    }
}

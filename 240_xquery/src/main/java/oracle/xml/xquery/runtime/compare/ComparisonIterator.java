package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** Abstract superclass for all binary comparisons that return
 *  boolean type, e.g. such as general/value comparisons.
 */
public abstract class ComparisonIterator extends FunctionIterator
{
    /**
     * Created lazily from the context by getCollator, unless setCollator has already set it.
     */
    private XQueryCollator m_collator;

    /** Create a new comparison.
     *@param context a run-time context reference.
     *@param staticContext a compile-time context reference.
     *@param subIters the iterators for the sub-expressions.
     */
    protected ComparisonIterator( Context context, Context staticContext,
            TokenIterator[] subIters )
    {
        super( context, staticContext, subIters );
    }

    /** Initialize the iterator (called once). */
    protected final void init() throws XQueryException
    {
        super.init();

        if ( XQRL.DEBUG_RUNTIME ) {
            // Comparisons always take exactly two operands; the check only runs when runtime
            // debugging is enabled.
            assertArity( 2, 2 );
        }
    }

    /** Called by the FunctionIterator base class to execute the body
     *  of the function.  Reads one token from each sub-iterator and
     *  compares them.
     *@return the resulting token or null if the iterator is exhausted.
     *@exception XQueryException if a dynamic error occurs.
     */
    protected Token execute() throws XQueryException
    {
        // If either operand is empty, the result is empty rather than false. The second iterator
        // is not read when the first one is empty.
        Token tok1 = m_subIters[0].next();
        if ( tok1 == null ) {
            return null;
        }

        Token tok2 = m_subIters[1].next();
        if ( tok2 == null ) {
            return null;
        }

        return m_tokenFactory.createBoolean( compare( tok1, tok2 ) );
    }
    
    /** Compare abstract function.
     *@param arg1 the first argument.
     *@param arg2 the second argument (conforms to the expected type).
     *@return boolean true if the two arguments comply with the condition.
     *@exception XQueryException if a dynamic error occurs.
     */
    public abstract boolean compare( Token arg1, Token arg2 )
        throws XQueryException;

    /** Get an appropriate collator. */
    protected final XQueryCollator getCollator() throws XQueryException
    {
        if (m_collator == null) {
            // The default collator is looked up once and then reused on later calls.
            m_collator = XQueryCollatorFactory.getDefaultCollator(
                            m_staticContext, m_context, m_sourceLoc );
        }
        return m_collator;
    }

    /** Set the collator. */
    public final void setCollator( XQueryCollator collator )
    {
        // Passing null clears the collator, so the next getCollator call looks up the default
        // again.
        m_collator = collator;
    }
}

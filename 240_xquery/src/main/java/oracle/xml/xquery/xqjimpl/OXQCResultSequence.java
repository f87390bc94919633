/*
 * Wraps the iterator produced by a query run as an XQJ result sequence that creates result items.
 * Its resource closer takes over the run's resources, and the expression that produced it handles
 * closing. Scrollability is fixed at construction from the dynamic context.
 */
package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The sequence returned by executing an expression. Closing it is
 * delegated to the expression that produced it.
 */
public class OXQCResultSequence 
       extends OXQCSequence
       implements XQResultSequence
{
    private final OXQCExpressionBase expression;
    
    OXQCResultSequence(TokenIterator sequenceIter,
                       OXQCExpressionBase expression,
                       Context dynamicContext,
                       Context resourceContext) {
        // Whether the sequence is scrollable is decided once here, from the dynamic context's
        // scrollability setting.
        super(sequenceIter, dynamicContext, isScrollable(dynamicContext));
        this.expression = expression;
        try {
            // The inherited closer takes over the run's resources; the failure is rethrown
            // unchecked because the constructor declares no exceptions.
            closer.registerResource(resourceContext.getResourceCloser());
        } catch (XQuerySystemException e) {
            throw new IllegalStateException(e);
        }
    }
    
    protected void postInit() throws XQueryException {
        // Subclasses extend this hook after their own setup; here it only checks that the sequence
        // is open.
        ensureOpen();
    }
    
    // Extension
    @Override
    public void closeSequence() {
        // Closing goes through the expression, so the expression can handle the sequence it
        // produced.
        expression.closeSequence(this);
    }

    @Override
    protected XQItem createItem(Token token) {
        return new OXQCResultItem(token, this);
    }
    
     @Override
    public XQConnection getConnection() throws XQException {
        doOpenCheck();
        // The connection is the producing expression's, reached only while this sequence is open.
        return expression.getConnection();
    }
    
    // scrollability 2 means scrollable
    private static boolean isScrollable(Context context) {
        return context.getScrollability() == 2;
    }
}

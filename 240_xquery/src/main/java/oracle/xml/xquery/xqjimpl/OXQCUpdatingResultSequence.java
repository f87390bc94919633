package oracle.xml.xquery.xqjimpl;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * XQResultSequence implementation for updates. The sequence itself is empty;
 * the pending update list is evaluated when the sequence is initialized.
 */
final class OXQCUpdatingResultSequence extends OXQCResultSequence {
    private final TokenIterator pulSeqIter;
    
    OXQCUpdatingResultSequence(TokenIterator pulSeqIter,
                               OXQCExpressionBase expression,
                               Context dynamicContext,
                               Context resourceContext) {
        // The visible sequence is always empty; all of the effect comes from pulSeqIter.
        super(EmptyIterator.INSTANCE, expression, dynamicContext, resourceContext);
        this.pulSeqIter = pulSeqIter;
    }
    
    @Override
    protected void postInit() throws XQueryException {
        // Base initialization runs first so that the sequence is open before any update is
        // evaluated.
        super.postInit();
        pulSeqIter.open();
        // exhaust the result sequence such that the updates get evaluated
        while (pulSeqIter.hasNext() == true) {
          // The items are discarded; only the iteration itself matters here.
          pulSeqIter.next();
        }
        // close the result sequence to get the pul executed
        pulSeqIter.close();
    }
}

/*
 * Copies the items of the first argument sequence and inserts a value from the second argument
 * between consecutive items. seqItem walks one item at a time. When that item is exhausted and
 * more input remains, seqItem is rebound to the next item and the separator is returned. The
 * separator is read only at the first gap and is reused for later gaps.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Interleave extends FirstOrderIterator
{
    private ItemIterator seqItem;
    /**
     * Separator token, read lazily at the first gap.
     */
    private Token interValue;
    private boolean first;
    
    public Interleave(Context ctx, Context zctx, TokenIterator [] iterators)
    {
	super(ctx, zctx, iterators);
    }

    protected final void init()
	throws XQueryException
    {
	seqItem = new ItemIterator(m_subIters[0]);
	seqItem.open();
	interValue = null;
	first = true;
	
	if (XQRL.DEBUG_RUNTIME)
	    assertArity(2,3);
    }

    protected final Token fetchNext()
	throws XQueryException
    {
	Token token;

	if (first) {
	  first = false;
	  // Empty input gives empty output without touching the separator.
	  if (!m_subIters[0].hasNext())
	    return null;
	}
	
	token = seqItem.next();
	
	if (token == null) {
	    seqItem.close();
	    if (!m_subIters[0].hasNext()) {
		return null;
	    }
	    seqItem.bind(m_subIters[0]);
	    seqItem.open();
	    if (interValue == null) 
		interValue = m_subIters[1].next();
	    // If the second argument is empty, the gap is skipped by recursing into the next item, so
	    // items are simply concatenated.
	    if (interValue == null)
		return fetchNext();
	    return interValue;
	}
	return token;
    }
}

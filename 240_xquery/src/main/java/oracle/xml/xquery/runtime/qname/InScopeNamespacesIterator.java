/*
 * Walks one element's tokens and passes each distinct in-scope namespace binding to the subclass's
 * map method, returning one non-null result per call. fetchNext runs as a state machine. ST_INIT
 * checks initParams and opens the element's token stream, and ST_NEXT reads bindings from it. The
 * first token that ends the element's bindings offers the xml namespace and moves to ST_FINAL,
 * whose call returns computeFinalValue. Protected hooks let subclasses change the source, stop
 * early or add a final value.
 */
package oracle.xml.xquery.runtime.qname;

import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class InScopeNamespacesIterator
    extends FirstOrderIterator
{
    private static final int ST_INIT=0;
    private static final int ST_NEXT=1;
    private static final int ST_FINAL=2;
    private static final int ST_DONE=3;

    private TokenIterator m_sourceIter;

    private int m_state;
    private boolean m_inElement, m_inAttribute;

    /**
     * The first binding seen for a prefix wins; later bindings with that prefix are skipped.
     */
    private Set<String> m_prefixes;

    protected InScopeNamespacesIterator(Context ctx1, Context ctx2,
                                        TokenIterator[] subIters)
    {
        super(ctx1, ctx2, subIters);
    }

    protected void init() throws XQueryException
    {
        m_state=ST_INIT;
        m_inElement = false;
        m_inAttribute = false;

        if (m_prefixes == null)
        {
            m_prefixes = new HashSet<String>();
        }
        else
        {
            m_prefixes.clear();
        }
    }

    protected void deinit() throws XQueryException
    {
        // Only ST_NEXT and ST_FINAL hold an open source; ST_INIT never chose one, and each path
        // into ST_DONE has either closed it or never opened it.
        switch (m_state)
        {
        case ST_NEXT:
        case ST_FINAL:
            closeAuxSource();
            break;

        default: /*no-op*/;
        }

        m_sourceIter = null;
        m_prefixes.clear();
        m_state=ST_DONE;
    }
 
    protected Token fetchNext() throws XQueryException
    {
    	Token tk;

    	do {
        	switch(m_state)
        	{
        	case ST_INIT:
        	
        		// A false initParams ends the sequence before any source is read.
        		if (!initParams())
        		{
        			m_state=ST_DONE;
        			return null;
        		}
        	
        		m_sourceIter = getElementIterator();
            
        		m_state=ST_NEXT;
        		// Leaving the switch lets the first token be read in this same pass, as in
        		// ST_NEXT.
        		break;
        	
        	case ST_DONE:
        		return null;
        	
        	case ST_FINAL: 
        	{
        		// The xml binding was handled on the previous pass, so this call only returns the
        		// final value (null by default) and ends the sequence.
        		Token result = computeFinalValue();
        		closeAuxSource();
        		m_state = ST_DONE;
        		return result;
        	}
        
        	case ST_NEXT:
        		break;
        	
        	default:
        		throw new IllegalStateException();
        	
        	}
        	
        	NamespaceBinding bind;
        	
        	tk=m_sourceIter.next();
        	short tkKind=tk.getKind();
        	
        	// The effective kind lets a full-node token (kind 4101) take the branch of the node it
        	// wraps, which is why the attribute branch tests tkKind.
        	switch (Token.Kind.getEffectiveKind(tk))
        	{
        	case 4098: // namespace
        		bind=(NamespaceToken)tk;
        		// Namespace tokens with a null URI are skipped.
        		if (!isInscopeNamespaceBinding(bind, tkKind))
        			continue;
        		break;

        	case 8193: // closes the current attribute
        		m_inAttribute=false;
        		continue;
        	
        	case 20481: // begin attribute
        		// Only a begin-attribute token opens content, which is skipped until the closing
        		// token (8193); an attribute name with a null URI binds nothing.
        		if (tkKind == 4101)
        		{
        			bind=((FullNodeToken)tk).getQName();
        		}
        		else 
        		{
        			bind=((BeginAttributeToken)tk).getQName();
        			m_inAttribute = true;
        		}

        		if (bind.getURI() == null)
        			continue;
        		break;
				
        	case 20483: // begin element
        		// Only the first element start supplies a binding; its name is kept even with a
        		// null URI, since isInscopeNamespaceBinding accepts any element name.
        		if (!m_inElement)
        		{
        			bind=((BeginElementToken)tk).getQName();
        			m_inElement = true;
        			if (!isInscopeNamespaceBinding(bind, tkKind))
        				continue;
        			break;
        		}

        		// A nested element ends the bindings of the outer element.
        		bind = Namespace.XML_NS.namespaceToken();
        		m_state=ST_FINAL;
        		break;

        	default:
        		// Tokens inside an attribute are skipped; any other token outside one ends the
        		// element's bindings, just as a nested element does.
        		if (m_inAttribute) {
        			continue;
        		}

        		// If the xml prefix was already seen, the prefix check below continues the loop
        		// straight into ST_FINAL.
        		bind = Namespace.XML_NS.namespaceToken();
        		m_state=ST_FINAL;
        		break;
        	}

        	{
        		String pfx = bind.getPrefix();
			
        		if (m_prefixes.contains(pfx)) continue;
		
        		m_prefixes.add(pfx);
        	}

        	// A null from map drops this binding, and the loop reads on.
        	tk = map(bind);

        	if (tk != null) break;
        }
    	while (true);
    	
        // Once the first non-null value is returned, the next call gives null without reaching
        // ST_FINAL or computeFinalValue.
        if (stopAfterFirstValue())
        {
            // Either way, the loop doesn't need to be evaluated any more.
            closeAuxSource();
            m_state = ST_DONE;
        }
        
        return tk;
    }

    protected void closeAuxSource() throws XQueryException
    {
        // Only a source that getElementIterator opened from a full node is closed here; the
        // sub-iterator itself is not.
        if (m_sourceIter != getElementSource())
        {
        	m_sourceIter.close();
        }
    }

	/**
	 * The source must start with an element. A begin-element token is read in place, while a full
	 * element node is consumed and its own source opened. Anything else throws
	 * IllegalStateException.
	 */
	protected TokenIterator getElementIterator() throws XQueryException
	{
    	TokenIterator src_iter = getElementSource();
    	Token tk = src_iter.peekNext();
    	
    	switch(tk.getKind())
    	{
    	case 4101: // full node
    	{
    		tk = src_iter.next();
    		FullNodeToken full = (FullNodeToken)tk;
    		
    		if (full.getBeginKind() == 20483)
    		{
    			TokenIterator source = full.getSource(false);
    			source.open();
    			return source;
    		}
    		break;
    	}
			
    	case 20483: // begin element
    		return src_iter;
    	default: // error break
    	}
       
		throw new IllegalStateException(Token.Kind.toString(tk.getKind()));
    	
    }

    protected TokenIterator getElementSource()
    {
        return m_subIters[0];
    }

    protected boolean initParams() throws XQueryException
    {
        return true;
    }

    protected boolean stopAfterFirstValue()
    {
        return false;
    }

    protected Token computeFinalValue() throws XQueryException
    {
        return null;
    }

    protected abstract Token map(NamespaceBinding bind) 
        throws XQueryException;

    /**
     * Namespace and attribute bindings count only with a non-null URI and element names always
     * count; any other kind throws IllegalArgumentException.
     */
    public static boolean isInscopeNamespaceBinding(NamespaceBinding bind, short kind)
    {
    	switch(kind)
    	{
    	case 4098: // namespace
    	case 20481: // begin attribute
    		return (bind.getURI() != null);
    		
    	case 20483: // begin element
    		return true;
    	}
    	
    	throw new IllegalArgumentException(Token.Kind.toString(kind));
    }
}

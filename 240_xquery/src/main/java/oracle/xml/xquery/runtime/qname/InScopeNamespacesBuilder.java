/*
 * Works out which enclosing namespace bindings a node's names leave unused, and renames names
 * whose prefix is bound to another URI. The constructor leaves the mask empty, so clear or reset
 * must run first to set one bit per enclosing binding. giveNodeName and markNodeName then clear
 * the bit of the binding whose prefix a name uses. buildDelta afterwards collects the bindings
 * still set. Generated prefixes are shared per URI until the next clear.
 */
package oracle.xml.xquery.runtime.qname;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Pair;

public final class InScopeNamespacesBuilder
{
    private final TokenFactory m_tokenFactory;
    private final BitSet m_deltaEnclosing;

    private TokenBuffer m_enclosingNamespaces;
    /**
     * Taken from the buffer only at constructor or reset time; bindings added to the buffer later
     * are never scanned.
     */
    private int m_enclosingSize;
    private int m_deltaEnclosingIndex;
    /**
     * Gives every later conflicting name with the same URI the same generated binding; created on
     * the first conflict.
     */
    private Map<String, NamespaceToken> m_conflictURIPrefixMap;
    private int m_confictPrefixCounter;
    
    public static final String AUTOGEN_PFX="autogen_pfx";

    public InScopeNamespacesBuilder(TokenFactory f, TokenBuffer enclosingNamespaces)
    {
        m_tokenFactory = f;
        // A single bit mask over the enclosing namespaces. Before merging in a
        // new set of bindings, all the mask bits are set. When a binding is
        // matched, the corresponding bit is cleared. Afterwards, the mask reveals
        // which of the enclosing namespaces are part of the delta. The mask is
        // re-used between calls to reset().
        m_deltaEnclosing = new BitSet();
        m_enclosingNamespaces = enclosingNamespaces;
        m_enclosingSize = (enclosingNamespaces != null ? enclosingNamespaces.size() : 0);
    }

    public void reset(TokenBuffer enclosingNamespaces)
    {
        m_enclosingNamespaces = enclosingNamespaces;
        m_enclosingSize = (enclosingNamespaces != null ? enclosingNamespaces.size() : 0);
        clear();
    }

    public void clear()
    {
        m_deltaEnclosing.clear();

        if (m_enclosingSize > 0)
        {
            m_deltaEnclosing.set(0, m_enclosingSize);
        }

        m_deltaEnclosingIndex = 0;
        
        if (null != m_conflictURIPrefixMap)
        {
        	m_conflictURIPrefixMap.clear();
        }
        
        m_confictPrefixCounter = 0;
    }

    public QNameToken giveNodeName(QNameToken qname)
    {
        return giveNodeNameImpl(qname,false);
    }
    
    public void markNodeName(QNameToken qname)
    {
    	giveNodeNameImpl(qname,true);
    }

    /**
     * Only the first enclosing binding whose prefix equals the name's prefix decides, with two
     * nulls counting as equal; a name whose prefix matches none leaves the mask as it is and
     * returns null.
     */
    private QNameToken giveNodeNameImpl(QNameToken qname, boolean mark_only)
    {
		String prefix = qname.getPrefix();
		String uri = qname.getURI();

		if (uri == null)
		{
			assert prefix == null;
			return null;
		}


		for (int i = 0; i < m_enclosingSize; i++)
		{
			NamespaceToken binding = (NamespaceToken)m_enclosingNamespaces.get(i);

			String binding_prefix = binding.getPrefix();
			String binding_uri = binding.getURI();

			if (Pair.nullEquals(prefix, binding_prefix))
			{
				// markNodeName clears the bit even when the URIs differ; giveNodeName clears it
				// only on a full match and returns null, meaning the name is kept.
				if (mark_only || Pair.nullEquals(uri, binding_uri))
				{
					m_deltaEnclosing.clear(i);
					return null;
				}
				else
				{
					// conflict
					NamespaceToken pfx_map = (m_conflictURIPrefixMap != null ? m_conflictURIPrefixMap.get(uri) : null);
					
					if (null == pfx_map)
					{
						// Not in the table
						StringBuilder new_prefix_builder = new StringBuilder(AUTOGEN_PFX.length()+3);
						
						// The first conflicting URI gets autogen_pfx_0 and the next distinct one
						// autogen_pfx_1; the counter restarts only in clear.
						new_prefix_builder.append(AUTOGEN_PFX)
							.append('_')
							.append(m_confictPrefixCounter++);				
						
						pfx_map = m_tokenFactory.createNamespace(new_prefix_builder.toString(), uri);
						
						if (null == m_conflictURIPrefixMap)
						{
							m_conflictURIPrefixMap = new HashMap<String, NamespaceToken>();
						}
						
						m_conflictURIPrefixMap.put(uri, pfx_map);
					}
					
					// The renamed QName keeps the local name and URI, and the enclosing binding's
					// bit stays set.
					return m_tokenFactory.createQName(qname.getName(), pfx_map.getURI(), pfx_map.getPrefix());
				}				
			}
		}

        return null;
    }

    /**
     * Appends still-set bindings in index order; a buffer is created only for the first one, so a
     * null buf with no delta comes back null.
     */
    public TokenBuffer buildDelta(TokenBuffer buf)
    {
        Token tk;

        while ((tk = nextDelta()) != null)
        {
            if (buf == null) buf = new TokenBuffer();
            
            buf.add(tk);
        }
        return  buf;
    }
    
    
    private Token nextDelta()
    {
        if (m_enclosingSize > 0)
        {
            int ix = m_deltaEnclosing.nextSetBit(m_deltaEnclosingIndex);
            // nextSetBit gives -1 when no set bit remains, which makes nextDelta return null and
            // ends the loop in buildDelta.
            m_deltaEnclosingIndex = ix + 1;
            
            if (ix >= 0)
            {
                return m_enclosingNamespaces.get(ix);
            }
        }

        return null;
    }
}

package oracle.xml.xquery.runtime.qname;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Counter;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class InScopeNamespacesBuilderLegacy
{
    private static final String CONFLICT_PREFIX_BASE="anonpfx";

    /**
     * Decides what happens when a prefix is already in scope: keep the old binding, overwrite it,
     * or bind the new URI under a generated prefix.
     */
    public enum ConflictResolutionPolicy
    {
        KEEP_EXISTING_IGNORE_NEW,
        REPLACE_EXISTING_WITH_NEW,
        KEEP_EXISTING_RENAME_NEW
    }

    private final TokenFactory m_tokenFactory;
    private final ConflictResolutionPolicy m_localNodeNamesConflictResolutionPolicy;
    private final TokenBuffer m_enclosingNamespaces;

    private final Map<String, NamespaceToken> m_inscopePrefixMap;

    private boolean m_onHoldEnclosing, m_onHoldElement;
    private String m_onHoldElementPrefix, m_onHoldElementNamespaceURI;

    private Counter m_conflictResolver;
    private Set<String> m_conflictURIs;

    /**
     * @param enclosingNamespaces Read-only set of namespace in-scope at the
     *                            current position. Can be null.
     * @param f Token factory.
     * @param local_names_policy Prefix conflict resolution policy for local
     *                           names.
     */
    public InScopeNamespacesBuilderLegacy(
            TokenBuffer enclosingNamespaces, TokenFactory f,
            ConflictResolutionPolicy local_names_policy) {

        m_enclosingNamespaces = enclosingNamespaces;
        // Enclosing bindings are merged lazily by processOnHold, so explicit declarations added
        // first win under KEEP_EXISTING_IGNORE_NEW.
        m_onHoldEnclosing = true;

        m_tokenFactory = f;

        m_localNodeNamesConflictResolutionPolicy =
            local_names_policy;

        m_inscopePrefixMap=new HashMap<String, NamespaceToken>();
        // Uses a shared immutable empty set until the first conflict, and put replaces it before
        // adding anything.
        m_conflictURIs = Collections.emptySet();
    }
    
    /**
     * @param enclosingNamespaces Read-only set of namespace in-scope at the
     *                            current position. Can be null.
     * @param f Token factory.  Local QName prefix conflicts are
     *          renamed.
     */
    public InScopeNamespacesBuilderLegacy(TokenBuffer enclosingNamespaces, TokenFactory f) {
        this(enclosingNamespaces, f, ConflictResolutionPolicy.KEEP_EXISTING_RENAME_NEW);
    }

    /**
     * Adds an explicit namespace declaration with (prefix,URI).
     */
    public void addNamespaceDeclaration(NamespaceToken namespaceToken) {
        put(namespaceToken,
            namespaceToken.getPrefix(),
            namespaceToken.getURI(),
            ConflictResolutionPolicy.KEEP_EXISTING_IGNORE_NEW);
    }

    /**
     * Adds (prefix,namespace URI) binding for the specified enclosing
     * element or attribute QName.
     *
     * @param qname QName token representing the element or attribute node.
     * @param kind BeginElement or BeginAtttribute token kinds.
     */
    public void addNodeName(QNameToken qname, short kind) {
        {
            String prefix = qname.getPrefix();
            // An attribute with no prefix is skipped because unprefixed attributes take no default
            // namespace.
            if (kind == 20481 && prefix == null) {
                // Attributes without a prefix bind no namespace.
                return;
            }

            String ns_uri = qname.getURI();
            switch (kind) {
            case 20481: // begin attribute
                // Flushes the pending enclosing and element bindings first, so the element's
                // binding takes precedence over its attributes' bindings.
                processOnHold();
                put(null, prefix, ns_uri, m_localNodeNamesConflictResolutionPolicy);
                break;

            case 20483: // begin element
                // The element name is held back until an attribute or build(). Only one element
                // may be pending at a time.
                assert !m_onHoldElement;
                m_onHoldElement = true;
                // Both parts are taken as given, so a null prefix or URI is held as null.
                m_onHoldElementPrefix = prefix;
                m_onHoldElementNamespaceURI = ns_uri;
                break;

            default:
                throw new IllegalArgumentException(Token.Kind.toString(kind));
            }
        }
    }

    /**
     * Adds namespace declarations in the token sequence.
     *
     * @param tokens is a sequence of tokens representing XQuery items. Namespace,
     *      QName, BeginElement, BeginAttribute and full element or attribute
     *      tokens are processed, all other tokens are ignored.
     */
    public void addAll(TokenIterator tokens) throws XQueryException {
        Token tk;

        while ((tk = tokens.next()) != null) {
            switch (tk.getKind())
            {
            case 4098: // namespace
                addNamespaceDeclaration((NamespaceToken)tk);
                break;

            case 20483: // begin element
                addNodeName(((BeginElementToken)tk).getQName(), tk.getKind());
                break;

            case 20481: // begin attribute
                addNodeName(((BeginAttributeToken)tk).getQName(), tk.getKind());
                break;

            case 3090: // QName
                processOnHold();
                put(null, ((QNameToken)tk).getPrefix(), ((QNameToken)tk).getURI(),
                    m_localNodeNamesConflictResolutionPolicy);
                break;

            case 4101: // full node
                {
                    FullNodeToken fqname=(FullNodeToken)tk;
                    short kind_flags = fqname.getBeginKind();
                    // Only full element or attribute nodes add a binding. Other full-node kinds
                    // are ignored.
                    if (kind_flags == 20483 || 
                        kind_flags == 20481) {
                        addNodeName(fqname.getQName(), kind_flags);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds the object's current in-scope namespace bindings in the form
     * of a NamespaceToken sequence.
     *
     * @return Fresh sequence of NamespaceToken representing the in-scope
     *          prefixes.
     */
    public TokenBuffer build()
    {

        // Flushing here ensures the enclosing bindings, the xml binding and any pending element
        // name appear in the result.
        processOnHold();

        TokenBuffer result=new TokenBuffer();
        result.addAll(m_inscopePrefixMap.values());

        return result;
    }

    private void processOnHold()
    {

        if (m_onHoldEnclosing)
        {
                putEnclosing();
                // The xml mapping is added after the enclosing bindings with ignore-on-conflict,
                // so an enclosing binding for that prefix is kept.
                putDefault();
                m_onHoldEnclosing = false;
        }

        if (m_onHoldElement)
        {
            put(null, m_onHoldElementPrefix, m_onHoldElementNamespaceURI,
                m_localNodeNamesConflictResolutionPolicy);
            m_onHoldElement = false;
        }
    }


    private void putEnclosing()
    {

        if (m_enclosingNamespaces == null) {
            // Nothing to put.

        } else
        {
            for (int index = 0, n = m_enclosingNamespaces.size();
            index < n; index++)
            {
                // NB: no need to materialize, the put() method already does
                // that for us.
                NamespaceToken nsbind=(NamespaceToken)m_enclosingNamespaces.get(index);

                put(nsbind,
                    nsbind.getPrefix(),
                    nsbind.getURI(),
                    ConflictResolutionPolicy.KEEP_EXISTING_IGNORE_NEW);
            }
        }
    }

    private void putDefault()
    {
        // Insert the default "xml" mapping.
        NamespaceToken xmlns=Namespace.XML_NS.namespaceToken();
        put(xmlns, xmlns.getPrefix(), xmlns.getURI(), 
            ConflictResolutionPolicy.KEEP_EXISTING_IGNORE_NEW);
    }

    private void put(NamespaceToken bind,
                     String pfx, String uri,
                     ConflictResolutionPolicy conflict_policy)
    {
        NamespaceToken prev_map=m_inscopePrefixMap.get(pfx);

        if (prev_map != null) {
            switch (conflict_policy) {
            case KEEP_EXISTING_IGNORE_NEW:
                return;
            case KEEP_EXISTING_RENAME_NEW:
                // If we are simply reiterating the same binding, then there is no
                // conflict.
                if (uri == null || uri.equals(prev_map.getURI()))
                    return;

                // Only the first conflicting binding for a URI gets a renamed prefix. Later
                // bindings for that URI are dropped.
                if (m_conflictURIs.contains(uri)) // Mapped prior?
                    return;

                pfx = generateUniquePrefix(pfx);

                if (m_conflictURIs.isEmpty())
                {
                    m_conflictURIs = new HashSet<String>();
                }

                m_conflictURIs.add(uri);
                // Clearing bind makes the code below create a new token with the generated prefix,
                // rather than materializing the original.
                bind = null; // We take on the binding
                break;
            case REPLACE_EXISTING_WITH_NEW:
                // If we are simply reiterating the same binding, then there is no
                // point to replace it.
                {
                    String exuri = prev_map.getURI();
                    // Two null URIs count as the same binding, so nothing is replaced.
                    if (exuri == null && uri == null) 
                        return;
                    
                    if (exuri != null && exuri.equals(uri))
                        return;
                }
                break;
            }
        }

        if (bind == null)
            bind=m_tokenFactory.createNamespace(pfx,uri);
        else bind=(NamespaceToken)bind.materialize();
        
        // The null key stands for the default namespace, so an empty-string prefix key must never
        // be stored.
        assert pfx == null || !pfx.isEmpty(); // IMPORTANT - invariant in m_inscopePrefixMap
        m_inscopePrefixMap.put(pfx, bind);
    }

    private String generateUniquePrefix(String core_pfx)
    {
        if (m_conflictResolver == null)
        {
            m_conflictResolver = new Counter();
        }

        if (core_pfx == null) 
        {
            // A null prefix gives names without a suffix, for example anonpfx0, and never an empty
            // key.
            core_pfx = "";
        }

        StringBuilder new_prefix_builder = 
            new StringBuilder(CONFLICT_PREFIX_BASE.length() + core_pfx.length() + 4); // Just wild guesses    

        new_prefix_builder.append(CONFLICT_PREFIX_BASE);
        final int start_pos=new_prefix_builder.length();

        String new_prefix;

        do
        {
            if (new_prefix_builder.length() > start_pos)
            {
                new_prefix_builder.delete(start_pos, new_prefix_builder.length());
            }
            new_prefix_builder.append(m_conflictResolver.getAndIncrement());
            if (core_pfx.length() > 0)
            {
                new_prefix_builder.append('_').append(core_pfx);
            }
            new_prefix = new_prefix_builder.toString();
        }
        while (m_inscopePrefixMap.containsKey(new_prefix));
        
        return new_prefix;
    }
}

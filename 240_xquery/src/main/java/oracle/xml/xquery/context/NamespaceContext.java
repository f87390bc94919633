package oracle.xml.xquery.context;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;

public final class NamespaceContext
{
  //shared namespace token with neither prefix nor uri
  private static final NamespaceToken EMPTY_NAMESPACE = BasicTokenFactory.INSTANCE.createNamespace(null, null);

  private final NamespaceContext m_parent;
  private Map<String, NamespaceToken> m_prefixNamespaceMap; 
  private NamespaceToken m_defaultFunctionNamespace;
  private boolean m_isActive;
  
  public NamespaceContext()
  {
      this(null);
  }
  
  public NamespaceContext(NamespaceContext parent)
  {
    m_parent = parent;
    m_prefixNamespaceMap = new TreeMap<String, NamespaceToken>();
    m_isActive = true;
  }
  
  public NamespaceContext getParent() {
    return m_parent;
  }

  public void setActive(boolean value) {
    m_isActive = value;
  }
  
  public boolean isActive() {
    return m_isActive;
  }
  
  public void clear()
  {
    m_defaultFunctionNamespace = null;
    m_prefixNamespaceMap.clear();
  }
  
  public void setDefaultFunctionNamespace(String uri)
  {
    m_defaultFunctionNamespace = BasicTokenFactory.INSTANCE.createNamespace(null, uri);
  }
  
  public NamespaceToken getDefaultFunctionNamespaceLocal() {
    return m_defaultFunctionNamespace;
  }
  
  public NamespaceToken getDefaultFunctionNamespace()
  {
    return (m_defaultFunctionNamespace == null && m_parent != null) ? 
      m_parent.getDefaultFunctionNamespace() : m_defaultFunctionNamespace;
  }
  public void addNamespace(NamespaceBinding binding)
  {
    final NamespaceToken namespace = binding.materializeNamespaceToken();
    m_prefixNamespaceMap.put(maskNullPrefix(namespace.getPrefix()), namespace);
  }
  
  public NamespaceToken getNamespaceLocal(String prefix) {
    return m_prefixNamespaceMap.get(maskNullPrefix(prefix));
  }
  
  public NamespaceToken getNamespace(String prefix) {
      return getNamespace(prefix, '\0');
  }
  
  public NamespaceToken getNamespace(final String prefix, final char mode)
  {
    //Default namespace (is optional), no prefix specified: default element: "";
    //default function: set on context
    if (prefix == null  || "".equals(prefix))
    {
      switch (mode) {
        case '\u0001' :
            return getDefaultFunctionNamespace();
        case '\u0002' :
        case '\u0004' :
            return null;
        default :
            break;
      }
    }
    final NamespaceToken namespace = m_prefixNamespaceMap.get(maskNullPrefix(prefix));
    if (namespace != null)
      return (isUnbinding(namespace)) ? null : namespace;
    //else search in parents
    return m_parent != null ? m_parent.getNamespace(prefix, mode) : null;
  }
  
  private String maskNullPrefix(String prefix) {
     return prefix == null ? "" : prefix;
  }
  
  public QNameToken resolveQName(final String qname, final char registerMode) 
      throws XQueryException
  {
    final String prefix = CompilerTools.extractPrefixFromQname(qname);
    final String local = CompilerTools.extractLocalFromQname(qname);
    
    Object q = null;
    
    NamespaceToken namespace;
    
    if (prefix == null) {
      namespace = getNamespace(null, registerMode);
    
      if (namespace == null)
      namespace = EMPTY_NAMESPACE;
    } else {
    //if there is an prefix in string, then always generate a namespace 
    //(this may be a '' namespace)
      namespace = getNamespace(prefix);
      
      if (namespace == null) 
          throw XQueryStaticException.BAD_QNAME_PREFIX.create(prefix, prefix + ":" + local);
    }
    
    return BasicTokenFactory.INSTANCE.createQName(local, namespace.getURI(), namespace.getPrefix());
  }
  
  /**
   * Returns prefix for namespace, looking up through parents. 
   * Returns null if none found.
   */
  public String getPrefix(String uri) {
    NamespaceContext context = this;
    
    while (context != null) {
      for (final NamespaceToken nt : context.m_prefixNamespaceMap.values()) {
        final String ntUri = nt.getURI();
        if (uri == null) {
          if (ntUri == null)
            return nt.getPrefix();
        } else if (uri.equals(ntUri)) {
          return nt.getPrefix();
        }
      }
      context = context.m_parent;
    }
    return null;
  }
  
  public Map<String, String> getAllNamespaces() {
    return getAllNamespaces(new HashMap<String, String>());
  }
  
  private Map<String, String> getAllNamespaces(final Map<String, String> nsmap) {
    
    if (m_parent != null)
      m_parent.getAllNamespaces(nsmap);
    
    for (final NamespaceToken nt : m_prefixNamespaceMap.values()) {
      final String prefix = maskNullPrefix(nt.getPrefix());
      
      if (isUnbinding(nt))
        nsmap.remove(prefix);
      else
        nsmap.put(prefix, nt.getURI());
    }
    return nsmap;
  }
  
  //inserts ordered ns tokens
  List<Iterator<NamespaceToken>> m_nsIters;
  BitSet m_minIdxs;
  
  public TokenBuffer createInScopeNamespaces(TokenBuffer buffer)
  {
    if (buffer == null)
      buffer = new TokenBuffer();
    
    //use a list of iterators
    if (m_nsIters == null)
      m_nsIters = new ArrayList<Iterator<NamespaceToken>>();
    else
      m_nsIters.clear();
    
    NamespaceContext context = this;
    while (context != null)
    {
      if (context.isActive())
      {
        //add iterator
        final Collection<NamespaceToken> c = context.m_prefixNamespaceMap.values();
        if (!c.isEmpty())
          m_nsIters.add(c.iterator());
      }
      context = context.m_parent;
    }
    final int len = m_nsIters.size();
    
    if (len == 0)
    { //nothing added
      return buffer;
    }
    
    //insert first prefix from each iter
    NamespaceToken[] nsts = new NamespaceToken[len];
    for (int i = 0; i < len; ++i) {
        nsts[i] = m_nsIters.get(i).next(); 
    }
    if (m_minIdxs == null)
      m_minIdxs = new BitSet(len);
    else
      m_minIdxs.clear();

    while (true) {
    
      NamespaceToken minNst = null;
      for (int i = 0; i < len; ++i)  {
        //search for min's
        NamespaceToken nst = nsts[i];
        if (nst == null) 
          continue;
        if (minNst == null) {
          minNst = nst;
          m_minIdxs.set(i);
          continue;
        }
        final int cmp = cmp(nst.getPrefix(), minNst.getPrefix());
        if (cmp < 0) {
          minNst = nst;
          m_minIdxs.clear();
          m_minIdxs.set(i);
        } else if (cmp == 0) {
          m_minIdxs.set(i);
        } 
      }
      if (minNst == null)
        return buffer;
      
      buffer.add(minNst);
      
      int i = m_minIdxs.nextSetBit(0);
      while (i >= 0) {
        final Iterator<NamespaceToken> it = m_nsIters.get(i);
        nsts[i] = (it.hasNext()) ? it.next() : null;
        i = m_minIdxs.nextSetBit(i+1);
      }
      m_minIdxs.clear();
    }
  }
  
  //same as string comp but consider null lt nonnull
  int cmp(String x, String y) {
    if (x == null) 
        return (y != null) ? -1 : 0;
    else 
        return (y == null) ? 1 : x.compareTo(y);
  }
  
  public TokenBuffer getLocalNamespaces(TokenBuffer buffer) {
      if (buffer == null)
          buffer = new TokenBuffer();
      //local namespace bindings
      buffer.addAll(m_prefixNamespaceMap.values());
      return buffer;
  }
  
  public static boolean isUnbinding(NamespaceToken namespace)
  {
    //a prefix bound to a null uri unbinds that prefix
    return namespace.getPrefix() != null && namespace.getURI() == null;
  }
}

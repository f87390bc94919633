package oracle.xml.xquery.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * A simple synchronized implementation of {@code XQueryTypeManager}.
 *
 */
public class DefaultTypeManager implements XQueryTypeManager {
  /**
   * Constructs a {@code DefaultTypeManager} using 
   * {@code RootTypeManager.INSTANCE} as a parent.
   */
  public DefaultTypeManager() {
    this(RootTypeManager.INSTANCE);
  }

  /**
   * Constructs a {@code DefaultTypeManager} using the specified parent
   * manager and a new type cache backed by the parent's type cache. 
   *
   * @throws  NullPointerException  if the parent is {@code null}.
   *
   */
  public DefaultTypeManager(XQueryTypeManager parent) {
    // The parent is dereferenced here before the three-argument constructor can check it, so a
    // null parent fails with NullPointerException rather than IllegalArgumentException.
    this(parent, new DefaultTypeCache(parent.getTypeCache()));
  }

  /**
   * Constructs a {@code DefaultTypeManager} using the specified parent
   * manager and type cache. 
   *
   * @throws  IllegalArgumentException  if the parent or type cache is {@code null}.
   *
   */
  public DefaultTypeManager(XQueryTypeManager parent,
                            XQueryTypeCache typeCache) {
    // Only the package-private constructor may pass isRoot=true, so every public path requires a
    // non-null parent.
    this(parent, typeCache, false);
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#addAttribute(oracle.xml.xquery.tokens.QNameToken, oracle.xml.xquery.types.XQueryType)
   */
  @Override
  public void addAttribute(final QNameToken name, final XQueryType type) {
    if (name == null || type == null) {
      throw new IllegalArgumentException();
    }
    
    // A second add under the same name replaces the earlier type; the parent chain is not
    // consulted.
    m_attributeNameToType.put(name, type);
    // The type is stamped with the name it was registered under, so the last registration wins if
    // one type is added under several names.
    type.setSchemaName(name);
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#addElement(oracle.xml.xquery.tokens.QNameToken, oracle.xml.xquery.types.XQueryType)
   */
  @Override
  public void addElement(final QNameToken name, final XQueryType type) {
    if (name == null || type == null) {
      throw new IllegalArgumentException();
    }
    
    m_elementNameToType.put(name, type);
    type.setSchemaName(name);
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#addNamedType(oracle.xml.xquery.types.XQueryType)
   */
  @Override
  public void addNamedType(final XQueryType namedType) {
    if (namedType == null || namedType.name() == null) {
      throw new IllegalArgumentException();
    }
    
    // The key is the type's own name, so registering two types with equal names keeps only the
    // later one.
    m_typeNameToType.put(namedType.name(), namedType);
    namedType.setSchemaName(namedType.name());
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#depth()
   */
  @Override
  public int depth() {
    // Counts the number of ancestors: the root is 0, a manager built by the no-argument
    // constructor is 1, and its child is 2.
    return (m_parent != null ? m_parent.depth()+1 : 0);
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#findAttribute(oracle.xml.xquery.tokens.QNameToken)
   */
  @Override
  public XQueryType findAttribute(final QNameToken name) {
    if (name == null) {
      throw new IllegalArgumentException();
    }
    
    // A local entry shadows any entry with the same name in an ancestor; the search walks up only
    // on a local miss.
    XQueryType result = (XQueryType) m_attributeNameToType.get(name);
    // A null result means no manager in the chain knows the name.
    if (result == null && m_parent != null) {
      result = m_parent.findAttribute(name);
    }

    return result;
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#findElement(oracle.xml.xquery.tokens.QNameToken)
   */
  @Override
  public XQueryType findElement(final QNameToken name) {
    if (name == null) {
      throw new IllegalArgumentException();
    }
    
    XQueryType result = (XQueryType) m_elementNameToType.get(name);
    if (result == null && m_parent != null) {
      result = m_parent.findElement(name);
    }

    return result;
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#findType(oracle.xml.xquery.tokens.QNameToken)
   */
  @Override
  public XQueryType findType(final QNameToken name) {
    if (name == null) {
      throw new IllegalArgumentException();
    }
    
    XQueryType result = (XQueryType) m_typeNameToType.get(name);
    if (result == null && m_parent != null) {
      result = m_parent.findType(name);
    }

    return result;
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#getTypeCache()
   */
  @Override
  public XQueryTypeCache getTypeCache() {
    return m_typeCache;
  }

  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#getParent()
   */
  @Override
  public XQueryTypeManager getParent() {
    return m_parent;
  }
    
  /* (non-Javadoc)
   * @see oracle.xml.xquery.types.XQueryTypeManager#setTypeCache(oracle.xml.xquery.types.XQueryTypeCache)
   */
  @Override
  public void setTypeCache(XQueryTypeCache cache) {
    // No null check here, unlike the constructors, so a null cache can be installed after
    // construction.
    m_typeCache = cache;
  }

  // ---------------------------------------------------------------
  // internal stuff
  // ---------------------------------------------------------------

  DefaultTypeManager(XQueryTypeManager parent,
                     XQueryTypeCache typeCache,
                     boolean isRoot) {
    // A null parent is allowed only when building a root; a null cache is never allowed.
    if (((parent == null) && !isRoot) || (typeCache == null)) {
      throw new IllegalArgumentException();
    }
    // Each map is individually synchronized; a put in add* followed by setSchemaName is not atomic
    // as a pair.
    m_attributeNameToType = Collections.synchronizedMap(new HashMap());
    m_elementNameToType = Collections.synchronizedMap(new HashMap());  
    m_typeNameToType = Collections.synchronizedMap(new HashMap());
    m_parent = parent;
    m_typeCache = typeCache;
  }

   /**
   * Maps attribute names to the schema calculus types of the corresponding
   * attribute.
   *
   */
  protected final Map m_attributeNameToType;
  /**
   * Maps element names to the schema calculus types of the corresponding
   * element.
   *
   */
  protected final Map m_elementNameToType;
  /**
   * Maps type names to the corresponding {@code XQueryType}.
   *
   */
  protected final Map m_typeNameToType;
  
  private final XQueryTypeManager m_parent;
  private XQueryTypeCache m_typeCache;
}

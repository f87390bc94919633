/*
 * Holds the settings, declarations and shared services used to compile and run queries, arranged
 * as a chain of contexts that each point to a parent and end at the static base context built when
 * the class initializes. Most settings live in an enum-keyed value map; a getter walks from this
 * context up through the parents and returns the first non-null entry, so a child overrides an
 * ancestor by storing a value locally and falls back by storing nothing or null. Variables,
 * resolvers, token factories and several other fields are looked up up the chain the same way.
 * Stores, parser and DOM factories, collator caches, terminators and resource closer managers are
 * instead created lazily for each context. Entity resolution tries each context's resolver from
 * this one up to the root and returns the first result that carries data.
 */
package oracle.xml.xquery.xdbc;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.OXQFunctionMetaData;
import oracle.xml.xquery.adapter.beabinxml.store.BinXMLStore;
import oracle.xml.xquery.adapter.dom.DomFactory;
import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.engine.EmptyAuditEvent;
import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.compiler.EmptyOrder;
import oracle.xml.xquery.compiler.ImportDeclaration;
import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.compiler.Ordering;
import oracle.xml.xquery.compiler.QueryMode;
import oracle.xml.xquery.compiler.RevalidationMode;
import oracle.xml.xquery.compiler.Substitution;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.metadata.TransformationGraph;
import oracle.xml.xquery.constraints.ConstraintManager;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.DefaultExceptionListener;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.exceptions.XQueryWarning;
import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.resolvers.DefaultXQueryEntityResolver;
import oracle.xml.xquery.resolvers.XQueryEntityResolver;
import oracle.xml.xquery.resolvers.XQueryEntityResolverException;
import oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.runtime.memory.Allowance;
import oracle.xml.xquery.runtime.querycide.QueryTerminator;
import oracle.xml.xquery.runtime.querycide.TimeoutFactory;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.DefaultResourceCloserManager;
import oracle.xml.xquery.runtime.util.QuerySynchronization;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.runtime.util.ResourceCloserManager;
import oracle.xml.xquery.schema.SchemaLoader;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorFactory;
import oracle.xml.xquery.schema.XQuerySchemaManager;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.store.Store;
import oracle.xml.xquery.storeimpl.adv.AdvStore;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.common.DefaultTokenTypeMapper;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.update.xxdm.basic.BasicXTokenFactory;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.util.NullLogger;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.util.XQueryLogger;
import oracle.xml.xquery.xqjimpl.OXQCConnection;
import oracle.xml.xquery.xqjimpl.OXQCOptions;
import oracle.xml.xquery.xqjimpl.OXQCXQueryItemType;

/*
 * Evaluation context for a query.
 * A context created without a parent chains to the shared static base
 * context. A child context either shares the schema, operator and
 * constraint managers of its parent, or creates new ones that inherit
 * from the parent's.
 */

public class Context implements XQueryEntityResolver
{

  /**
   * The shared base context with no parent. It holds the default settings,
   * the built-in namespaces and the built-in operator modules. Contexts
   * created without a parent chain to it.
   */

  public static final Context staticContext = new Context(null, false, null, true);

  /**
   * getContextKind returns OTHER here, and getConnectionContext casts a context to
   * ConnectionContext whenever it reports CONNECTION, so any context reporting CONNECTION must be
   * a ConnectionContext.
   */
  public static enum ContextKind {
    CONNECTION,OTHER
  }

  /**
   * Creates a child of the static base context with new managers, because the null parent passed
   * on is replaced by staticContext in the private constructor.
   */
  public Context()
  {
    this(null);
  }

  public Context(Context parentContext)
  {
    this(parentContext, false);
  }


  /**
   * Construct an ordinary context, inheriting from the parent.
   *  
   * @param parentContext
   *              - parent context
   * @param partial
   *              - if true, share the parent's schema, operator and
   *                constraint managers
   */
  public Context(Context parentContext, boolean partial)
  {
    this(parentContext, partial, null);
  }

  /**
   * When shareSchemas is true the loader argument is not used at all; otherwise a non-null loader
   * supplies the schema loader and is also handed to the new operator manager.
   */
  public Context(Context parent,
                 boolean shareSchemas,
                 LibraryModuleLoader loader)
  {
    this(parent, shareSchemas, loader, false);
  }

  /**
   * The constructor that every other constructor reaches. With initBaseContext set it builds the
   * root: the parent must be null, the managers are new with nothing to inherit, and
   * initializeBaseContext stores the defaults. Otherwise a null parent becomes staticContext, so
   * every context except the root has a parent and every chained lookup ends at the root.
   */
  private Context(Context parent,
                  boolean shareSchemas,
                  LibraryModuleLoader loader,
                  boolean initBaseContext)
  {
    // Both fields are created before the branch because initializeBaseContext writes settings into
    // the value map, so the map must exist before that call.
    m_counter = new AtomicLong(0L);
    m_valueMap = new EnumMap<ValueKind, Object>(ValueKind.class);

    if (initBaseContext)
    {
      // A base context must have no parent; within this class the only caller passing
      // initBaseContext true is the staticContext initializer, which passes a null parent.
      if (parent != null)
        throw new IllegalArgumentException();
  
      m_parent = null;
  
      // Create new managers. Adding or removing properties has no effect on any
      // services outside this context.
      //
      m_schemaManager = new XQuerySchemaManager();
      m_operatorManager = new OperatorManager();
      m_constraintManager = new ConstraintManager();
      m_tokenTypeMapper = new DefaultTokenTypeMapper(this);
      // The root uses the shared default listener; every other context copies its parent's
      // listener once, at construction.
      m_exceptionListener = DefaultExceptionListener.INSTANCE;
      m_namespaceContext = new NamespaceContext();
  
      initializeBaseContext();
    }
    else
    {
      // Replacing a null parent here is what makes the no-argument constructors produce children
      // of the shared root.
      m_parent = parent != null ? parent : staticContext;
  
      // Create schema, operator, and type managers.
      //
      if (shareSchemas)
      {
        // Shared managers.
        //
  
        m_schemaManager = m_parent.m_schemaManager;
        // These are the parent's own manager objects, so a schema, operator or constraint added
        // through this context is held by the same manager the parent and every other sharing
        // context use.
        m_operatorManager = m_parent.m_operatorManager;
        m_constraintManager = m_parent.m_constraintManager;
        m_tokenTypeMapper = m_parent.m_tokenTypeMapper;
      }
      else
      {
        // New managers that inherit.
        //
        SchemaLoader sl;
  
        // A given loader supplies its own schema loader; without one, a new schema loader receives
        // this context as its resolver provider, and this class implements XQueryEntityResolver
        // through resolveEntity.
        if (loader != null)
        {
          sl = loader.getSchemaLoader();
        }
        else
        {
          sl = new SchemaLoader();
          sl.setResolverProvider(this);
        }
  
        // Each new manager is built over the parent's corresponding manager, as the class comment
        // describes for unshared children.
        m_schemaManager = new XQuerySchemaManager(m_parent.m_schemaManager, sl);
        m_operatorManager = new OperatorManager(m_parent.m_operatorManager, loader);
        m_constraintManager = new ConstraintManager(m_parent.m_constraintManager);
        // Unlike the shared branch, which reuses the parent's mapper, this branch binds a fresh
        // token type mapper to this context.
        m_tokenTypeMapper = new DefaultTokenTypeMapper(this);
      }
  
      // The listener is copied by reference now, so a later setExceptionListener on the parent
      // does not reach this child, and setting one on the child does not change the parent.
      m_exceptionListener = m_parent.getExceptionListener();
      // Both branches create a new namespace context chained to the parent's, so namespace
      // bindings added here do not go into the parent's namespace context object.
      m_namespaceContext = new NamespaceContext(m_parent.m_namespaceContext);
    }
  
    // The type manager always comes from whichever schema manager was chosen, so sharing schemas
    // also means sharing the type manager.
    m_typeManager = m_schemaManager.getTypeManager();
    m_namespaceContext.setActive(false);
  }

  public ContextKind getContextKind()
  {
    return ContextKind.OTHER;
  }

  /**
   * Recurses up the chain to the nearest context reporting CONNECTION. The static context's parent
   * is null, so a chain without a connection context ends in a NullPointerException; callers need
   * a connection context somewhere above them.
   */
  public ConnectionContext getConnectionContext()
  {
    if (ContextKind.CONNECTION == getContextKind())
      return (ConnectionContext) this;
    else
      return m_parent.getConnectionContext();
  }

  /**
   * The cache belongs to this context alone and is guarded by its monitor; children do not consult
   * it. Caching a second collator under the same name replaces the first.
   */
  public synchronized void cacheCollator(String name,
                                         XQueryCollator collator)
                                  throws XQueryException
  {
    if (m_collatorCache == null)
    {
      m_collatorCache = new HashMap<String,XQueryCollator>();
    }
    m_collatorCache.put(name,collator);
  }
  
  /**
   * The binding is built with the basic token factory, not with the factory returned by
   * getTokenFactory.
   */
  public void addNamespace(String prefix, String uri)
  {
    addNamespace(BasicTokenFactory.INSTANCE.createNamespace(prefix, uri));
  }


  public void addNamespace(NamespaceToken namespace)
  {
    m_namespaceContext.addNamespace(namespace);
  }
    

  /**
   * Add a variable to this context. It shadows any variable with the same
   * name in an ancestor context. Unless override is set, a variable with the
   * same name already declared in this context raises the given error.
   */

  public void addVariable(Variable variable,
                          boolean override,
                          XQueryException errorCode)
    throws XQueryException
  {
    // Only this context's own map is checked, so the lookup ignores ancestors. The error object
    // acts as a factory and receives the variable's source location and its string form as the
    // message argument. With override, an existing entry is replaced, and the LinkedHashMap keeps
    // that key at its first insertion position.
    if ( override || (m_nameVariableMap.get(variable.getName()) == null) )
      m_nameVariableMap.put(variable.getName(), variable);
    else
      throw errorCode.create(variable.getSourceLocation(), new Object[] {variable.toString()});
  }

  public void addVariable(Variable variable, boolean override)
    throws XQueryException
  {
    addVariable(variable, override, XQueryStaticException.DUP_VAR_QNAME);
  }

  public void addVariable(Variable variable)
    throws XQueryException
  {
    addVariable(variable, false);
  }

  public Map<String, String> getAllNamespaces()
  {
    return m_namespaceContext.getAllNamespaces();
  }

  public Allowance getAllowance()
  {
    // The field is read once into a local so the null test and the validity test see the same
    // object. An allowance that is no longer valid is reported as null, just as if none were set;
    // the allowance is not inherited from parents.
    Allowance allowance = m_allowance;
    return (allowance == null || !allowance.isValid()) ? null : allowance;
  }

  public Map<QNameToken, Variable> getAllVariables()
  {
    // Collects the variable maps from this context up to the root, then copies them root first, so
    // a child's entry overwrites an ancestor's entry of the same name. Because a LinkedHashMap
    // keeps a key where it was first inserted, a shadowed name keeps the ancestor's position but
    // carries the child's variable. Example: root declares a then b, child redeclares b and adds
    // c; the result is a, b (the child's), c.
    Map<QNameToken, Variable> map = new LinkedHashMap<QNameToken, Variable>();
    List<Map<QNameToken, Variable>> maps = new LinkedList<Map<QNameToken, Variable>>();
    for (Context cur = this; cur != null; cur = cur.m_parent)
    {
      maps.add(cur.m_nameVariableMap);
    }
    ListIterator<Map<QNameToken, Variable>> iter =
      maps.listIterator(maps.size());

    while (iter.hasPrevious())
    {
      map.putAll(iter.previous());
    }
    return map;
  }

  public AuditEvent getAuditEvent()
  {
    // The event is not inherited from parents; an unset event is replaced by the shared empty
    // event so callers never receive null.
    AuditEvent ae = m_auditEvent;
    return  (ae != null ? ae : EmptyAuditEvent.EMPTY_EVENT);
  }

  public OXQCXQueryItemType getContextItemStaticType()
  {
    return (OXQCXQueryItemType)getValue(ValueKind.CONTEXT_ITEM_STATIC_TYPE);
  }

  public AnyURI getBaseURIEntity()
  {
    return (AnyURI)getValue(ValueKind.BASE_URI_ENTITY);
  }

  public AnyURI getBaseURIContent()
  {
    return (AnyURI)getValue(ValueKind.BASE_URI_CONTENT);
  }


  /**
   * This call should replace all calls for getBaseURIEntity and
   * getBaseURIContent as it prioritizes the two before calling up the
   * parent.
   * 
   * @return AnyURI with the computed base URI
   */
  public AnyURI getBaseURI()
  {
    // At each level BASE_URI_CONTENT is tried before BASE_URI_ENTITY, and only then is the parent
    // consulted. Example: a child holding only an entity URI returns it even when the parent holds
    // a content URI, whereas getBaseURIContent on that child returns the parent's content URI.
    return (AnyURI)getValue(ValueKind.BASE_URI_CONTENT, ValueKind.BASE_URI_ENTITY);
  }

  public LanguageProfile getLanguageProfile()
  {
    return (LanguageProfile)getValue(ValueKind.LANGUAGE_PROFILE);
  }
  
  /**
   * This flag and the two update flags that follow read as false when no context in the chain has
   * stored a value.
   */
  public boolean getFederationMode() {
    Boolean result = (Boolean)getValue(ValueKind.FEDERATION_MODE);
    return (result != null ? result : false);
  }
  
  public boolean getEnableNonXDMUpdates() {
    Boolean result = (Boolean)getValue(ValueKind.ENABLE_NON_XDM_UPDATES);
    return (result != null ? result : false);
  }

  public boolean getEnableUpdates() {
    Boolean result = (Boolean)getValue(ValueKind.ENABLE_UPDATES);
    return (result != null ? result : false);
  }

  public synchronized XQueryCollator getCachedCollator(String name)
                                               throws XQueryException
  {
    // Looks only in this context's cache and returns null when nothing was cached under the name
    // or the cache was never created.
    return m_collatorCache == null ? null : m_collatorCache.get(name);
  }


  public ConstructionMode getConstructionMode()
  {
    return (ConstructionMode)getValue(ValueKind.CONSTRUCTION_MODE);
  }


  public CopyNamespacesMode getCopyNamespacesMode()
  {
    return (CopyNamespacesMode)getValue(ValueKind.COPYNAMESPACES_MODE);
  }

  public ConstraintManager getConstraintManager()
  {
    return m_constraintManager;
  }

  public Calendar getCurrentTime()
  {
    // initializeBaseContext does not set a timestamp, so the time must be set on this context or
    // an ancestor before any time-dependent call, including both time zone getters below;
    // otherwise this throws IllegalStateException.
    Calendar currentTime = (Calendar)getValue(ValueKind.TIMESTAMP);
    if (currentTime == null)
      throw new IllegalStateException("Current time is not set");
    return currentTime;
  }

  public DataSourceIdManager getDataSourceIdManager()
  {
    // Created lazily for each context without a lock. If two threads race, compareAndSet lets only
    // one instance be stored; the losing thread discards its own instance and returns the stored
    // one, so all callers share one manager.
    DataSourceIdManager manager = m_dataSourceIdManager.get();
    
    if (manager == null)
    {
      DataSourceIdManager newIdManager = new DataSourceIdManager();
      
      return m_dataSourceIdManager.compareAndSet(null, newIdManager) ? newIdManager : m_dataSourceIdManager.get();
    }
    
    return manager;
  }

  public String getDefaultCollation()
  {
    URIToken token = (URIToken)getValue(ValueKind.COLLATION);

    // When no context in the chain has set a collation, the Unicode codepoint collation URI is
    // returned.
    return token == null
      ? "http://www.w3.org/2005/xpath-functions/collation/codepoint"
      : token.getURIValue();
  }


  public String getDefaultElementNamespace()
  {
    // The default element namespace is the binding for the null prefix, which is the same key
    // setDefaultElementNamespace writes.
    NamespaceBinding binding = m_namespaceContext.getNamespace(null);
      
    return binding != null ? binding.getURI() : null;
  }

  public String getDefaultFunctionNamespace()
  {
    NamespaceToken functionNamespace = m_namespaceContext.getDefaultFunctionNamespace();
      
    return functionNamespace != null ? functionNamespace.getURI() : null;
  }

  public Ordering getOrdering()
  {
    return (Ordering)getValue(ValueKind.ORDERING);
  }


  public EmptyOrder getDefaultOrderForEmptySequences()
  {
    return (EmptyOrder)getValue(ValueKind.ORDER_FOR_EMPTY_SEQ);
  }


  public BoundarySpacePolicy getBoundarySpacePolicy()
  {
    return (BoundarySpacePolicy)getValue(ValueKind.BOUNDARY_SPACE);
  }


  public OXQEntityResolver getEntityResolver()
  {
    return m_resolver;
  }

  /**
   *  The difference between this and getEntityResolver() is the module
   *  resolver will look up the chain until the entity resolver is not
   *  null, stopping before the connection level and the static context.
   */
  public OXQEntityResolver getModuleEntityResolver()
  {
    // The loop condition stops before looking at the connection context or the static context, so
    // their resolvers, including the default resolver at the root, are never returned here.
    // getEntityResolver, by contrast, reads only this context's field.
    for (Context cur = this;
      (cur != null && cur.getContextKind() != ContextKind.CONNECTION && cur != staticContext);
      cur = cur.getParent())
    {
      OXQEntityResolver resolver = cur.m_resolver;
      if (resolver != null)
      {
        return resolver;
      }
    }
    return null;
  }


  public URIToken getDefaultCollectionURI()
  {
    // Recurses to the parent; null when no context in the chain has set a default collection URI.
    return m_defaultCollectionURI != null
      ? m_defaultCollectionURI
      : m_parent != null ? m_parent.getDefaultCollectionURI() : null;
  }

  
  public XQueryExceptionListener getExceptionListener()
  {
    return m_exceptionListener;
  }


  public DataSource.Kind getGenerateNodeIdsTypeForResult()
  {
    return (DataSource.Kind)getValue(ValueKind.NODE_IDS_TYPE);
  }


  public boolean getInfosetComments()
  {
    // The unboxing depends on a non-null value being found in the chain; the base context stores
    // one, and a null stored in a child is skipped so the ancestor's value is used.
    return (Boolean)getValue(ValueKind.INFOSET_COMMENTS);
  }


  public boolean getInfosetComments(OXQEntity entity) throws XQueryException
  {
    // When the entity and its property are both present, the entity-level value takes precedence
    // over the context chain. The other infoset and parser getters that take an entity follow the
    // same pattern.
    Boolean infosetComments = entity != null ? (Boolean)entity.getProperty(3) : null;
    
    return infosetComments != null ? infosetComments : getInfosetComments();
  }


  public boolean getInfosetNamespaces()
  {
    return (Boolean)getValue(ValueKind.INFOSET_NAMESPACES);
  }


  public boolean getInfosetNamespaces(OXQEntity entity) throws XQueryException
  {
    Boolean infosetNamespaces = entity != null ? (Boolean)entity.getProperty(4) : null;
    
    return infosetNamespaces != null ? infosetNamespaces : getInfosetNamespaces();
  }


  public boolean getInfosetSignificantWhitespace()
  {
    return (Boolean)getValue(ValueKind.INFOSET_SIGNIFICANT_WHITESPACE);
  }

  
  public boolean getInfosetInsignificantWhitespace()
  {
    return (Boolean)getValue(ValueKind.INFOSET_INSIGNIFICANT_WHITESPACE);
  }

  
  public boolean getInfosetSignificantWhitespace(OXQEntity entity) throws XQueryException
  {
    Boolean infosetSignificantWhitespace = entity != null ? (Boolean)entity.getProperty(5) : null;
    
    return infosetSignificantWhitespace != null ? infosetSignificantWhitespace : getInfosetSignificantWhitespace();
  }


  public boolean getInfosetInsignificantWhitespace(OXQEntity entity) throws XQueryException
  {
    Boolean infosetInsignificantWhitespace = entity != null ? (Boolean)entity.getProperty(6) : null;
    
    return infosetInsignificantWhitespace != null ? infosetInsignificantWhitespace : getInfosetInsignificantWhitespace();
  }


  public XQueryLogger getLogger()
  {
    XQueryLogger logger = (XQueryLogger)getValue(ValueKind.LOGGER);
      
    // getValue already walks the whole chain; when no context holds a logger, the NullLogger
    // instance is returned, so callers never get null.
    return logger != null ? logger : m_parent != null ? m_parent.getLogger() : NullLogger.INSTANCE;
  }


  public DebugListener getDebugListener()
  {
    DebugListener debugListener = (DebugListener)getValue(ValueKind.DEBUG_LISTENER);

    // Unlike the logger, the debug listener is null when no context in the chain has one.
    return debugListener != null ? debugListener : m_parent != null ? m_parent.getDebugListener() : null;
  }

  public TimeoutFactory getTimeout()
  {
    return (TimeoutFactory)getValue(ValueKind.TIMEOUT);
  }


  private boolean getBooleanValue(ValueKind valueKind)
  {
    // Turns an absent setting into false, so the flags that use this helper need no default in the
    // base context.
    Boolean value = (Boolean)getValue(valueKind);
    
    return value == null ? false : value;
  }


  public boolean isDebuggerMode()
  {
    return getBooleanValue(ValueKind.DEBUGGER_MODE);
  }



  public boolean isUseExternalStorage()
  {
    return getBooleanValue(ValueKind.USE_EXTERNAL_STORAGE);
  }


  public boolean isRelaxXQUFChecks()
  {
    return getBooleanValue(ValueKind.RELAX_XQUF_CHECKS);
  }


  public LibraryModule getModule()
  {
    return (LibraryModule)getValue(ValueKind.MODULE);
  }

  /**
   * The core inherited lookup returns the first non-null entry for the key, starting at this
   * context and moving upward. A key mapped to null counts as unset, so storing null in a child
   * restores the ancestor's value. Example: the root holds INFOSET_COMMENTS true, a child stores
   * false, and a grandchild stores nothing; the grandchild reads false.
   */
  private Object getValue(ValueKind valueKind)
  {
    Object result = null;

    for (Context cur = this; result == null && cur != null; cur = cur.m_parent)
    {
      result = cur.m_valueMap.get(valueKind);
    }

    return result;
  }

  /**
   * Performs the same walk with two keys; at each level the first key is preferred over the second
   * before the walk moves on to the parent.
   */
  private Object getValue(ValueKind valueKind1, ValueKind valueKind2)
  {
    Object result = null;

    for (Context cur = this; result == null && cur != null; cur = cur.m_parent)
    {
      result = cur.m_valueMap.get(valueKind1);

      if (result == null)
        result = cur.m_valueMap.get(valueKind2);
    }
      
    return result;
  }

  public String getNamespace(String qName)
  {
    NamespaceBinding namespaceBinding =
      m_namespaceContext.getNamespace(qName);

    return namespaceBinding != null ? namespaceBinding.getURI() : null;
  }


  public NamespaceContext getNamespaceContext()
  {
    return m_namespaceContext;
  }


  public OperatorManager getOperatorManager()
  {
    return m_operatorManager;
  }
  
  /**
   * Uses the nearest cache found on this context or an ancestor, so a cache created on a parent is
   * shared by all of its descendants. Only when no context in the chain has a cache is a new map
   * installed on this context with compareAndSet; a thread that loses the race returns the
   * winner's map.
   */
  public ConcurrentMap<Operator,FirstOrderIterator> getOperatorCache()
  {
    ConcurrentMap<Operator, FirstOrderIterator> operatorCache = null;
    
    for (Context cur = this; operatorCache == null && cur != null; cur = cur.m_parent)
    {
      operatorCache = cur.m_operatorCache.get();
    }
    
    if (operatorCache != null)
      return operatorCache;
    else
    {
      ConcurrentHashMap<Operator,FirstOrderIterator> newOperatorCache = new ConcurrentHashMap<Operator, FirstOrderIterator>();

      return m_operatorCache.compareAndSet(null, newOperatorCache) ? newOperatorCache : m_operatorCache.get();
    }
  }


  public Context getParent()
  {
    return m_parent;
  }


  /**
   * Only the SCHEMA and MODULE kinds are stored; any other kind throws IllegalArgumentException.
   * The list returned may belong to an ancestor.
   */
  @SuppressWarnings(value="unchecked")
  public List<ImportDeclaration> getImports(OXQEntityKind kind)
  {
    switch (kind)
    {
      case SCHEMA:
        return (List)getValue(ValueKind.DECLARATION_IMPORT_SCHEMA);
          
      case MODULE:
        return (List)getValue(ValueKind.DECLARATION_IMPORT_MODULE);

      default:
        throw new IllegalArgumentException(String.valueOf(kind));
    }
  }


  /**
   * Kinds other than SCHEMA and MODULE are ignored without error, unlike getImports, which rejects
   * them.
   */
  public void addImport(OXQEntityKind kind, ImportDeclaration imp)
  {
    switch (kind)
    {
      case SCHEMA:
        addImport(ValueKind.DECLARATION_IMPORT_SCHEMA, imp);
        break;

      case MODULE:
        addImport(ValueKind.DECLARATION_IMPORT_MODULE, imp);
        break;
    }
  }


  public void clearImports(OXQEntityKind kind)
  {
    // Clears whichever list the chain lookup finds, which can be an ancestor's list seen by other
    // contexts under it.
    List<ImportDeclaration> imports = getImports(kind);

    if (imports != null)
    {
      imports.clear();
    }
  }


  @SuppressWarnings(value="unchecked")
  private void addImport(ValueKind valueKind, ImportDeclaration imp)
  {
    // Because getValue searches the chain, an existing list on an ancestor receives the new import
    // in place and becomes visible to every context under that ancestor. A new list is stored on
    // this context only when no context in the chain has one.
    List<ImportDeclaration> imports = (List)getValue(valueKind);

    if (imports == null)
    {
      imports = new ArrayList<ImportDeclaration>();
      m_valueMap.put(valueKind, imports);
    }

    imports.add(imp);
  }


  @SuppressWarnings(value="unchecked")
  public List<Pair<QNameToken,XQSequenceType>> getExternalVariableDecls()
  {
    return (List)getValue(ValueKind.DECLARATION_EXTERNAL_VARIABLES);
  }


  @SuppressWarnings("unchecked")
  public List<OXQFunctionMetaData> getExternalFunctionDecls()
  {
    return
      (List<OXQFunctionMetaData>)getValue(ValueKind.DECLARATION_EXTERNAL_FUNCTIONS);
  }


  @SuppressWarnings(value="unchecked")
  public void declareExternalVariable(QNameToken qName, XQSequenceType type)
  {
    // As with imports, a declaration list found on an ancestor is appended to in place. Duplicates
    // are not checked, so declaring the same name twice adds two pairs.
    List<Pair<QNameToken,XQSequenceType>> declarations = getExternalVariableDecls();

    if (declarations == null)
    {
      declarations = new ArrayList<Pair<QNameToken, XQSequenceType>>();
      m_valueMap.put(ValueKind.DECLARATION_EXTERNAL_VARIABLES, declarations);
    }

    declarations.add(Pair.of(qName, type));
  }


  public void clearExternalVariableDeclarations()
  {
    // Empties the list rather than removing it, so the key stays non-null and lookups from this
    // context and its children stop at that empty list instead of reaching further ancestors.
    List<Pair<QNameToken,XQSequenceType>> declarations = getExternalVariableDecls();

    if (declarations != null)
    {
      declarations.clear();
    }
  }


  public void declareExternalFunction(OXQFunctionMetaData fm)
  {
    // Follows the same append-in-place rule as declareExternalVariable, with no check for repeated
    // metadata.
    List<OXQFunctionMetaData> declarations = getExternalFunctionDecls();

    if (declarations == null)
    {
      declarations = new ArrayList<OXQFunctionMetaData>();
      m_valueMap.put(ValueKind.DECLARATION_EXTERNAL_FUNCTIONS, declarations);
    }

    declarations.add(fm);
  }

  
  public void clearExternalFunctionDeclarations()
  {
    List<OXQFunctionMetaData> declarations = getExternalFunctionDecls();

    if (declarations != null)
    {
      declarations.clear();
    }
  }


  public String getPrefix(String uri)
  {
    return m_namespaceContext.getPrefix(uri);
  }


  /**
   * This getter and the integer getters that follow unbox without a null check; the base context
   * stores a value for each, so a lookup that finds nothing lower in the chain still finds one at
   * the root.
   */
  public int getHoldability()
  {
    return (Integer)getValue(ValueKind.HOLDABILITY);
  }


  public int getQueryLanguageTypeAndVersion()
  {
    return (Integer)getValue(ValueKind.QUERY_LANGUAGE_TYPE_AND_VERSION);
  }


  public int getScrollability()
  {
    return (Integer)getValue(ValueKind.SCROLLABILITY);
  }


  public int getBindingMode()
  {
    return (Integer)getValue(ValueKind.BINDING_MODE);
  }


  public int getQueryTimeout()
  {
    return (Integer)getValue(ValueKind.QUERY_TIMEOUT);
  }


  public int getProcessingMode()
  {
    return (Integer)getValue(ValueKind.PROCESSING_MODE);
  }


  public int getBindingTypeCheckMode()
  {
    return (Integer)getValue(ValueKind.BINDING_TYPE_CHECK_MODE);
  }


  public Object getProductExtension()
  {
    // Recurses up through the parents and returns null when no context in the chain holds an
    // extension.
    return m_productExtension != null
      ? m_productExtension
      : m_parent != null ? m_parent.getProductExtension() : null;
  }

  public XQueryPragmaListener.Factory getPragmaListenerFactory()
  {
    XQueryPragmaListener.Factory result = null;

    // Returns the nearest factory in the chain, or null when none is set anywhere.
    for (Context cur = this; result == null && cur != null; cur = cur.m_parent)
    {
      result = cur.m_pragmaListenerFactory;
    }

    return result;
  }

  public QueryMode getQueryMode()
  {
    return (QueryMode)getValue(ValueKind.QUERY_MODE);
  }  
  
  /**
   * Reads only this context's field, which starts at CACHE_EXPIRE_DEFAULT and is not inherited
   * from parents.
   */
  public int getReduceCacheTTL() {
    return m_cache_expire_early;
  }
  
  public ResourceCloserManager getResourceCloserManager()
  {
    // The manager belongs to this context and is not inherited. Each context lazily builds a
    // default manager, given the current warning listener, unless one was installed with
    // setResourceCloserManager; compareAndSet keeps the first stored manager when threads race.
    // Reading the warning listener can install a logging listener on this context as a side
    // effect.
    ResourceCloserManager closerManager = m_resourceCloserManager.get();
	    
    if (closerManager == null)
    {
      closerManager = new DefaultResourceCloserManager(getWarningListener());
         
      if (!m_resourceCloserManager.compareAndSet(null, closerManager))
        closerManager = m_resourceCloserManager.get();
    }
    
    return closerManager;
  }


  public ResourceCloser getResourceCloser()
  {
    return getResourceCloserManager().getResourceCloser();
  }

  
  public XQuerySchemaManager getSchemaManager()
  {
    return m_schemaManager;
  }


  /**
   * Caches one validator for each argument context, keyed by identity rather than equals, and
   * builds it from the argument's schema manager rather than this context's. The whole method
   * holds this context's lock, so two threads cannot both create a validator for the same key.
   */
  public synchronized SimpleXMLValidator getSimpleXMLValidator(Context context)
  {
    if (m_simpleXMLValidators == null)
    {
      m_simpleXMLValidators = new IdentityHashMap<Context, SimpleXMLValidator>();
    }
    
    SimpleXMLValidator validator = m_simpleXMLValidators.get(context);
      
    if (validator == null)
    {
      validator = XMLValidatorFactory.createSimpleValidator(context.getSchemaManager());

      m_simpleXMLValidators.put(context, validator);
    }

    return validator;
  }


  /**
   * Creation is double-checked: m_store is volatile, so the unlocked first read is followed by a
   * second read under the lock before anything is built. A page manager selects a BinXMLStore;
   * without one an AdvStore is used, so setPageManager must be called before the first getStore to
   * have any effect.
   */
  public Store getStore() throws XQuerySystemException
  {
    if (m_store == null)
    {
      synchronized (this)
      {
        if (m_store == null)
        {
          final ResourceCloser.Scope rootScope = ResourceCloser.Scope.ROOT;
          final AbstractStore newStore = getPageManager() == null 
                                           ? new AdvStore(this)
                                           : new BinXMLStore(this, rootScope);

          // The hook is registered on the root scope of this context's resource closer. When that
          // scope closes, the store is closed and the field is cleared, so the next getStore
          // builds a fresh store.
          QuerySynchronization sync = new QuerySynchronization()
          {
            public void onClose() throws XQueryException
            {
              newStore.close();
              
              Context.this.m_store = null;
            }
          };
          
          ResourceCloser closer = getResourceCloser();
               
          closer.registerSynchronization(sync, rootScope);
               
          // The store is published only after its close hook is registered, so an unlocked reader
          // sees either null or a store whose cleanup is already arranged.
          m_store = newStore;
        }
      }
    }

    return m_store;
  }

  /**
   * The terminator is created lazily under this context's lock and is not inherited from parents.
   */
  public synchronized QueryTerminator getQueryTerminator()
  {
     if (m_terminator == null) {
        m_terminator = new QueryTerminator();
     }
     return m_terminator;
  }

  // returns implicit time zone, or if null, the time zone of the current time.
  public DayTimeDuration getTimeZone() {
    // Both branches read the current time, so this throws IllegalStateException when no timestamp
    // is set in the chain, even if an implicit zone is set here.
    TimeZone tz = m_implicitTimeZone;
    if (tz == null)
      return Convert.getTimeZone(getCurrentTime());
    else
      return Convert.toDayTimeDuration(tz, getCurrentTime());
  }
  
  // returns implicit time zone, or if null, the time zone of the current time as a TimeZone.
  public TimeZone getImplicitTimeZone() {
    // The implicit zone is a field of this context only and is not inherited; the current time is
    // read only when the field is null.
    TimeZone tz = m_implicitTimeZone;
    if (tz == null)
      return getCurrentTime().getTimeZone();
    else
      return tz;
  }

  // pass null as the TimeZone to set the implicit TimeZone to null.
  public void setTimeZone(TimeZone tz) {
    m_implicitTimeZone = tz;
  }
  
  // returns implicit time zone as a TimeZone.
  // if the implicit timezone hasn't been set, it returns null.
  public TimeZone getTimeZoneAsTimeZone() {
    return m_implicitTimeZone;
  }
  
  public ExtendedTokenFactory getTokenFactory()
  {
    TokenFactory result = null;

    for (Context cur = this; result == null && cur != null; cur = cur.m_parent)
    {
      result = cur.m_tokenFactory;
    }

    // When no context in the chain has a factory, the basic extended factory is used. A factory
    // passed to setTokenFactory must also implement ExtendedTokenFactory, or this cast throws
    // ClassCastException.
    return  result != null ? (ExtendedTokenFactory)result : BasicXTokenFactory.INSTANCE;
  }


  public TransformationGraph getTransformationGraph()
  {
    // In this class every level delegates to its parent, so the result is null unless an
    // overriding subclass in the chain returns a graph.
    return m_parent == null ? null : m_parent.getTransformationGraph();
  }


  public XQueryTypeManager getTypeManager()
  {
    return m_typeManager;
  }


  public TokenTypeMapper getTokenTypeMapper()
  {
    return m_tokenTypeMapper;
  }


  public Object getTransactionManager()
  {
    Object result = null;

    // Returns the nearest manager in the chain, or null when none is set anywhere.
    for (Context cur = this; result == null && cur != null; cur = cur.m_parent)
    {
      result = cur.m_transactionManager;
    }

    return result;
  }


  public Variable getVariable(QNameToken qName)
  {
    Variable variable = null;
    Context cur = this;

    // The nearest declaration wins, which matches the shadowing that addVariable allows.
    for ( ; variable == null && cur != null; cur = cur.m_parent)
    {
      variable = cur.m_nameVariableMap.get(qName);
    }

    return variable;
  }


  public XQueryWarningListener getWarningListener()
  {
    XQueryWarningListener result = null;

    // Returns the nearest listener in the chain. When none exists, a listener that passes each
    // warning's text to getLogger().notice is installed on this context rather than the root, so
    // later calls here and from this context's descendants find it.
    for (Context cur = this; cur != null; cur = cur.m_parent)
    {
      result = cur.m_warningListener.get();
      if (result != null)
      {
        return result;
      }
    }

    m_warningListener.set(new XQueryWarningListener()
    {
      public void giveWarning(XQueryWarning warning)
      {
        getLogger().notice(warning.toString());
      }
    });
    
    return m_warningListener.get();
  }


  /**
   * Created lazily under this context's lock; each context gets its own parser factory bound to
   * it.
   */
  public synchronized ParserFactory getXMLParserFactory()
  {
    if (m_xmlParserFactory == null)
    {
      m_xmlParserFactory = new ParserFactory(this);
    }
    
    return m_xmlParserFactory;
  }


  public Integer getXMLParserDocumentURIMode()
  {
    return (Integer)getValue(ValueKind.XML_PARSER_DOCUMENT_URI_MODE);
  }


  public Integer getXMLParserDocumentURIMode(OXQEntity entity) throws XQueryException
  {
    Integer documentURIMode =
      entity != null ? (Integer)entity.getProperty(0) : null;
    
    return documentURIMode != null ? documentURIMode : getXMLParserDocumentURIMode();
  }


  public boolean getXMLParserDetectEncoding()
  {
    return (Boolean)getValue(ValueKind.XML_PARSER_DETECT_ENCODING);
  }


  public boolean getXMLParserDetectEncoding(OXQEntity entity) throws XQueryException
  {
    Boolean detectEncoding = entity != null ? (Boolean)entity.getProperty(1) :  null;

    return detectEncoding != null ? detectEncoding : getXMLParserDetectEncoding();
  }
  

  public boolean getXMLParserValidating()
  {
    return (Boolean)getValue(ValueKind.XML_PARSER_VALIDATING);
  }


  public boolean getXMLParserValidating(OXQEntity entity) throws XQueryException
  {
    Boolean validation = entity != null ? (Boolean)entity.getProperty(2) : null;

    return validation != null ? validation : getXMLParserValidating();
  }
  
  
  /**
   * Created lazily under this context's lock; each context gets its own DOM factory bound to it.
   */
  public synchronized DomFactory getDomFactory()
  {
    if (m_domFactory == null)
    {
      m_domFactory = new DomFactory(this);
    }
    
    return m_domFactory;
  }


  public boolean getDomPassthrough()
  {
    return (Boolean)getValue(ValueKind.DOM_PASSTHROUGH);
  }


  public boolean getDomUseFNT()
  {
    return (Boolean)getValue(ValueKind.DOM_USE_FNT);
  }


  /**
   * The counter belongs to this context and starts at 0, so the first call returns 1; being
   * atomic, concurrent callers always get distinct values.
   */
  public long incAndGetCounter()
  {
    return m_counter.incrementAndGet();
  }


  public boolean isAncestorOrSelfOf(Context other)
  {
    boolean result = false;

    // Walks from this context up through its parents and returns true if other is met, that is,
    // when other is this context or one of its ancestors; a null other gives false.
    for (Context cur = this; cur != null; cur = cur.getParent())
    {
      if (cur == other)
      {
        result = true;
        break;
      }
    }
    
    return result;
  }

  public void setAllowance(Allowance allowance)
  {
    m_allowance = allowance;
  }


  public void setAuditEvent(AuditEvent auditEvent)
  {
    m_auditEvent = auditEvent;
  }


  public void setContextItemStaticType(OXQCXQueryItemType contextItemType)
  {
    m_valueMap.put(ValueKind.CONTEXT_ITEM_STATIC_TYPE, contextItemType);
  }


  public void setBaseURIContent(AnyURI baseURI) throws XQueryException
  {
    setBaseURI(baseURI, ValueKind.BASE_URI_CONTENT);
  }


  public void setBaseURIEntity(AnyURI baseURI) throws XQueryException
  {
    setBaseURI(baseURI, ValueKind.BASE_URI_ENTITY);
  }


  /**
   * A non-null URI must pass checkIfValidBaseURI before it is stored. A null URI is stored without
   * a check and reads as unset, so the parent's base URI applies again.
   */
  private void setBaseURI(AnyURI baseURI, ValueKind valueKind) throws XQueryException
  {
    if (baseURI != null)
    {
      baseURI.checkIfValidBaseURI();
    }
    
    m_valueMap.put(valueKind, baseURI);
  }


  public void setRevalidationMode(RevalidationMode revalidationMode)
                           throws XQueryException

  {
    // Only this context's map is checked. A second call here fails with XUST0003 even when the
    // first call stored null, while a child may still set its own mode.
    if (m_valueMap.containsKey(ValueKind.REVALIDATION_MODE))
    {
      throw XQueryUpdateException.XUST0003.create();
    }
    
    m_valueMap.put(ValueKind.REVALIDATION_MODE, revalidationMode);
  }


  public void setLanguageProfile(LanguageProfile languageProfile)
  {
    m_valueMap.put(ValueKind.LANGUAGE_PROFILE, languageProfile);
  }

  public void setFederationMode(boolean b) {
    m_valueMap.put(ValueKind.FEDERATION_MODE, b);
  }
  
  public void setEnableNonXDMUpdates(boolean b) {
    m_valueMap.put(ValueKind.ENABLE_NON_XDM_UPDATES, b);
  }
  
  public void setEnableUpdates(boolean b) {
    m_valueMap.put(ValueKind.ENABLE_UPDATES, b);
  }

  public void setConstructionMode(ConstructionMode constructionMode)
  {
    m_valueMap.put(ValueKind.CONSTRUCTION_MODE, constructionMode);
  }


  public void setCopyNamespacesMode(CopyNamespacesMode copyNamespacesMode)
  {
    m_valueMap.put(ValueKind.COPYNAMESPACES_MODE, copyNamespacesMode);
  }


  public void setCurrentTime(Calendar timestamp)
  {
    m_valueMap.put(ValueKind.TIMESTAMP, timestamp);
  }


  public void setDefaultCollation(String collation) throws XQueryException
  {
    // Unlike most setters, this builds the token with the chain's token factory; an
    // XQueryException from createURI propagates and nothing is stored.
    URIToken collationToken = getTokenFactory().createURI(collation);

    m_valueMap.put(ValueKind.COLLATION, collationToken);
  }


  public void setDefaultElementNamespace(String defaultElementNamespaceURI)
  {
    // A null prefix marks the default element namespace, as getDefaultElementNamespace expects.
    m_namespaceContext.addNamespace(BasicTokenFactory.INSTANCE.createNamespace(
      null, defaultElementNamespaceURI));
  }


  public void setDefaultFunctionNamespace(String defaultFunctionNamespaceURI)
  {
    m_namespaceContext.setDefaultFunctionNamespace(defaultFunctionNamespaceURI);
  }


  public void setOrdering(Ordering ordering)
  {
    m_valueMap.put(ValueKind.ORDERING, ordering);
  }


  public void setDefaultOrderForEmptySequences(EmptyOrder emptyOrder)
  {
    // Null and every other EmptyOrder value are rejected; the exception message is the value's
    // string form, which is "null" for a null argument.
    if (emptyOrder != EmptyOrder.LEAST && emptyOrder != EmptyOrder.GREATEST)
      throw new IllegalArgumentException(String.valueOf(emptyOrder));

    m_valueMap.put(ValueKind.ORDER_FOR_EMPTY_SEQ, emptyOrder);
  }


  public void setBoundarySpacePolicy(BoundarySpacePolicy boundarySpacePolicy)
  {
    m_valueMap.put(ValueKind.BOUNDARY_SPACE, boundarySpacePolicy);
  }


  public void setEntityResolver(OXQEntityResolver resolver)
  {
    m_resolver = resolver;
  }


  public void setDefaultCollectionURI(String uri)
  {
    // Stored as a token built by the basic factory. Null clears the local value, so the parent's
    // URI is used again.
    m_defaultCollectionURI = uri != null
      ? BasicTokenFactory.INSTANCE.createURI(uri) : null;
  }


  public void setExceptionListener(XQueryExceptionListener exceptionListener)
  {
    // The listener must be non-null. Only this context changes; children created earlier keep the
    // listener they copied at construction.
    if (exceptionListener == null)
      throw new IllegalArgumentException();
    
    m_exceptionListener = exceptionListener;
  }


  public void setGenerateNodeIdsTypeForResult(DataSource.Kind kind)
  {
    m_valueMap.put(ValueKind.NODE_IDS_TYPE, kind);
  }


  public void setInfosetComments(Boolean infosetComments)
  {
    setValue(ValueKind.INFOSET_COMMENTS, infosetComments);
  }


  public void setInfosetNamespaces(Boolean infosetNamespaces)
  {
    setValue(ValueKind.INFOSET_NAMESPACES, infosetNamespaces);
  }


  public void setInfosetSignificantWhitespace(Boolean whitespace)
  {
    setValue(ValueKind.INFOSET_SIGNIFICANT_WHITESPACE, whitespace);
  }
  

  public void setInfosetInsignificantWhitespace(Boolean whitespace)
  {
    setValue(ValueKind.INFOSET_INSIGNIFICANT_WHITESPACE, whitespace);
  }
  

  public void setLogger(XQueryLogger logger)
  {
    m_valueMap.put(ValueKind.LOGGER, logger);
  }


  public void setModule(LibraryModule module)
  {
    m_valueMap.put(ValueKind.MODULE, module);
  }


  public void setDebugListener(DebugListener debugListener)
  {
    m_valueMap.put(ValueKind.DEBUG_LISTENER, debugListener);
  }

  public void setTimeout(TimeoutFactory factory)
  {
    m_valueMap.put(ValueKind.TIMEOUT, factory);
  }

  public void setDebuggerMode(Boolean mode)
  {
    m_valueMap.put(ValueKind.DEBUGGER_MODE, mode);
  }

  public void setUseExternalStorage(Boolean useExternalStorage)
  {
    m_valueMap.put(ValueKind.USE_EXTERNAL_STORAGE, useExternalStorage);
  }


  public void setRelaxXQUFChecks(Boolean relaxXQUFChecks)
  {
    m_valueMap.put(ValueKind.RELAX_XQUF_CHECKS, relaxXQUFChecks);
  }


  /**
   * A plain put into this context's map. A null value leaves the key present, which matters for
   * setRevalidationMode's containsKey check, but it reads as unset through getValue.
   */
  private void setValue(ValueKind valueKind, Object value)
  {
    m_valueMap.put(valueKind, value);
  }


  public void setPragmaListenerFactory(XQueryPragmaListener.Factory factory)
  {
    m_pragmaListenerFactory = factory;
  }


  public void setHoldability(int holdability)
  {
    setValue(ValueKind.HOLDABILITY, holdability);
  }


  public void setQueryLanguageTypeAndVersion(int queryLanguageTypeAndVersion)
  {
    // Besides recording the number, this keeps the language profile in step with it. Any value
    // other than -1 replaces an XPath profile, whether stored here or inherited, with the default
    // profile stored on this context; a non-XPath profile is left alone. Example: the parent's
    // profile is XPath and a child sets 1; the child now reads the default profile while the
    // parent still reads XPath.
    setValue(ValueKind.QUERY_LANGUAGE_TYPE_AND_VERSION, queryLanguageTypeAndVersion);
    
    // -1 selects XPath
    if (queryLanguageTypeAndVersion == -1)
    {
      setLanguageProfile(LanguageProfile.XPATH);
    }
    else if (getLanguageProfile() == LanguageProfile.XPATH)
    {
      setLanguageProfile(XQRL.DEFAULT_LANGUAGE_PROFILE);
    }

  }


  public void setScrollability(int scrollability)
  {
    setValue(ValueKind.SCROLLABILITY, scrollability);
  }


  public void setBindingMode(int bindingMode)
  {
    setValue(ValueKind.BINDING_MODE, bindingMode);
  }


  public void setQueryTimeout(int queryTimeout)
  {
    setValue(ValueKind.QUERY_TIMEOUT, queryTimeout);
  }


  public void setProcessingMode(int processingMode)
  {
    setValue(ValueKind.PROCESSING_MODE, processingMode);
  }


  public void setBindingTypeCheckMode(int bindingTypeCheckMode)
  {
    setValue(ValueKind.BINDING_TYPE_CHECK_MODE, bindingTypeCheckMode);
  }


  public void setProductExtension(Object productExtension)
  {
    m_productExtension = productExtension;
  }


  public void setQueryMode(QueryMode queryMode)
  {
    // Null is rejected, so the query mode read through the chain is always one that was explicitly
    // set.
    if (queryMode == null)
      throw new IllegalArgumentException();
      
    setValue(ValueKind.QUERY_MODE, queryMode);
  }
  
  /**
   * Example: 30 is stored, -1 is stored, and -5 leaves the previous value unchanged.
   */
  public void setReduceCacheTTL(int ttl) {
    // -1, 0 or positive values are accepted.
    // any other negative value is ignored.
    
    if (ttl >= CACHE_EXPIRE_DEFAULT)
      m_cache_expire_early = ttl;
    else if (ttl == CACHE_EXPIRE_NOW)
      m_cache_expire_early = CACHE_EXPIRE_NOW;
  }

  public void setResourceCloserManager(ResourceCloserManager rcm)
  {
    // Replaces this context's manager unconditionally, including with null, after which
    // getResourceCloserManager builds a default manager again.
    m_resourceCloserManager.set(rcm);
  }

  public void setTokenFactory(TokenFactory tokenFactory)
  {
    m_tokenFactory = tokenFactory;
  }


  public void setTransactionManager(Object transactionManager)
  {
    m_transactionManager = transactionManager;
  }


  public void setWarningListener(XQueryWarningListener warningListener)
  {
    // Null is rejected. The listener is set on this context only, where getWarningListener finds
    // it before looking at any ancestor.
    if (warningListener == null)
      throw new IllegalArgumentException();
    
    m_warningListener.set(warningListener);
  }


  public void setXMLParserDocumentURIMode(Integer mode)
  {
    setValue(ValueKind.XML_PARSER_DOCUMENT_URI_MODE, mode);
  }


  public void setXMLParserDetectEncoding(Boolean detect)
  {
    setValue(ValueKind.XML_PARSER_DETECT_ENCODING, detect);
  }


  public void setXMLParserDetectEncoding(String detect) throws XQueryException
  {
    // The text is parsed by the connection options' boolean parser, and any XQueryException it
    // raises propagates before anything is stored.
    setXMLParserDetectEncoding(Boolean.valueOf(OXQCOptions.parseBoolean(detect)));
  }


  public void setXMLParserValidating(Boolean validating)
  {
    setValue(ValueKind.XML_PARSER_VALIDATING, validating);
  }


  public void setValidating(String validating) throws XQueryException
  {
    setXMLParserValidating(OXQCOptions.parseBoolean(validating));
  }


  // methods for XQSE:

  public void xqse_setVarInitialized(Variable var) {
    // The field starts as the shared immutable empty set, so the first add swaps in a HashSet;
    // after that, adds go into this context's own set.
    if (m_xqse_initializedVars.isEmpty())
      m_xqse_initializedVars = new HashSet<Variable>();
    m_xqse_initializedVars.add(var);
  }

  public boolean xqse_isVarInitialized(Variable var) {
    // Checks this context's set first and then recurses through the parents, so a variable marked
    // in any ancestor counts as initialized.
    if (m_xqse_initializedVars.contains(var))
      return true;
    else if (m_parent != null)
       return m_parent.xqse_isVarInitialized(var);
    else
      return false;
  }
  
  public Iterator xqse_getInitializedVars() {
    // Iterates only the variables marked in this context, not those marked in ancestors.
    return m_xqse_initializedVars.iterator();
  }

  public void setDomPassthrough(boolean b) {
    m_valueMap.put(ValueKind.DOM_PASSTHROUGH, b);
  }

  public void setDomUseFNT(boolean b) {
    m_valueMap.put(ValueKind.DOM_USE_FNT, b);
  }
  
  /**
   * The substitution is a field of this context only and is not inherited from parents.
   */
  public void setGlobalVariableSubstitution(Substitution globalVarSubst)
  {
     m_globalVarSubst = globalVarSubst;
  }
  
  public Substitution getGlobalVariableSubstitution() {
     return m_globalVarSubst;
  }

  public OXQCConnection getXQConnection() {
    return (OXQCConnection)getValue(ValueKind.XQCONNECTION);
  }
  
  public void setXQConnection(OXQCConnection conn) {
    setValue(ValueKind.XQCONNECTION, conn);
  }

  public void setUndeclaredFunctionUse(boolean t)
  {
    setValue(ValueKind.UNDECLARED_FUNCTION_USE, t );
  }
  
  public boolean getUndeclaredFunctionUse()
  {
    Boolean b = (Boolean)getValue(ValueKind.UNDECLARED_FUNCTION_USE);
    if (b != null) return b.booleanValue();
    return false;
  }
  
  public void setUndeclaredVariableUse(XQSequenceType t)
  {
    setValue(ValueKind.UNDECLARED_VARIABLE_USE, t );
  }
  
  public XQSequenceType getUndeclaredVariableUse()
  {
    return (XQSequenceType)getValue(ValueKind.UNDECLARED_VARIABLE_USE);
   }

  /**
   * The page manager is not inherited; getStore checks it on this context only when it first
   * builds the store.
   */
  public PageManager getPageManager() {
    return m_pageManager;
  }
  
  public void setPageManager(PageManager pageManager) {
    m_pageManager = pageManager;
  }

  /**
   * Keys for m_valueMap. Every setting stored under one of these keys is inherited through
   * getValue, and the EnumMap keeps one slot per key.
   */
  enum ValueKind
  {
    BASE_URI_CONTENT,
    BASE_URI_ENTITY,
    BOUNDARY_SPACE,
    COLLATION,
    CONSTRUCTION_MODE,
    CONTEXT_ITEM_STATIC_TYPE,
    COPYNAMESPACES_MODE,
    DEBUG_LISTENER,
    DEBUGGER_MODE,
    DECLARATION_IMPORT_SCHEMA,
    DECLARATION_IMPORT_MODULE,
    DECLARATION_EXTERNAL_VARIABLES,
    DECLARATION_EXTERNAL_FUNCTIONS,
    DOM_USE_FNT,
    DOM_PASSTHROUGH,
    ENABLE_NON_XDM_UPDATES,
    ENABLE_UPDATES,
    FEDERATION_MODE,
    LANGUAGE_PROFILE,
    LOGGER,
    MODULE,
    NODE_IDS_TYPE,
    ORDER_FOR_EMPTY_SEQ,
    ORDERING,
    QUERY_MODE,
    RELAX_XQUF_CHECKS,
    REVALIDATION_MODE,
    TIMESTAMP,
    TIMEOUT,
    UNDECLARED_FUNCTION_USE,
    UNDECLARED_VARIABLE_USE,
    USE_EXTERNAL_STORAGE,
    XML_PARSER_FACTORY,
    XML_PARSER_DOCUMENT_URI_MODE,
    XML_PARSER_DETECT_ENCODING,
    XML_PARSER_VALIDATING,
    INFOSET_NAMESPACES,
    INFOSET_SIGNIFICANT_WHITESPACE,
    INFOSET_INSIGNIFICANT_WHITESPACE,
    INFOSET_COMMENTS,
    XQCONNECTION,
    HOLDABILITY,
    QUERY_LANGUAGE_TYPE_AND_VERSION,
    SCROLLABILITY,
    BINDING_MODE,
    QUERY_TIMEOUT,
    PROCESSING_MODE,
    BINDING_TYPE_CHECK_MODE
  }
  
  private static <T, R> R putIfAbsentGet(ConcurrentMap<T, R> map, T key,
      R value) {
    // Returns the value already mapped to the key if there is one, otherwise inserts the given
    // value and returns it; the check and insert happen atomically through
    // ConcurrentMap.putIfAbsent.
    Object exists = map.putIfAbsent(key, value);

    if (exists != null) {
      return (R) exists;
    } else {
      return value;
    }
  }

  /**
   * Resolves an entity using this resolver and all of its precursors (parents)
   * in the context chain.
   */
  public final OXQEntity resolveEntity(OXQEntityKind kind,
          OXQEntityLocator locator, OXQEntityResolverRequestOptions options,
          XQuerySourceLocation sl) throws XQuerySystemException,
          XQueryEntityResolverException {
    // A null options argument is replaced by the default request options before any resolver is
    // called.
    if (options == null) {
      options = XQueryEntityResolverRequestOptions.DEFAULT;
    }
    try {
      Context context = this;

      // Starts at this context and tries each resolver up to the root, whose default resolver is
      // installed by initializeBaseContext. A result is accepted only when it carries data; a null
      // result, or one with null data, passes the request on to the parent.
      do {
        OXQEntityResolver resolver = context.m_resolver;
        OXQEntity result;

        if (resolver != null) {
          result = resolver.resolveEntity(kind, locator, options);
        } else {
          result = null;
        }

        if (result != null) {
          if (result.getData() != null) {
            return result;
          }
        }

        context = context.m_parent;
      } while (context != null);

      return null;
    } catch (XQException e) {
      // When both exist, the source location is attached to the exception itself. System
      // exceptions are rethrown unchanged, and every other XQException is wrapped as a resolver
      // exception.
      if (sl != null && e instanceof XQueryException) {
        ((XQueryException) e).setSourceLocation(sl);
      }
      if (e instanceof XQuerySystemException) {
          throw (XQuerySystemException) e;
      }
      throw new XQueryEntityResolverException(e);
    } catch (IOException e) {
      // An interrupted channel becomes the runtime interrupt system exception, which keeps the
      // original as its cause; other I/O failures are wrapped as resolver exceptions.
      if (e instanceof ClosedByInterruptException) {
        XQuerySystemException ex = (XQuerySystemException)XQuerySystemException.RT_INTERRUPT.create(sl,e, new Object[]{});
        throw ex;
      }
      throw new XQueryEntityResolverException(e);
    } 
 }

  /**
   * Holds the lazily created id manager; the AtomicReference lets getDataSourceIdManager create it
   * without a lock.
   */
  private final AtomicReference<DataSourceIdManager> m_dataSourceIdManager = new AtomicReference<DataSourceIdManager>();

  /**
   * volatile so the unlocked first check in getStore sees a store published under the lock; the
   * store's close hook resets it to null.
   */
  private volatile Store m_store;
  
  private XQueryExceptionListener m_exceptionListener;

  private TimeZone m_implicitTimeZone;
  private final AtomicLong m_counter;
  /**
   * Settings stored on this context only, keyed by ValueKind and read through the chain by
   * getValue.
   */
  private final Map<ValueKind, Object> m_valueMap;

  /**
   * Null until getOperatorCache installs a map here, which it does only when no ancestor already
   * has one.
   */
  private final AtomicReference<ConcurrentMap<Operator, FirstOrderIterator>> m_operatorCache =
    new AtomicReference<ConcurrentMap<Operator, FirstOrderIterator>>();
    
  private final OperatorManager m_operatorManager;
  
  protected Substitution m_globalVarSubst;

  protected QueryTerminator m_terminator;  // for querycide

  /**
   * Null only for staticContext; every other context gets a parent in the constructor.
   */
  private final Context m_parent;

  private XQueryPragmaListener.Factory m_pragmaListenerFactory;
  
  private final NamespaceContext m_namespaceContext;

  private Object m_productExtension;
  /**
   * volatile so a resolver set on one thread is seen by resolveEntity and getModuleEntityResolver
   * on other threads.
   */
  private volatile OXQEntityResolver m_resolver;
  private URIToken m_defaultCollectionURI;
  private final XQuerySchemaManager m_schemaManager;
  protected final AtomicReference<ResourceCloserManager> m_resourceCloserManager
    = new AtomicReference<ResourceCloserManager>();

  private Map<Context, SimpleXMLValidator> m_simpleXMLValidators;
  private final XQueryTypeManager m_typeManager;
  private TokenFactory m_tokenFactory;
  private final TokenTypeMapper m_tokenTypeMapper;
  /**
   * Variables declared in this context only; getVariable and getAllVariables combine them with
   * those of the ancestors.
   */
  private Map<QNameToken, Variable> m_nameVariableMap = new LinkedHashMap<QNameToken, Variable>();
  private Object m_transactionManager;
  private Map<String, XQueryCollator> m_collatorCache;
  private final ConstraintManager m_constraintManager;
  private Allowance m_allowance;
  private AuditEvent m_auditEvent;
  /**
   * Starts as the shared immutable empty set until xqse_setVarInitialized replaces it with a
   * HashSet.
   */
  private Set<Variable> m_xqse_initializedVars = Collections.emptySet();

  // Backing Page Manager
  private PageManager m_pageManager;

  private ParserFactory m_xmlParserFactory;

  private DomFactory m_domFactory;

  /**
   * Set only through setReduceCacheTTL, which accepts -1 or any value of 0 or more.
   */
  private int m_cache_expire_early = CACHE_EXPIRE_DEFAULT;

  /**
   * Compile-time constants, inlined where they are used, so the field initializer above sees 0
   * even while staticContext is being built during class initialization.
   */
  public final static int CACHE_EXPIRE_DEFAULT = 0;
  public final static int CACHE_EXPIRE_NOW = -1;

  /**
   * Null until a listener is set here or getWarningListener installs its logging listener on this
   * context.
   */
  private final AtomicReference<XQueryWarningListener> m_warningListener
    = new AtomicReference<XQueryWarningListener>();


  /**
   * Called only while staticContext is being constructed. It stores defaults for the settings
   * whose getters unbox without a null check, registers the built-in namespaces and imports the
   * built-in operator modules. Any failure becomes an IllegalStateException, which, since this
   * runs during static initialization, keeps the Context class from initializing.
   */
  private void initializeBaseContext()
  {
    try
    {
      // This default resolver on the root is the last one resolveEntity tries, and
      // getModuleEntityResolver never returns it.
      setEntityResolver(new DefaultXQueryEntityResolver());

      // Static context components
      //
      setBoundarySpacePolicy(XQRL.DEFAULT_BOUNDARY_SPACE_POLICY);
      setConstructionMode(XQRL.DEFAULT_CONSTRUCTION_MODE);
      setCopyNamespacesMode(XQRL.DEFAULT_COPY_NAMESPACES_MODE);
      setDefaultOrderForEmptySequences(XQRL.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES);
      setDomPassthrough(false);
      setDomUseFNT(true);
      setContextItemStaticType( new OXQCXQueryItemType(XQueryType.ITEM ,this));
      setLanguageProfile(XQRL.DEFAULT_LANGUAGE_PROFILE);
      setOrdering(XQRL.DEFAULT_ORDERING);

      // Additional components
      //
      setHoldability(1);
      // Called with 1, so it records the number and changes the profile only if the profile just
      // set were XPath.
      setQueryLanguageTypeAndVersion(1);
      setScrollability(1);
      setBindingMode(0);
      setQueryTimeout(0);
      setProcessingMode(1);
      setBindingTypeCheckMode(1);

      // Additional options
      //
      setQueryMode(XQRL.DEFAULT_QUERY_MODE);
      setFederationMode(false);
      
      
      // XML parsing
      //
      setXMLParserDocumentURIMode(XQRL.DEFAULT_PARSER_DOCUMENT_URI);
      setXMLParserDetectEncoding(Boolean.valueOf(true));
      setXMLParserValidating(true);

      // Infoset
      //
      setInfosetComments(true);
      setInfosetNamespaces(true);
      setInfosetSignificantWhitespace(true);
      setInfosetInsignificantWhitespace(false);

      
      // Register the built-in namespaces
      //
      registerBuiltInNamespaces();

      // The built-in modules are imported into this root context, after its namespaces have been
      // registered.
      LibraryModuleLoader.importModule(this, BaseContextOperators.MODULE_OP);
      LibraryModuleLoader.importModule(this, BaseContextOperators.MODULE_FN);
      LibraryModuleLoader.importModule(this, BaseContextOperators.MODULE_OP_ORA);
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Initialization of base Context failed: ", e);
    }
  }

  private void registerBuiltInNamespaces() throws XQueryException
  {
    // Adds the standard and product namespace bindings to the root namespace context, to which the
    // namespace contexts of children are chained, and finally makes the fn namespace the default
    // function namespace.
    addNamespace(Namespace.XML_NS.namespaceToken());
    addNamespace(Namespace.SCHEMA_NS.namespaceToken());
    addNamespace(Namespace.XSI_NS.namespaceToken());
    addNamespace(Namespace.FN.namespaceToken());
    addNamespace(Namespace.LOCAL.namespaceToken());
    addNamespace(Namespace.ORA_EXTENSION.namespaceToken());
    addNamespace(Namespace.ORA_JAVA.namespaceToken());
    addNamespace(Namespace.ORA_XML.namespaceToken());
    addNamespace(Namespace.ORA_FN.namespaceToken());
    setDefaultFunctionNamespace(Namespace.FN.uri());
  } // registerBuiltInNamespaces
}

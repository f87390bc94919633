package oracle.bali.xml.grammar.resolver;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import oracle.bali.share.event.ListenerManager;
import oracle.bali.xml.grammar.ComplexType;
import oracle.bali.xml.grammar.ContextualFixedAttributeElementDefProvider;
import oracle.bali.xml.grammar.ElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDef;
import oracle.bali.xml.grammar.FixedAttributeElementDefProvider;
import oracle.bali.xml.grammar.Grammar;
import oracle.bali.xml.grammar.GrammarProvider;
import oracle.bali.xml.grammar.GrammarProviderAdapter;
import oracle.bali.xml.grammar.GrammarProviderEvent;
import oracle.bali.xml.grammar.GrammarProviderListener;
import oracle.bali.xml.grammar.QualifiedName;
import oracle.bali.xml.grammar.Type;
import oracle.bali.xml.grammar.schema.xsi.XsiTypeElementDefProvider;
import oracle.bali.xml.util.NullKeyConcurrentHashMapDecorator;

import org.w3c.dom.Element;

/**
 * A grammar resolver is a query mechanism that provides access to grammars
 * and fixed attribute element definitions. The term "resolver"
 * is used to avoid confusion between its API and the {@link GrammarProvider}.
 * The GrammarResolver provides a special view of {@link Grammar}s based
 * on the extensions that it can support.
 * <p>
 * A grammar resolver supports the following functionality:
 * <ul>
 * <li>Finding and returning all grammars
 * <li>Finding a grammar using a namespace
 * <li>Finding a fixed attribute def using an element def
 * <li>Finding all element defs that can be used to make an element def
 *     produce its fixed attribute definition
 * </ul>
 * <p>
 * Grammar resolvers maybe changed as a result of any of the following:
 * <ul>
 * <li>The list of grammars in the resolver changes
 * <li>Grammar extensions are added
 * <li>Grammar extensions in the resolver change
 * </ul>
 * <p>
 * In general, all methods on this class should be thread-safe. The only
 * exception of this are the methods that add and remove grammar resolver
 * listeners.
 */
public class GrammarResolver {

  /**
   * Forwards provider changes to handleGrammarProviderChanged, so overriding that method changes
   * what happens on every provider event.
   */
  private class ProviderChangedListener extends GrammarProviderAdapter {

    public void grammarProviderChanged(GrammarProviderEvent e) {
      handleGrammarProviderChanged(e);
    }
  }

  /**
   * Forwards extension changes to handleGrammarExtensionChanged; attached to each extension when
   * it is first added to a namespace set.
   */
  private class ExtensionChangedListener implements GrammarExtensionListener {
    
    public void grammarExtensionChanged(GrammarExtensionEvent e) {
      handleGrammarExtensionChanged(e);
    }

  }
  
  /**
   * Constructs a new grammar resolver.
   * <p>
   * Each grammar resolver must be built on top of a grammar provider.
   * 
   * @param provider The grammar provider used by the grammar resolver to
   *                 get grammars.
   */
  public GrammarResolver(GrammarProvider provider) {
    // The provider must be non-null; the listener registration on the next line dereferences it
    // during construction.
    _provider = provider;
    // The resolver registers itself here and never removes this listener, so the provider keeps
    // the resolver reachable for as long as the provider lives.
    _provider.addGrammarProviderListener(_providerListener);
  }

  /**
   * Returns the grammar which has the specified <code>namespace</code>.
   * <p>
   * If the namespace is <code>null</code> then the noNamespace
   * grammar is returned, if available.
   * <p>
   * The grammar is returned without regard to any grammar extensions in
   * this resolver.
   * <p>
   * This method is thread-safe.
   * 
   * @param namespace The namespace of the <code>Grammar</code> to retrieve.
   * @return The <code>Grammar</code> which has the specified
   *         <code>namespace</code> or <code>null</code> if none is found.
   */
  public Grammar getGrammarForNamespace(String namespace) {
    // Delegates straight to the provider, so any extensions added to this resolver have no effect
    // on the result.
    return _provider.getGrammarForNamespace(namespace);
  }

  /**
   * Returns all known grammars.
   * <p>
   * This method is thread-safe.
   * <p>
   * The returned grammars do not take any grammar extensions in this
   * resolver into account.
   * 
   * @return A collection of {@link Grammar} objects.
   */
  public Collection getGrammars() {
    return _provider.getGrammars();
  }

  /**
   * Returns <code>true</code> if the specified <code>elementDef</code>
   * can produce a fixed attribute definition, <code>false</code> otherwise.
   * <p>
   * This method is thread-safe.
   * <p>
   * The resolver may have grammar extensions that can be used to
   * produce fixed attributes for element defs for which the model (XSD,
   * DTD, etc) does not find.
   * <p>
   * The same results are returned for calls to these methods:
   * <ul>
   * <li>{@link #hasFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeName}
   * <li>{@link #getFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeElementDef}
   * </ul>
   * 
   * @param elementDef The element def being examined for a
   *                   fixed attribute def
   * @return <code>true</code> if the <code>elementDef</code> has fixed
   *         attribute definitions, <code>false</code> otherwise
   * @see #getFixedAttributeName
   * @see #getFixedAttributeElementDefs
   */
  public final boolean hasFixedAttributeElementDefs (ElementDef elementDef) {
    // Goes through the same provider lookup as the other fixed attribute methods, which keeps all
    // four answers consistent for a given element def.
    return (getFixedAttributeElementDefProvider(elementDef) != null);
  }

  /**
   * Returns the qualified name of the fixed attribute that can be applied
   * to the element defined by <code>elementDef</code>.
   * <p>
   * This method is thread-safe.
   * <p>
   * Every <code>ElementDef</code> that can be used to produce a
   * <code>FixedAttributeElementDef</code> has a fixed attribute name.
   * The actual <code>FixedAttributeElementDef</code> instance produced
   * by any element def that can generate fixed attribute element defs
   * is determined on a per instance basis.
   * <p>
   * The returned fixed attribute name is determined the same way as the
   * results from these methods:
   * <ul>
   * <li>{@link #hasFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeName}
   * <li>{@link #getFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeElementDef}
   * </ul>
   *
   * @param elementDef The element def being examined for a
   *                    fixed attribute name
   *
   * @return The <code>QualifiedName</code> of the fixed
   *         attribute associated with the <code>elementDef</code>
   *         or <code>null</code> if the <code>elementDef</code>
   *         cannot produce a fixed attribute def
   *         or <code>elementDef</code> is <code>null</code>
   *
   * @see #getFixedAttributeElementDefs
   */
  public final QualifiedName getFixedAttributeName(ElementDef elementDef) {
    QualifiedName attrName = null;
    if ( elementDef != null ) {
      // Only called with a non-null element def, although the lookup also tolerates null.
      FixedAttributeElementDefProvider provider = getFixedAttributeElementDefProvider(elementDef);
      if ( provider != null ) {
        attrName = provider.getFixedAttributeName();
      }
    }
    return attrName;
  }

  /**
   * Returns all the fixed attribute definitions that can be generated
   * by <code>elementDef</code>.
   * <p>
   * This method is thread-safe.
   * <p>
   * Every <code>ElementDef</code> that can be used to produce
   * <code>FixedAttributeElementDef</code> objects has a fixed attribute
   * name.  The actual <code>FixedAttributeElementDef</code> instance
   * produced by any element def that can generate fixed attribute element
   * defs is determined on a per instance basis.
   * <p>
   * The returned fixed attributes are determined the same way as the
   * results from these methods:
   * <ul>
   * <li>{@link #hasFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeName}
   * <li>{@link #getFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeElementDef}
   * </ul>
   * 
   * @param elementDef The element being examined for a fixed
   *                    attribute def
   * @return A collection of all the {@link FixedAttributeElementDef}
   *         objects generated by the <code>elementDef</code>, or
   *         an empty collection if <code>elementDef</code> is
   *         <code>null</code> or generates none
   * @see #getFixedAttributeName
   */
  public final Collection getFixedAttributeElementDefs(ElementDef elementDef) {
    // Callers always get a collection back, never null; the shared empty list is immutable, so
    // callers must not try to add to it.
    Collection faElementDefs;
    if ( elementDef != null ) {
      FixedAttributeElementDefProvider provider =
        getFixedAttributeElementDefProvider(elementDef);
      if ( provider != null ) {
        faElementDefs = provider.getFixedAttributeElementDefs();
      }
      else {
        faElementDefs = Collections.EMPTY_LIST;
      }
    }
    else {
      faElementDefs = Collections.EMPTY_LIST;
    }
    return faElementDefs;
  }

  /**
   * Returns a fixed attribute definition for the element defined by
   *   <code>elementDef</code> with the specified
   * <code>qualifiedFixedAttributeName</code> and
   * <code>attributeValue</code>.
   * <p>
   * This method is thread-safe.
   * <p>
   * Every <code>ElementDef</code> that can be used to produces
   * a <code>FixedAttributeElementDef</code> has a fixed attribute
   * name.  The actual <code>FixedAttributeElementDef</code> instance
   * produced by any element def that can generate fixed attribute element
   * defs is determined on a per instance basis.
   * <p>
   * The returned fixed attributes is determined the same way as the
   * results from these methods:
   * <ul>
   * <li>{@link #hasFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeName}
   * <li>{@link #getFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeElementDef}
   * </ul>
   * 
   * @param elementDef         The element being examined for a fixed
   *                            attribute def
   * @param qualifiedFixedAttributeName   The name of attribute being examined
   * @param attributeValue         The value of the attribute whose fixed
   *                               attribute def is returned
   *
   * @return The {@link FixedAttributeElementDef} generated by the
   *         <code>elementDef</code>, or <code>null</code> if there is
   *         no matching fixed attribute def
   *
   * @see #getFixedAttributeName
   */
  public final FixedAttributeElementDef
              getFixedAttributeElementDef (ElementDef       elementDef,
                                           QualifiedName    qualifiedFixedAttributeName,
                                           String           attributeValue) {
    // Passing a null element means a contextual provider receives no element to inspect and has to
    // decide from the value alone.
    return getFixedAttributeElementDef (null, // element
                                        elementDef,
                                        qualifiedFixedAttributeName,
                                        attributeValue);
  }

  /**
   * Returns a fixed attribute definition for the element defined by
   *   <code>elementDef</code> with the specified
   * <code>qualifiedFixedAttributeName</code> and
   * <code>attributeValue</code>.
   * <p>
   * This method also permits the client to specify an optional
   * <code>element</code> that is used to determine whether the
   * <code>elementDef</code> genenerates a contextual fixed attribute
   * element def.  The <code>element</code> should be valid for the
   * <code>elementDef</code>.  It is only used when the 
   * <code>elementDef</code>'s provider implements
   * {@link ContextualFixedAttributeElementDefProvider}.  This interface
   * is an extension to the <code>FixedAttributeElementDefProvider</code>
   * API, and is intended to allow element defs to generate fixed  
   * attribute element defs based on other information, such as other
   * attributes in the element.
   * <p>
   * This method is thread-safe.
   * <p>
   * Every <code>ElementDef</code> that can be used to produces a
   * <code>FixedAttributeElementDef</code> has a fixed attribute
   * name.  The actual <code>FixedAttributeElementDef</code> instance
   * produced by any element def that can generate fixed attribute element
   * defs is determined on a per instance basis.
   * <p>
   * The returned fixed attributes is determined the same way as the
   * results from these methods:
   * <ul>
   * <li>{@link #hasFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeName}
   * <li>{@link #getFixedAttributeElementDefs}
   * <li>{@link #getFixedAttributeElementDef}
   * </ul>
   *
   * @param element                The element or <code>null</code>.
   * @param elementDef         The element being examined for a fixed
   *                            attribute def
   * @param qualifiedFixedAttributeName   The name of attribute being examined
   * @param attributeValue         The value of the attribute whose fixed
   *                               attribute def is returned
   * @return The {@link FixedAttributeElementDef} generated by the
   *         <code>elementDef</code>, or <code>null</code> if there is
   *         no matching fixed attribute def
   *
   * @see #getFixedAttributeName
   */
  public final FixedAttributeElementDef
                getFixedAttributeElementDef (Element         element,
                                             ElementDef       elementDef,
                                             QualifiedName    qualifiedFixedAttributeName,
                                             String           attributeValue) {
    
    FixedAttributeElementDef faElementDef = null;
    if ( elementDef != null ) {
      FixedAttributeElementDefProvider provider =
        getFixedAttributeElementDefProvider(elementDef);
      if ( provider != null ) {
        // The requested name must match the provider's own fixed attribute name exactly; a
        // provider that returned a null name would throw here.
        if ( provider.getFixedAttributeName().equals(qualifiedFixedAttributeName) ) {
          // Contextual providers are handed the value even when it is null or empty and decide for
          // themselves; plain providers are never asked in that case.
          if ( provider instanceof ContextualFixedAttributeElementDefProvider ) {
            ContextualFixedAttributeElementDefProvider contextualProvider =
              (ContextualFixedAttributeElementDefProvider)provider;
            faElementDef = contextualProvider.getFixedAttributeElementDef
                             (element,
                              attributeValue);
          }
          else if ( attributeValue != null && attributeValue.length() > 0 ) {
            faElementDef = provider.getFixedAttributeElementDef(attributeValue);
          }
        }
      }
    }
    return faElementDef;
  }

  /**
   * Adds a grammar extension to this resolver.  Grammar extensions
   * provide additional grammar information based on models other than
   * the base model supported by the grammar.  For example, a grammar
   * extension may add fixed attribute element defs to grammars.
   * <p>
   * A grammar can have multiple grammar extensions deployed at a time.
   * <p>
   * Calling this method adds the grammar extension to this grammar resolver
   * but does not change the underlying grammar provider.
   * <p>
   * All method calls and operations in the grammar resolver may be effected
   * as a result of the new grammar extension.
   * <p>
   * This method is thread-safe.
   * 
   * @param ext The grammar extension to add
   */
  public final void addGrammarExtension(GrammarExtension ext) {
    // The namespace may be null; the backing map swaps a null key for a sentinel string, so
    // extensions for the empty namespace are still stored.
    String namespace = ext.getNamespace();
    Set namespaceExtensions = _grammarExtensions.get(namespace);
    
    // Lock-free creation: putIfAbsent decides the winner when two threads race, and both then add
    // to the same set.
    if ( namespaceExtensions == null ) {
      Set newSet = new CopyOnWriteArraySet();
      // putIfAbsent returns the existing set when another thread got there first, and null when
      // our new set was stored.
      namespaceExtensions = _grammarExtensions.putIfAbsent(namespace, newSet);
      if ( namespaceExtensions == null ) {
        namespaceExtensions = newSet;
      }
    }
    // Set semantics stop a duplicate add from registering the listener a second time, so one
    // extension causes at most one notification per change.
    if (namespaceExtensions.add(ext)) {
      ext.addGrammarExtensionListener(_extensionListener);
    }
  }

  /**
   * Registers a grammar resolver listener.
   * <p>
   * Grammar resolver listeners will receive grammar resolver events
   * when grammars are added, removed or changed, or when grammar
   * extensions change.
   *
   * @param l The grammar resolver listener.
   */
  public final void addGrammarResolverListener(GrammarResolverListener l) {
    // Lazy creation with no synchronization, which is why adding and removing listeners is
    // documented as not thread-safe.
    if ( _listeners == null ) {
      _listeners = new ListenerManager();
    }
    _listeners.addListener(l);
  }

  /**
   * Unregisters a grammar resolver listener.
   *
   * @param l The grammar resolver listener.
   */
  public final void removeGrammarResolverListener(GrammarResolverListener l) {
    if ( _listeners != null ) {
      _listeners.removeListener(l);
    }
  }

  /**
   * Returns the grammar extensions for the specified <code>namespace</code>.
   * <p>
   * This method is thread-safe.
   *
   * @param namespace The namespace to return grammar extensions for.
   * @return The <code>Set</code> of <code>GrammarExtensions</code>.
   */
  protected final Set getGrammarExtensions(String namespace) {
    // Returns the live copy-on-write set, so callers can iterate it while other threads add
    // extensions.
    Set namespaceExtensions = _grammarExtensions.get(namespace);
    if (namespaceExtensions != null) {
      return namespaceExtensions;
    }
    else {
      return Collections.EMPTY_SET;
    }
  }

  /**
   * Returns the appropriate <code>FixedAttributeElementDef</code> provider
   * for the <code>elementDef</code>. This method coalesces the result from
   * the grammar's default provider and the grammar extensions' providers.
   * If neither are found, then this method returns <code>null</code>.
   * <p>
   * This method is thread-safe.
   *
   * @param elementDef The <code>ElementDef</code> to find a
   *                    provider for.
   * @return A <code>FixedAttributeElementDefProvider</code>.
   */
  protected FixedAttributeElementDefProvider
              getFixedAttributeElementDefProvider(ElementDef elementDef) {
    FixedAttributeElementDefProvider provider = null;
    if ( elementDef != null ) {
      // Check for an override from the grammar extensions.
      //
      Set grammarExtensions = getGrammarExtensions(elementDef.getQualifiedName().getNamespace());
      Iterator extensionIter = grammarExtensions.iterator();
      
      // Stops at the first non-null provider, so later extensions never override earlier ones.
      while (extensionIter.hasNext() &&
        provider == null) {
        GrammarExtension extension
          = (GrammarExtension)extensionIter.next();
        
        provider
          = extension.getFixedAttributeElementDefProvider(elementDef);
      }

      // If they didn't override it, check the original element itself.
      //
      if (provider == null) {
        // The element def's own provider is consulted only when no extension supplied one, so
        // extensions take precedence.
        if (elementDef instanceof FixedAttributeElementDefProvider) {
          provider = (FixedAttributeElementDefProvider)elementDef;
        }
        else {
          // Special processing for abstract types
          Type type = elementDef.getType();
          // Abstract complex types without their own provider get an xsi:type based provider,
          // which is cached per element def instance.
          if (type instanceof ComplexType) {
            ComplexType complexType = (ComplexType) type;
            if (complexType.isAbstract()) {
              // Use a cached xsi:type based provider for the abstract type
              provider = _findOrCreateXsiTypeProvider(elementDef);
            }
          }
        }
      }
    }
    return provider;
  }
  
  /**
   * Handles notification of a change in the grammar provider that this
   * resolver is wrapping. This method is invoked from an inner class's 
   * {@link GrammarProviderListener} attached to the provider.
   * <p>
   * This method is thread-safe.
   * <p>
   * By default, this method clears the cached xsi:type providers, retrieves
   * the grammars that have been added, removed, or changed and notifies
   * dependent clients via the {@link #fireEvent(Set, Set, Set)} method.
   * 
   * @param  e  the event from the grammar provider notifying of a change
   * 
   * @see #fireEvent(Set, Set, Set)
   */
  protected void handleGrammarProviderChanged(GrammarProviderEvent e) {
    // invalidate any cached wrappers
    _xsiTypeProviderCache.clear();
    
    // Provide more fine grained information to our listeners
    fireEvent(e.getGrammarsAdded(), e.getGrammarsRemoved(), e.getGrammarsChanged());

  }
  
  /**
   * Only fires when the provider currently knows a grammar for the extension's namespace;
   * otherwise the change goes unreported.
   */
  protected void handleGrammarExtensionChanged(GrammarExtensionEvent e) {
    // Grammar extension changes can affect the fixed attribute lookups
    // of this resolver, so fire a grammar changed event for the grammar
    // associated with the extension's namespace.
    GrammarExtension extension = e.getGrammarExtension();
    Grammar grammar = getGrammarForNamespace(extension.getNamespace());
    if (grammar != null) {
      fireGrammarChangedEvent(grammar);
    }
  }

  /**
   * Sends the event to all listeners.
   * <p>
   * This method will call {@link GrammarResolverEvent#prepareForDelivery} on
   * the event before notifying listeners or invalidating listeners.
   * Nothing is sent if the event is <code>null</code>.
   *
   * @param event The event containing information about how the
   *              grammar resolver has changed.
   */
  protected void fireEvent(GrammarResolverEvent event) {
    // A resolver that has never had a listener skips event preparation entirely.
    if ( _listeners != null && event != null ) {
      event.prepareForDelivery();

      // Invalidate all dependent clients first
      Enumeration iter = _listeners.getListeners();
      if ( iter != null ) {
        while ( iter.hasMoreElements() ) {
          GrammarResolverListener l = (GrammarResolverListener)iter.nextElement();
          if ( l instanceof GrammarResolverAdapter ) {
            ((GrammarResolverAdapter)l).invalidate(event);
          }
        }
      }

      // Fresh enumeration for the second pass, because the first one is exhausted.
      iter = _listeners.getListeners();
      if ( iter != null ) {
        while ( iter.hasMoreElements() ) {
          GrammarResolverListener l = (GrammarResolverListener)iter.nextElement();
          l.grammarResolverChanged(event);
        }
      }
    }
  }

  /**
   * Fires an event where the grammars added, removed, and changed have
   * changed.
   * <p>
   * The specified <code>Set</code> of Grammars are expected to not be
   * modified by the client after this method is called.
   *
   * @param grammarsAdded The <code>Set</code> of added Grammars. This value
   *              may be <code>null</code>.
   * @param grammarsRemoved The <code>Set</code> of removed Grammars. This
   *              value may be <code>null</code>.
   * @param grammarsChanged The <code>Set</code> of changed Grammars. This
   *              value may be <code>null</code>.
   */
  protected void fireEvent(Set grammarsAdded, Set grammarsRemoved, Set grammarsChanged) {
    // The sets are kept by the event, so callers must not change them afterwards.
    GrammarResolverEvent event = new GrammarResolverEvent(this, grammarsAdded,grammarsRemoved, grammarsChanged);

    fireEvent(event);
  }

  protected void fireGrammarChangedEvent( Grammar grammar ) {
    // Event carrying only a single changed grammar; nothing added or removed.
    GrammarResolverEvent event = new GrammarResolverEvent(this);
    event.notifyGrammarChanged(grammar);

    fireEvent(event);
  }

  /**
   * May return null until the first listener has been added.
   */
  protected ListenerManager getListenerManager() {
    return _listeners;
  }

  /**
   * Finds or creates a cached XsiTypeProvider for the supplied
   * ElementDef.
   * 
   * @param elementDef  the element def for which a provider is desired
   * @return  the <code>XsiTypeElementDefProvider</code> from the cache
   * @see XsiTypeElementDefProvider#findOrCreate(GrammarResolver, oracle.bali.xml.grammar.ElementDef)
   */
  private XsiTypeElementDefProvider _findOrCreateXsiTypeProvider(ElementDef elementDef) {
    // Identity-keyed lookup, so an equal but distinct element def gets its own provider.
    XsiTypeElementDefProvider provider = _xsiTypeProviderCache.get(elementDef);

    if (provider == null) {
      // Double-checked under the map's own monitor, which is also the lock the synchronized map
      // uses, so only one provider is ever created per element def.
      synchronized (_xsiTypeProviderCache) {
        // We need to check for existence again once we own the lock to 
        // protect against race conditions. 
        provider = _xsiTypeProviderCache.get(elementDef);

        if (provider == null) {
          // Creation happens while the lock is held; it must not call back into this cache from
          // another thread, or it would block.
          provider = XsiTypeElementDefProvider.findOrCreate(this, elementDef);
          _xsiTypeProviderCache.put(elementDef, provider);
        }
      }
    }

    return provider;
  }


  /**
   * The provider of grammars.
   */
  private GrammarProvider _provider = null;

  /**
   * The listener for Grammar Provider events.
   */
  private GrammarProviderListener _providerListener = new ProviderChangedListener();

  /**
   * The listener for Grammar extension events.
   */
  private GrammarExtensionListener _extensionListener = new ExtensionChangedListener();

  /**
   * The map that contains Set objects as its values where the Set
   * contains all the GrammarExtension's for the key's namespace.
   */
  private ConcurrentMap<String, Set<GrammarExtension>> _grammarExtensions =
          new NullKeyConcurrentHashMapDecorator<>(
                  new ConcurrentHashMap<>(),
                  _NULL_KEY_REPLACEMENT_VALUE);

  /**
   * The map of XsiTypeElementDefProvider objects for ElementDefs.
   *
   * @see #_findOrCreateXsiTypeProvider(oracle.bali.xml.grammar.ElementDef)
   */
  private Map<ElementDef, XsiTypeElementDefProvider> _xsiTypeProviderCache =
          Collections.synchronizedMap(new IdentityHashMap<>(5));

  /**
   * Notifier that manages the listeners of this model; created lazily.
   */
  private ListenerManager _listeners;

  /**
   * A special value to replace in the key of the {@link #_grammarExtensions}
   * in order to do put and get against the <code>Map</code> where the key
   * is the empty namespace <code>null</code>.
   */
  private static final String _NULL_KEY_REPLACEMENT_VALUE = "#NULL#KEY#REPLACEMENT#VALUE";
}

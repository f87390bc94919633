package oracle.xml.xquery.adapter.beabinxml.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * NamespaceTable
 * 
 * Stores namespace declarations as a linked list of bindings and returns
 * the prefix to URI bindings for the current position in the XML tree.
 * Supports a prefix->namespace mapping and the reverse.
 **/
public class NamespaceTable implements NamespaceContext {

  public static class NamespaceBinding {

    final String namespaceURI;

    final String prefix;

    int depth; // Scope depth at which the binding was declared

    NamespaceBinding overrides; // Outer binding for the same prefix shadowed by this one

    NamespaceBinding overriddenBy; // Inner binding for the same prefix shadowing this one

    final NamespaceBinding prev;

    public NamespaceBinding(String prefix, String namespaceURI, int depth, NamespaceBinding prev) {
      this.namespaceURI = namespaceURI;
      this.prefix = prefix;
      this.depth = depth;
      this.prev = prev;
      overrides = null;
      overriddenBy = null;
    }

    @Override
    public String toString() {
      return "NamespaceBinding '" + prefix + "'->'" + namespaceURI + "', depth " + depth;
    }
    
    public String getPrefix() { return prefix; }
    public String getURI() { return namespaceURI; }
  }

  NamespaceBinding tail;

  int depth;

  int count;

  // Map for keeping last used namespace prefixes for non-local namespaces
  final Map<String, String> reserves;

  List<NamespaceBinding> cachedNamespaceList;

  // Whether getAllCurrentNamespacesList should synthesize an xmlns=""
  // undeclaration when the default namespace is bound in an outer scope
  boolean implicitUndeclare = false;

  public NamespaceTable() {
    reserves = new HashMap<String, String>();
    reset();
  }

  public void reset() {
    // Depth starts at -1 so the three built-in bindings added below sit outside every opened scope
    // and closeScope never pops them.
    depth = -1;
    count = 0; // So that generatePrefixForNamespace() reproduces identical names for successive calls
    tail = null; // Empty linked list
    // These must be added after tail is nulled, or they would chain onto and be shadowed by
    // bindings left from before the reset.
    addBinding("xml", "http://www.w3.org/XML/1998/namespace");
    addBinding("xmlns", "http://www.w3.org/2000/xmlns/");
    addBinding("", ""); // No default
    reserves.clear(); // Forget earlier remembered prefixes
    clearCached();
  }

  public void openScope() {
    clearCached();
    depth++;
  }

  public void closeScope() {
    closeScope(false);
  }

  /**
   * Close a scope. Pops all bindings at the latest scope depth.
   **/
  public void closeScope(boolean reserve) {
    clearCached();
    if (depth < 0)
      throw new RuntimeException("Trying to close unopened scope");
    depth--;
    // The newest binding is still in scope, so nothing to remove
    if (tail.depth <= depth)
      return;

    // Otherwise, go back to the newest binding that stays
    // Check for null to avoid npe; the bottom bindings
    // xml, xmlns, and "" are normally never removed
    NamespaceBinding binding;
    // Bindings are appended in scope order, so everything newer than the first surviving binding
    // belongs to the closed scope.
    for (binding = tail; binding != null; binding = binding.prev) {
      if (binding.depth <= depth)
        break; // Remove all until live binding or end of list
      // Unlinking restores the shadowed outer binding as visible, since lookups skip bindings
      // whose overriddenBy is set.
      if (binding.overrides != null)
        binding.overrides.overriddenBy = null;
      // With reserve, the prefix last used for each popped URI is remembered, so a later lookup
      // can reuse it instead of generating a new one.
      if (reserve)
        reserves.put(binding.namespaceURI, binding.prefix);
    }

    tail = binding; // Reset list end
  }

  /**
   * Register a new namespace binding. Also mark bindings as overridden
   **/
  public void addBinding(final String prefix, final String namespaceURI) {
    clearCached();
    // Must run before tail moves, so the lookup finds the binding this one will shadow and not
    // itself.
    final NamespaceBinding overriddenBinding = getBindingForPrefix(prefix);
    // A binding for the same prefix already exists at this scope depth;
    // keep the existing one
    if (overriddenBinding != null && overriddenBinding.depth == depth)
      return;

    // A new binding takes the current depth, so before any openScope it joins the permanent depth
    // -1 bindings.
    final NamespaceBinding binding = new NamespaceBinding(prefix, namespaceURI, depth, tail);
    if (overriddenBinding != null) {
      overriddenBinding.overriddenBy = binding;
      binding.overrides = overriddenBinding;
    }

    tail = binding;
  }

  // Small helper for consolidation
  private void clearCached() {
    cachedNamespaceList = null;
  }

  /**
   * Returns the innermost binding for the prefix, or null if none; a null prefix throws
   * NullPointerException.
   */
  private NamespaceBinding getBindingForPrefix(String prefix) {
    NamespaceBinding binding;

    for (binding = tail; binding != null; binding = binding.prev) {
      // Compare hash codes before the more expensive String.equals
      if (prefix.hashCode() == binding.prefix.hashCode() && prefix.equals(binding.prefix))
        break;
    }

    return binding;
  }

  private boolean duplicatePrefixInScope(final String prefix) {
    boolean duplicate = false;

    // Looks only at bindings declared at the current depth, unlike getBindingForPrefix.
    for (NamespaceBinding binding = tail; binding != null && binding.depth == depth; binding = binding.prev) {
      // Compare hash codes before the more expensive String.equals
      if (prefix.hashCode() == binding.prefix.hashCode() && prefix.equals(binding.prefix)) {
        duplicate = true;
        break;
      }
    }

    return duplicate;
  }

  /**
   * Create a list of all prefixes that map to the given namespace, including
   * the default namespace prefix "", if applicable. Inner bindings are visited
   * first and inserted at the front, so the list ends up ordered from outer to
   * inner scope.
   **/
  private void getBindingsForNamespaceURI(final String namespaceURI, List<String> bindingsList,
      final boolean reservesFallback) {

    // Collect all non-overridden bindings for the namespace; from local to global
    for (NamespaceBinding binding = tail; binding != null; binding = binding.prev)
      if ((binding.overriddenBy == null) && (namespaceURI.hashCode() == binding.namespaceURI.hashCode())
          && namespaceURI.equals(binding.namespaceURI))
        bindingsList.add(0, binding.prefix);

    // If asked to, append the reserved prefix
    if (reservesFallback) {
      final String reservePrefix = reserves.get(namespaceURI);

      // The reserved prefix is appended without checking that it is free in the current scope.
      if (reservePrefix != null)
        bindingsList.add(reservePrefix);
    }
  }

  public String getPrefixForNamespace(String namespaceURI) {
    return getPrefixForNamespace(namespaceURI, false, false);
  }

  // Return the currently in-scope prefix mapping to namespaceURI
  public String getPrefixForNamespace(final String namespaceURI, final boolean excludeDefault, final boolean reservesFallback) {
    // Find a non-overridden prefix for the namespace, skipping the default one if asked to
    NamespaceBinding namespaceBinding = tail;
    // Scans from innermost to outermost, so the innermost visible prefix for the URI wins.
    while (namespaceBinding != null) {
      // Compare hash codes before the more expensive String.equals
      if (namespaceBinding.overriddenBy == null
          && namespaceURI.hashCode() == namespaceBinding.namespaceURI.hashCode()
          && namespaceURI.equals(namespaceBinding.namespaceURI)
          && (!excludeDefault || !"".equals(namespaceBinding.prefix)))
        break;
      namespaceBinding = namespaceBinding.prev;
    }

    String prefix = null; // Default null, assigned otherwise

    if (namespaceBinding != null) {
      prefix = namespaceBinding.prefix;
    } else if (reservesFallback) {

      // Fallback to reserved prefixes if no prefix in scope
      final String reservedPrefix = reserves.get(namespaceURI);

      // Reserved prefixes are added to the current scope, but don't clobber
      // any existing prefix. Only add if its prefix is not in use.
      if (reservedPrefix != null && !duplicatePrefixInScope(reservedPrefix)) {
        addBinding(reservedPrefix, namespaceURI);
        prefix = reservedPrefix;
      }
    }

    return prefix;
  }

  /**
   * Get the currently in-scope namespace binding for a prefix. With
   * reserveFallback, return the last use of that prefix.
   **/
  public String getNamespaceForPrefix(String prefix, boolean reserveFallback) {
    // Find namespace binding name

    final NamespaceBinding namespaceBinding = getBindingForPrefix(prefix);
    String namespaceURI = null;

    if (namespaceBinding != null) {
      namespaceURI = namespaceBinding.namespaceURI;
    } else if (reserveFallback) {
      // If no in-scope namespaceBinding, check for a stale prefix instead
      for (Map.Entry<String, String> e : reserves.entrySet()) {
        if (prefix.equals(e.getValue())) {
          namespaceURI = e.getKey();
          break;
        }
      }
    }

    return namespaceURI;
  }

  public Iterator<String> getAllPrefixesForNamespace(String namespaceURI, boolean reservesFallback) {
    final List<String> bindings = new ArrayList<String>();

    getBindingsForNamespaceURI(namespaceURI, bindings, reservesFallback);

    return bindings.iterator();
  }

  /**
   * Returns the bindings declared at the current scope depth, as a map from
   * prefix to namespace URI.
   **/
  public Map<String, String> getAllCurrentNamespaces() {
    return getAllCurrentNamespaces(false);
  }

  public Map<String, String> getAllCurrentNamespaces(boolean elideRedundantDecls) {
    final List<NamespaceBinding> stack = new ArrayList<NamespaceBinding>();

    NamespaceBinding binding;

    // Cull all bindings at the active scope level into the stack.
    // Pick them up from youngest to oldest, and let iteration start at the
    // oldest end.
    for (binding = tail; binding != null && binding.depth == depth; binding = binding.prev) {
      stack.add(binding);
    }

    // Put declarations in declaration order
    final Map<String, String> namespaceDeclarations = new LinkedHashMap<String, String>();

    // The stack holds youngest first; walking it backwards gives declaration order, and a later
    // duplicate key would overwrite an earlier one.
    for (ListIterator<NamespaceBinding> iterator = stack.listIterator(stack.size()); iterator.hasPrevious();) {

      binding = iterator.previous();

      // Skip bindings that redeclare the namespace URI of the binding they override
      if (!elideRedundantDecls || !isEliding(binding))
        namespaceDeclarations.put(binding.prefix, binding.namespaceURI);
    }

    return namespaceDeclarations;
  }

  /**
   * Return current namespaces as a list of NamespaceBinding objects.
   * With elideRedundantDecls, this method reuses the same List object
   * while the scope isn't updated by new namespaces or closed scopes.
   **/
  public List<NamespaceBinding> getAllCurrentNamespacesList(boolean elideRedundantDecls) {
    
    // Reuse or recalculate namespace list
    if (elideRedundantDecls && cachedNamespaceList != null) {
      return cachedNamespaceList;
    }    

    // Collect all bindings at the active scope level, youngest first
    cachedNamespaceList = new ArrayList<NamespaceBinding>();
    // This list stays youngest first, unlike the map built by getAllCurrentNamespaces.
    for (NamespaceBinding binding = tail; binding != null && binding.depth == depth; binding = binding.prev) {
      if (!elideRedundantDecls || !isEliding(binding))
        cachedNamespaceList.add(binding);
    }

    if (implicitUndeclare) {
      // If the default namespace is bound to a non-empty URI in an outer scope,
      // synthesize an explicit xmlns="" undeclaration
      NamespaceBinding namespaceBinding = getBindingForPrefix("");
      // The synthetic binding has no prev and is never linked into the table, so it exists only in
      // the returned list.
      if (namespaceBinding != null && namespaceBinding.depth != depth && !"".equals(namespaceBinding.namespaceURI)) {
        cachedNamespaceList.add(new NamespaceBinding("", "", depth, null));
      }

    }

    final List<NamespaceBinding> result = cachedNamespaceList;
    // Only elided lists are kept for reuse
    if (!elideRedundantDecls)
      clearCached();
    return result;
  }

  /**
   * See if a binding redeclares the namespace URI of the binding it overrides.
   **/
  private final boolean isEliding(NamespaceBinding binding) {
    final NamespaceBinding overrides = binding.overrides;
    // A binding that rebinds its prefix to the same URI as the outer one adds nothing and can be
    // dropped from output.
    return overrides != null && overrides.namespaceURI.equals(binding.namespaceURI);
  }

  public String generatePrefixForNamespace(String namespaceURI) {
    // Loop for free numerical prefix that is unused
    String prefix;
    do {
      // count keeps rising across calls and is only reset by reset, so names are not reused; e.g.
      // if ns0 is bound, the first call yields ns1.
      prefix = "ns" + count++;
    } while (getBindingForPrefix(prefix) != null || reserves.containsValue(prefix));

    addBinding(prefix, namespaceURI);

    return prefix;
  }

  /**
   * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
   **/
  @Override
  public String getNamespaceURI(String prefix) {
    if (prefix == null) {
      throw new IllegalArgumentException();
    }

    NamespaceBinding binding = getBindingForPrefix(prefix);
    if (binding == null) {
      // An unbound prefix yields the empty string, not null.
      return "";
    }

    String uri = binding.namespaceURI;
    return (uri == null) ? "" : uri;
  }

  /**
   * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
   **/
  @Override
  public String getPrefix(String namespaceURI) {
    if (namespaceURI == null) {
      throw new IllegalArgumentException();
    }

    // If the default namespace is declared with this namespaceURI, return prefix "";
    // otherwise, get the prefix from getPrefixForNamespace
    NamespaceBinding binding = getBindingForPrefix("");
    // The default namespace is checked first, so for a URI bound both as default and with a
    // prefix, "" is returned.
    if (binding != null && namespaceURI.equals(binding.namespaceURI)) {
      return "";
    }

    return getPrefixForNamespace(namespaceURI);
  }

  /**
   * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
   **/
  @Override
  public Iterator<String> getPrefixes(final String namespaceURI) {
    if (namespaceURI == null) {
      throw new IllegalArgumentException();
    }

    return getAllPrefixesForNamespace(namespaceURI, false);
  }

  /**
   * Set implicit behaviour on close of namespace scope. See also field
   * documentation
   */
  public void setImplicitUndeclare(boolean implicitUndeclare) {
    this.implicitUndeclare = implicitUndeclare;
  }
}

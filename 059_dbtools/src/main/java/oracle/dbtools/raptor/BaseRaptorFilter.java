package oracle.dbtools.raptor;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.explorer.ChildFilter;
import oracle.ide.explorer.TNode;

/**
 * Base of the navigator filters: keeps the tree nodes of its children by key (getKey of the
 * child's data), so add and remove messages find their nodes without searching the tree.
 */
public abstract class BaseRaptorFilter extends ChildFilter {
  private final Map<Object, TNode> m_cache = new HashMap<Object, TNode>();

  /** The key a child is cached under; null keeps it out of the cache. */
  protected Object getKey(Object child) {
    return child;
  }

  @Override
  public void nodeCreated(TNode child) {
    cache(child);
  }

  protected void cache(TNode node) {
    Object key = getKey(node.getData());
    if (key != null) {
      m_cache.put(key, node);
    }
  }

  protected void uncache(TNode node) {
    Object key = getKey(node.getData());
    if (key != null) {
      m_cache.remove(key);
    }
  }

  protected TNode lookup(Object child) {
    Object key = getKey(child);
    return key == null ? null : m_cache.get(key);
  }

  protected void clearCache() {
    m_cache.clear();
  }
}

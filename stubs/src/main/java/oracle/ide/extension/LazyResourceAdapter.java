/* Stand-in for the IDE platform's LazyResourceAdapter: reads resources named in hook data. */
package oracle.ide.extension;

import javax.ide.util.MetaResource;

import oracle.javatools.data.HashStructure;

public class LazyResourceAdapter {
  private final HashStructure hash;

  private LazyResourceAdapter(HashStructure hash) {
    this.hash = hash;
  }

  public static LazyResourceAdapter getInstance(HashStructure hash) {
    return new LazyResourceAdapter(hash);
  }

  /** The resource whose path is the value under key, or null when there is none. */
  public MetaResource getMetaResource(String key) {
    String path = hash.getString(key);
    return path == null ? null : new MetaResource(LazyResourceAdapter.class.getClassLoader(), path);
  }
}

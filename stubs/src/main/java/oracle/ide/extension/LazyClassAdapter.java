/* Stand-in for the IDE platform's LazyClassAdapter: reads classes named in hook data. */
package oracle.ide.extension;

import javax.ide.util.MetaClass;

import oracle.javatools.data.HashStructure;

public class LazyClassAdapter {
  private final HashStructure hash;

  private LazyClassAdapter(HashStructure hash) {
    this.hash = hash;
  }

  public static LazyClassAdapter getInstance(HashStructure hash) {
    return new LazyClassAdapter(hash);
  }

  /** The class whose name is the value under key, or null when there is none. */
  public MetaClass getMetaClass(String key) {
    String name = hash.getString(key);
    return name == null ? null : new MetaClass(LazyClassAdapter.class.getClassLoader(), name);
  }
}

/* Stand-in for the IDE platform's HashStructureAdapter: a typed view over one branch of a
   settings tree. */
package oracle.javatools.data;

public abstract class HashStructureAdapter {
  protected final HashStructure _hash;

  protected HashStructureAdapter(HashStructure hash) {
    _hash = hash;
  }

  /** The branch under key in the storage's tree, created when missing. */
  protected static HashStructure findOrCreate(PropertyStorage storage, String key) {
    return storage.getProperties().getOrCreateHashStructure(key);
  }

  public void addStructureChangeListener(StructureChangeListener l) {
    _hash.addStructureChangeListener(l);
  }

  public void removeStructureChangeListener(StructureChangeListener l) {
    _hash.removeStructureChangeListener(l);
  }

  public boolean containsKey(String key) {
    return _hash.containsKey(key);
  }

  /** The key a name is kept under (the host's structures take any name as it is), and back. */
  protected static String encode(String name) {
    return name;
  }

  protected static String decode(String key) {
    return key;
  }

  public HashStructure getHashStructure() {
    return _hash;
  }
}

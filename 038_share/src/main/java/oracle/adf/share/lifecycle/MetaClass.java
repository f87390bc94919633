package oracle.adf.share.lifecycle;

/**
 * This class represents a textual name and a ClassLoader
 * for the specified name. The class can be loaded through
 * the <code>Class.forName(String, boolean, ClassLoader)</code> method.
 * The instance of MetaClass can then be used as a unique
 * type for a service.
 */
class MetaClass<T> {
  
  private ClassLoader loader;
  private String className;
  private T instance;
  
  /**
   * Class name and loader come from the instance, so equality matches a MetaClass built by name
   * for the same class and loader.
   */
  public MetaClass(T instance) {
    this.instance = instance;
    Class c = instance.getClass();
    className = c.getName();
    loader = c.getClassLoader();
  }
  
  public MetaClass(ClassLoader loader, String className) {
    this.loader = loader;
    this.className = className;
    instance = null;
  }

  public T getInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    if (instance == null) {
      // Created once and cached; later calls return the same object.
      instance = (T)Class.forName(className, true, loader).newInstance();
    }
    return instance;
  }
  
  public boolean equals(Object obj) {
    if (obj instanceof MetaClass) {
      MetaClass mc = (MetaClass)obj;
      // Two MetaClasses with the same name but different loaders are different types.
      return className.equals(mc.className) && (loader == null ? mc.loader == null : loader.equals(mc.loader));
    }
    return false;
  }
  
  public int hashCode() {
    // Combines the same two fields as equals, so equal MetaClasses hash alike.
    int hash = 42;
    hash = 37 * hash + className.hashCode();
    hash = 37 * hash + (loader == null ? 0 : loader.hashCode());
    return hash;
  }
  
  public String toString() {
    return "MetaClass[" + className + ", " + loader + "]";
  }
}

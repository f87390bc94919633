/* Stand-in for the IDE extension API's MetaClass: a class named by a class loader and a name,
   loaded only when needed. */
package javax.ide.util;

public final class MetaClass<T> {
  private final ClassLoader loader;
  private final String className;

  public MetaClass(ClassLoader loader, String className) {
    this.loader = loader == null ? MetaClass.class.getClassLoader() : loader;
    this.className = className;
  }

  public static MetaClass newMetaClass(Class<?> cls) {
    return new MetaClass(cls.getClassLoader(), cls.getName());
  }

  public String getClassName() {
    return className;
  }

  public ClassLoader getClassLoader() {
    return loader;
  }

  public Class<?> toClass() throws ClassNotFoundException {
    return Class.forName(className, true, loader);
  }

  @SuppressWarnings("unchecked")
  public T newInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    try {
      return (T) toClass().getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      // Any other reflective failure, an IllegalAccessException included, is thrown here as an
      // InstantiationException with the cause attached.
      if (e instanceof ClassNotFoundException) throw (ClassNotFoundException) e;
      InstantiationException ie = new InstantiationException(className);
      ie.initCause(e);
      throw ie;
    }
  }

  public String toString() {
    return className;
  }
}

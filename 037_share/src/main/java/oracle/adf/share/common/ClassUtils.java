package oracle.adf.share.common;

import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.javatools.annotations.Concealed;

/**
 * Utilities for loading classes and resources and for choosing the class loader to use.
 */
@CodeSharingSafe("StaticInitializer")
public final class ClassUtils {

  /**
   * Declared before OSGI_BUDDY_MODE because static fields are initialised in textual order and
   * hasProperty logs through this logger while that flag is computed. Declared lower, it would
   * still be null at that point.
   */
  private static final Logger logger = Logger.getLogger(ClassUtils.class.getName());
  /**
   * True when running in the IDE under OSGi, i.e. when "ide.product" and either "osgi.bundles" or
   * "osgi.configuration.area" are set.&nbsp; In this mode the class loader of the reference class is
   * preferred over the thread context class loader.
   *
   * @see #forName(String)
   * @see #getClassLoader()
   * @see #getClassLoader(Class)
   */
  @Concealed
  @CodeSharingSafe("MutableStaticField")
  public static final boolean OSGI_BUDDY_MODE =
    hasProperty("ide.product")
    && (hasProperty("osgi.bundles") || hasProperty("osgi.configuration.area"));

  static {

    // Runs after OSGI_BUDDY_MODE is set, so the message is logged only once per class load, and
    // only when buddy mode is on.
    if (OSGI_BUDDY_MODE) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine("Running in OSGi buddy policy mode. Callers reference class loader will be preferred over thread context loader.");
      }
    }

  }

  /**
  * Utility method to load a class with the loader returned by #getClassLoader()
  *
  * @param name the name of the Class
  * @return the Class, or null if name is null
  * @throws ClassNotFoundException
  */
  @SuppressWarnings("unchecked")
  public static Class forName(String name) throws ClassNotFoundException {
    Class result = null;
    // A null name yields null instead of a ClassNotFoundException.
    if(name!=null)
      result= Class.forName(name, true/*initialize*/, getClassLoader());
    return result;
  }
  
  /**
   * Utility method to load and initialize a class with the class loader chosen for the reference class supplied.
   *
   * @param name The name of the class to be loaded.
   * @param refCls The reference class to use to determine which ClassLoader to use.
   * @return The loaded class, or null if name is null.
   * @throws ClassNotFoundException If the class cannot be loaded.
   * @see #getClassLoader(Class)
   */
  @SuppressWarnings("unchecked")
  public static Class forName(String name, Class refCls)
            throws ClassNotFoundException {

      Class result = null;
      if (name != null)
          result = Class.forName(name, true/*initialize*/, getClassLoader(refCls));
      return result;
  }
  
  /**
   * Utility method to load a class with the class loader chosen for the reference class supplied.
   *
   * @param name The name of the class to be loaded.
   * @param initialize If true the class will be initialized. See Section 12.4 of The Java Language Specification.
   * @param refCls The reference class to use to determine which ClassLoader to use.
   * @return The loaded class, or null if name is null.
   * @throws ClassNotFoundException If the class cannot be loaded.
   * @see #getClassLoader(Class)
   */
  public static Class forName(String name, boolean initialize, Class refCls) throws ClassNotFoundException {

      Class result = null;
      if (name != null) {

          // With initialize false the class is loaded but its static initialisers do not run yet.
          result = Class.forName(name, initialize, getClassLoader(refCls));
      
      }
      
      return result;
      
   }
  

  /**
   * Utility method to get the class loader to use.
   *
   * @return The class loader to use.
   * @see #forName(String, Class)
   * @deprecated Use #getClassLoader(Class) with an appropriate refCls instead.
   */
  @Deprecated
  public static ClassLoader getClassLoader() {

      // Without a reference class, buddy mode prefers the thread context loader. This is the
      // reverse of getClassLoader(Class) in the same mode.
      if(OSGI_BUDDY_MODE) {

          // log the caller's stack to help find calls without a reference class
          if (logger.isLoggable(Level.FINE))
          logger.log(Level.FINE,
                 "getClassLoader called in osgi without a reference class.", 
                 new Throwable("THIS IS NOT AN ERROR, ONLY A DIAGNOSTIC WARNING"));
         
          // The context loader can be null, so this class's own loader is the fallback.
          ClassLoader pseudoOsgiLoader = getThreadContextClassLoader();
          
          return (pseudoOsgiLoader != null ? pseudoOsgiLoader : internalGetClassLoader(ClassUtils.class));
      
      }
      
      // default to the non OSGi buddy mode use case.
      return getClassLoader(ClassUtils.class);
      
  }

  /**
   * Utility method to get a class loader for a specified reference class.  In OSGi buddy mode the
   * class loader of the reference class is used, except on "VE DTE Execution Thread for " threads;
   * otherwise the thread context class loader is used, falling back to the reference class's loader.
   *
   * @param refCls The reference class to use to determine which ClassLoader to use.
   * @return The class loader to use.
   * @see #forName(String)
   */
  public static ClassLoader getClassLoader(Class refCls) {

      // A null refCls is rejected on every path, even where it would only serve as a fallback.
      if (refCls == null)
      
          throw new IllegalArgumentException("referenceClass must not be null");
     
      final String threadName = Thread.currentThread().getName();
      // Threads whose name starts with this prefix take the non-buddy path, which tries the
      // context loader first.
      if (OSGI_BUDDY_MODE && !threadName.startsWith("VE DTE Execution Thread for ")) {
          return internalGetClassLoader(refCls);
      }
      // Null when no context loader is set on this thread.
      ClassLoader loader = getThreadContextClassLoader(); 
      if (loader == null) {
          loader = internalGetClassLoader(refCls);
      }
     
      return loader;

  }
  
  /**
   * Utility method that calls ClassLoader#getResource.
   *
   * @param loader the ClassLoader to call
   * @param name the resource name
   * @return the URL of the resource, or null if not found
   */
  public static URL getResource(final ClassLoader loader, final String name) {

      // A null loader throws NullPointerException here.
      return loader.getResource(name);
  }
  
  /**
   * Utility method that calls ClassLoader#getResourceAsStream.
   * 
   * @param loader the ClassLoader to call
   * @param name the resource name
   * @return InputStream for the resource
   */
  public static InputStream getResourceAsStream(final ClassLoader loader, final String name) {

      // A null loader throws NullPointerException here. A missing resource returns null.
      return loader.getResourceAsStream(name);
  }
  
  /**
   * Utility method that wraps ClassLoader#getParent and calls
   * AccessController#doPrivileged when a SecurityManager is active.
   * 
   * @param cl the ClassLoader to call
   * @return returns parent ClassLoader (null means the bootstrap ClassLoader)
   */
  public static ClassLoader getParentClassLoader(final ClassLoader cl) {

      ClassLoader parentCl;
      // With no security manager there is nothing to elevate, so the parent is read directly.
      if (System.getSecurityManager() == null) {
          parentCl = cl.getParent();
      } else {
          final ClassLoader _cl = cl;
          // doPrivileged lets the lookup succeed even when callers further down the stack lack the
          // permission to read class loaders.
          parentCl = AccessController.doPrivileged(
                  new PrivilegedAction<ClassLoader>() {
                      @Override
                      public ClassLoader run() {
                          return _cl.getParent();
                      }
                  });
      }
      return parentCl;
  }
  
  /**
   * Returns true if the second ClassLoader is found among the parents of the first one.
   * A null second ClassLoader matches the end of the parent chain.
   * 
   * @param clsLoader - the ClassLoader whose parents/ancestors to traverse
   * @param parentClsLoader - the ClassLoader to look for among the parents of the first
   * @return true if parentClsLoader is an ancestor of clsLoader
   */
  public static boolean isAncestor(ClassLoader clsLoader, ClassLoader parentClsLoader) {

      // The walk starts at the parent, so a loader does not count as its own ancestor. A null
      // parentClsLoader matches once the chain reaches the bootstrap loader.
      ClassLoader childClsLoader = clsLoader;
      do {
          childClsLoader = getParentClassLoader(childClsLoader);
          // Identity comparison, not equals.
          if (parentClsLoader == childClsLoader)
              return true;
      } while (childClsLoader != null);
      return false;
  
  }

  /**
   * An empty value counts as absent, so "-Dide.product=" gives false. Any exception while reading
   * the property also gives false.
   */
  private static final boolean hasProperty(final String propName) {

      try {

          String propValue = AccessController.doPrivileged(
                              new PrivilegedAction<String>() {
                                  @Override
                                  public String run() {
                                      return System.getProperty(propName);
                                  }
                              });
          if ((propValue != null) && (propValue.length() > 0))
              return true;
          
      } catch (Exception x) {

          if (logger.isLoggable(Level.FINE))
              logger.log(Level.INFO, propName, x);

      }

      return false;

  }

  /**
   * Runs privileged under a security manager so reading the context loader does not depend on the
   * caller's permissions.
   */
  private static final ClassLoader getThreadContextClassLoader() {

      if (System.getSecurityManager() == null) {
          return Thread.currentThread().getContextClassLoader();
      }

      return AccessController.doPrivileged(
          new PrivilegedAction<ClassLoader>() {
              @Override
              public ClassLoader run() {
                  return Thread.currentThread().getContextClassLoader();
              }
          }
      );

  }

  /**
   * Same privilege handling as the context loader lookup, applied to the class's defining loader.
   */
  private static final ClassLoader internalGetClassLoader(final Class clazz) {

      if (System.getSecurityManager() == null) {
          return clazz.getClassLoader();
      }

      return AccessController.doPrivileged(
          new PrivilegedAction<ClassLoader>() {
              @Override
              public ClassLoader run() {
                  return clazz.getClassLoader();
              }
          }
      );

  }

}

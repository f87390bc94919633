package oracle.bali.share.util;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

/**
 *  Utility class providing access to loading classes via the typical
 *  <tt>Class.forName()</tt> approach and access to loading resources
 *  via the typical <tt>getClass().getResource()</tt> and
 *  <tt>getClass().getResourceAsStream()</tt> approaches.
 *  <p>
 *  These functions always attempt to first load via the currently set
 *  <tt>Thread.getContextClassLoader()</tt> ClassLoader, then if that fails,
 *  they revert to attempting with the ClassLoader passed in, finally
 *  if that fails it attempts the classloader situation that mirrors
 *  <tt>Class.forName().</tt>
 *  <p>
 *  Thread.getContextClassLoader is looked up reflectively, so it is
 *  simply skipped where it is not available.
 */
public class ClassLoaderUtils
{
  public static Class loadClass(String className)
    throws ClassNotFoundException
  {
    return loadClass(className, null);
  }

  public static URL getResource(String resourceName)
  {
    return getResource(resourceName, null);
  }

  public static InputStream getResourceAsStream(String resourceName)
  {
    return getResourceAsStream(resourceName, null);
  }

  /**
   *  Locates a Class object from a String name using the same semantics as
   *  the {@link Class#forName} method, except that it makes its primary
   *  attempt to use the context ClassLoader before falling back to the
   *  specified ClassLoader.
   *
   *  @param  className   name of the Class to load
   *  @param  loader      the ClassLoader to use if the context ClassLoader
   *                      fails to load the Class
   *  @return the Class object that was successfully loaded
   *  @throws ClassNotFoundException if the Class cannot be found
   */
  public static Class loadClass(String className, ClassLoader loader)
    throws ClassNotFoundException
  {
    Class clazz = null;

    try
    {
      // A ClassNotFoundException from the context loader is ignored and the fallbacks are tried
      // instead. Other exceptions propagate.
      ClassLoader cl = getContextClassLoader();
      if (cl != null)
        clazz = cl.loadClass(className);
    }
    catch (ClassNotFoundException e) { /* okay */ }

    if (clazz == null)
    {
      // fallback to the given loader
      if (loader != null)
        clazz = loader.loadClass(className);
      else
        clazz = Class.forName(className);
    }

    return clazz;
  }

  public static URL getResource(String fileName, ClassLoader loader)
  {
    URL url = null;

    ClassLoader cl = getContextClassLoader();

    if (cl != null)
    {
      // A null URL from the context loader falls through to the given loader, or to the system
      // loader when none is given.
      url = cl.getResource(fileName);
    }

    if (url == null)
    {
      // fallback to the given loader
      if (loader != null)
      {
        url = loader.getResource(fileName);
      }
      else
      {
        // maybe its a system resource
        url = ClassLoader.getSystemResource(fileName);
      }
    }

    return url;
  }

  public static InputStream getResourceAsStream(String fileName,
                                                ClassLoader loader)
  {
    InputStream is = null;

    ClassLoader cl = getContextClassLoader();

    if (cl != null)
    {
      is = cl.getResourceAsStream(fileName);
    }

    if (is == null)
    {
      // fallback to the given loader
      if (loader != null)
      {
        is = loader.getResourceAsStream(fileName);
      }
      else
      {
        // maybe its a system resource
        is = ClassLoader.getSystemResourceAsStream(fileName);
      }
    }

    return is;
  }

  /**
   *  Returns the current thread's context ClassLoader or null if the
   *  running JVM does not support the concept.
   */
  public static ClassLoader getContextClassLoader()
  {
    ClassLoader cl = null;

    // the Method is null if the JVM doesn't support it
    if (_sGetContextClassLoader != null)
    {
      Thread thread = Thread.currentThread();
      try
      {
        // Any reflection failure is ignored and gives null, the same result as having no context
        // loader.
        cl = (ClassLoader)_sGetContextClassLoader.invoke(thread, (Object[])null);
      }
      catch (Exception e) { /* ignore */ }
    }

    return cl;
  }

  // prevent instantiation
  private ClassLoaderUtils()
  {
  }

  private static Method _sGetContextClassLoader;

  static
  {
    // initialize the Method for getting Thread.getContextClassLoader
    Method m;

    try
    {
      // When the method cannot be found, the static field stays null and the context loader step
      // is skipped. ThreadDeath is still rethrown.
      m = Thread.class.getMethod("getContextClassLoader", (Class[])null);
      _sGetContextClassLoader = m;
    }
    catch (ThreadDeath td)
    {
      throw td; // Re-throw it.
    }
    catch (Throwable t)
    {
      _sGetContextClassLoader = null;
    }
  }
}

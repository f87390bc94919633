package oracle.ide.net;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Iterator;

/**
 * Provides factory methods for creating {@link URLClassLoader} instances.
 */
public class URLClassLoaderFactory {
  /**
   * A {@link URLClassLoader} subclass, but with no behavior difference.
   */
  private static class PalliativeURLClassLoader extends URLClassLoader {
    /**
     * Creates a new {@code PalliativeURLClassLoader} instance with the specified {@code URL} and
     * {@code ClassLoader} objects.
     * 
     * @param urls the URLs from which to load classes and resources
     * @param parent the parent class loader for delegation
     */
    public PalliativeURLClassLoader(URL[] urls, ClassLoader parent) {
      // Every loader built by this factory is an instance of this class, so getClass()
      // distinguishes it from a plain URLClassLoader.
      super(urls, parent);
    }

    /**
     * Creates a new {@code PalliativeURLClassLoader} instance with the specified {@code URL}
     * objects.
     * 
     * @param urls the URLs from which to load classes and resources
     */
    public PalliativeURLClassLoader(URL[] urls) {
      // Without an explicit parent, URLClassLoader delegates to the system class loader.
      super(urls);
    }

    /**
     * Creates a new {@code PalliativeURLClassLoader} instance with the specified {@code URL},
     * {@code ClassLoader} and {@code URLStreamHandlerFactory} objects.
     * 
     * @param urls the URLs from which to load classes and resources
     * @param parent the parent class loader for delegation
     * @param factory the URLStreamHandlerFactory to use when creating URLs
     */
    public PalliativeURLClassLoader(URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
      super(urls, parent, factory);
    }
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the default delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the parent classloader. Any URL that ends with '/' is assumed to refer to
   * a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param urls the URLs from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(URL... urls) {
    // A new array is filled, so the caller's array is never modified by unwrap. Element order is
    // preserved and becomes the search order after the parent.
    URL[] array = new URL[urls.length];
    for (int i = 0; i < urls.length; i++) {
      array[i] = unwrap(urls[i]);
    }

    return new PalliativeURLClassLoader(array);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader. Any URL that ends with '/' is assumed to refer to
   * a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param parent the parent class loader for delegation
   * @param urls the URLs from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(ClassLoader parent, URL... urls) {
    URL[] array = new URL[urls.length];
    for (int i = 0; i < urls.length; i++) {
      array[i] = unwrap(urls[i]);
    }

    // A null parent makes the bootstrap loader the delegation parent.
    return new PalliativeURLClassLoader(array, parent);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader. Any URL that ends with a '/' is assumed to refer
   * to a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param urls the URLs from which to load classes and resources
   * @param parent the parent class loader for delegation
   * @param factory the URLStreamHandlerFactory to use when creating URLs
   */
  public static URLClassLoader newClassLoader(ClassLoader parent, URLStreamHandlerFactory factory, URL urls[]) {
    // Unlike the other URL overloads, this one takes the URLs last as a plain array, not as
    // varargs.
    URL[] array = new URL[urls.length];
    for (int i = 0; i < urls.length; i++) {
      array[i] = unwrap(urls[i]);
    }

    return new PalliativeURLClassLoader(array, parent, factory);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the default delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the parent classloader. Any URL that ends with '/' is assumed to refer to
   * a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param urls the URLs from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(Collection<URL> urls) {
    // The array is sized from size() and next() is called exactly that many times. The collection
    // must therefore not change while it is copied, or next() runs out or elements are skipped.
    URL[] array = new URL[urls.size()];
    Iterator< ? extends URL> iterator = urls.iterator();
    for (int i = 0; i < array.length; i++) {
      array[i] = unwrap(iterator.next());
    }
    return new PalliativeURLClassLoader(array);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader. Any URL that ends with '/' is assumed to refer to
   * a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param parent the parent class loader for delegation
   * @param urls the URLs from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(ClassLoader parent, Collection<URL> urls) {
    URL[] array = new URL[urls.size()];
    Iterator< ? extends URL> iterator = urls.iterator();
    for (int i = 0; i < array.length; i++) {
      array[i] = unwrap(iterator.next());
    }
    return new PalliativeURLClassLoader(array, parent);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader. Any URL that ends with a '/' is assumed to refer
   * to a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param urls the URLs from which to load classes and resources
   * @param parent the parent class loader for delegation
   * @param factory the URLStreamHandlerFactory to use when creating URLs
   */
  public static URLClassLoader newClassLoader(ClassLoader parent, URLStreamHandlerFactory factory, Collection<URL> urls) {
    URL[] array = new URL[urls.size()];
    Iterator< ? extends URL> iterator = urls.iterator();
    for (int i = 0; i < array.length; i++) {
      array[i] = unwrap(iterator.next());
    }
    return new PalliativeURLClassLoader(array, parent, factory);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the default delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the parent classloader. Any URL that ends with '/' is assumed to refer to
   * a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param urls the URLs from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(URLPath urls) {
    URL[] array;
    // Hold the path's iterator lock while copying its entries.
    synchronized (urls.iteratorLock()) {
      // size() and the iteration both happen under the same lock, so the array length matches the
      // elements read.
      URL[] array1 = new URL[urls.size()];
      array = array1;
      Iterator<URL> iterator = urls.iterator();
      for (int i = 0; i < array.length; i++) {
        array[i] = unwrap(iterator.next());
      }
    }
    return new PalliativeURLClassLoader(array);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader. Any URL that ends with '/' is assumed to refer to
   * a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param urls the URLs from which to load classes and resources
   * @param parent the parent class loader for delegation
   */
  public static URLClassLoader newClassLoader(URLPath urls, ClassLoader parent) {
    // The URLPath overloads take the path before the parent, the reverse of the array and
    // collection overloads.
    URL[] array;
    // Hold the path's iterator lock while copying its entries.
    synchronized (urls.iteratorLock()) {
      URL[] array1 = new URL[urls.size()];
      array = array1;
      Iterator<URL> iterator = urls.iterator();
      for (int i = 0; i < array.length; i++) {
        array[i] = unwrap(iterator.next());
      }
    }
    return new PalliativeURLClassLoader(array, parent);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified URLs using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * JAR URLs having no specified target are unwrapped before they are used with the new
   * {@code URLClassLoader}.
   * <p>
   * The URLs will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader. Any URL that ends with a '/' is assumed to refer
   * to a directory. Otherwise, the URL is assumed to refer to a JAR file which will be opened as
   * needed.
   * 
   * @param urls the URLs from which to load classes and resources
   * @param parent the parent class loader for delegation
   * @param factory the URLStreamHandlerFactory to use when creating URLs
   */
  public static URLClassLoader newClassLoader(URLPath urls, ClassLoader parent, URLStreamHandlerFactory factory) {
    URL[] array;
    // Hold the path's iterator lock while copying its entries.
    synchronized (urls.iteratorLock()) {
      URL[] array1 = new URL[urls.size()];
      array = array1;
      Iterator<URL> iterator = urls.iterator();
      for (int i = 0; i < array.length; i++) {
        array[i] = unwrap(iterator.next());
      }
    }
    return new PalliativeURLClassLoader(array, parent, factory);
  }

  /**
   * Unwraps the argument URL if it is a bare JAR URL (no target).
   * 
   * @param old a JAR URL to unwrap
   * @return the URl unchanged if it is not a bare JAR URL, or the unwrapped Url
   */
  public static URL unwrap(URL old) {
    // A jar URL with an empty entry part is replaced by its archive file's URL, so the loader
    // opens the archive directly. Jar URLs that name an entry, and all non-jar URLs, are returned
    // as the same object.
    return JarUtil.isJarURL(old) && JarUtil.getJarEntry(old).isEmpty() ? JarUtil.getJarFileURL(old) : old;
  }

  //
  // The following methods provide alternatives for all of the existing methods, but which
  // takes paths instead of URLs...
  //

  /**
   * Constructs a new {@code URLClassLoader} for the specified paths using the default delegation
   * parent {@code ClassLoader}.
   * <p>
   * The paths will be searched in the order specified for classes and resources after first
   * searching in the parent classloader.
   * 
   * @param paths the paths from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(Path... paths) {
    // Paths are converted but never unwrapped. Order is preserved and becomes the search order
    // after the parent.
    URL[] array = new URL[paths.length];
    for (int i = 0; i < paths.length; i++) {
      array[i] = convert(paths[i]);
    }

    return new PalliativeURLClassLoader(array);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified paths using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * The paths will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader.
   * 
   * @param parent the parent class loader for delegation
   * @param paths the paths from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(ClassLoader parent, Path... paths) {
    URL[] array = new URL[paths.length];
    for (int i = 0; i < paths.length; i++) {
      array[i] = convert(paths[i]);
    }

    return new PalliativeURLClassLoader(array, parent);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified paths using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * The paths will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader.
   * 
   * @param parent the parent class loader for delegation
   * @param factory the URLStreamHandlerFactory to use when creating URLs
   * @param paths the paths from which to load classes and resources
   */
  public static URLClassLoader newClassLoader(ClassLoader parent, URLStreamHandlerFactory factory, Path... paths) {
    URL[] array = new URL[paths.length];
    for (int i = 0; i < paths.length; i++) {
      array[i] = convert(paths[i]);
    }

    return new PalliativeURLClassLoader(array, parent, factory);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified paths using the default delegation
   * parent {@code ClassLoader}.
   * <p>
   * The paths will be searched in the order specified for classes and resources after first
   * searching in the parent classloader.
   * 
   * @param paths the paths from which to load classes and resources
   */
  public static URLClassLoader newClassLoaderFromPaths(Collection<Path> paths) {
    // A distinct method name is required because Collection<Path> and Collection<URL> erase to the
    // same type, so an overload of newClassLoader would not compile.
    URL[] array = new URL[paths.size()];
    Iterator<Path> iterator = paths.iterator();
    for (int i = 0; i < array.length; i++) {
      // As with the URL collections, next() is called exactly size() times, so the collection must
      // not change during the copy.
      array[i] = convert(iterator.next());
    }

    return new PalliativeURLClassLoader(array);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified paths using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * The paths will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader.
   * 
   * @param parent the parent class loader for delegation
   * @param paths the paths from which to load classes and resources
   */
  public static URLClassLoader newClassLoaderFromPaths(ClassLoader parent, Collection<Path> paths) {
    URL[] array = new URL[paths.size()];
    Iterator<Path> iterator = paths.iterator();
    for (int i = 0; i < array.length; i++) {
      array[i] = convert(iterator.next());
    }

    return new PalliativeURLClassLoader(array, parent);
  }

  /**
   * Constructs a new {@code URLClassLoader} for the specified paths using the specified delegation
   * parent {@code ClassLoader}.
   * <p>
   * The paths will be searched in the order specified for classes and resources after first
   * searching in the specified parent classloader.
   * 
   * @param parent the parent class loader for delegation
   * @param factory the URLStreamHandlerFactory to use when creating URLs
   * @param paths the paths from which to load classes and resources
   */
  public static URLClassLoader newClassLoaderFromPaths(ClassLoader parent, URLStreamHandlerFactory factory, Collection<Path> paths) {
    URL[] array = new URL[paths.size()];
    Iterator<Path> iterator = paths.iterator();
    for (int i = 0; i < array.length; i++) {
      array[i] = convert(iterator.next());
    }

    return new PalliativeURLClassLoader(array, parent, factory);
  }

  // Convert a path to a URL
  private static URL convert(Path path) {
    // The path's file system decides the mapping, not the path's own string.
    FileSystem fileSystem = path.getFileSystem();
    File file;
    // A path inside a jar file system is mapped to the archive file itself.
    if ("jar".equals(fileSystem.provider().getScheme())) {
      // The file system's string form is taken as the archive's file path. The location inside the
      // archive is dropped, so every path in one archive yields the same URL.
      file = new File(fileSystem.toString());
    }
    else {
      // For file systems from other non-default providers, toFile throws
      // UnsupportedOperationException.
      file = path.toFile();
    }

    return URLFactory.newFileURL(file);
  }
}

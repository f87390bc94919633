package oracle.adf.share.common.rc.util;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.adf.share.common.impl.PlatformUtil;
import oracle.adf.share.common.rc.util.impl.LoaderUtilImpl;
import oracle.adf.share.common.rc.util.impl.URLUtil;
import oracle.adf.share.common.util.ADFJarUtil;

/**
 * This class provides static util methods for constucting ClassLoader.
 */
@CodeSharingSafe("StaticInitializer")
public class LoaderUtil {
  private static final Logger logger = Logger.getLogger(LoaderUtil.class.getName());

  /* ************************************************************************* */
  /* ************************** PUBLIC METHODS ****************************** */
  
  /**
   * Returns a classloader instance that searches the passed in array of urls.
   * This algorithm uses a performance optimization.  If you specify a
   * null parent loader and only one URL then this loader is cached in a
   * threadlocal-backed cache, provided that cache has been activated.
   * <p>
   * Specifying an actual parent prevents the TL cache from being used.
   */
  public static ClassLoader getLoader(URL[] urls, ClassLoader parent) {
    // The URLs are cleaned before the cache key is built, so the same entries written differently
    // share one cache slot.
    urls = cleanURLs(urls);

    if (parent == null) {
      // A null parent becomes the NOP parent, so the loader sees only its own URLs and not the
      // system classpath.
      parent = NOP_PARENT;
    // Look for use of TL cache
      if (urls.length == 1 && isTLCacheActive()) // must enable TLCache
        return getAndCacheLoader(urls, parent);
    }
    return justGetLoader(urls, parent);
  }
                                              
  
  
  /* ************************************************************************* */
  /* **************************** PACKAGE METHODS *************************** */
    
  
  /**
   * This method cleans the URLs passed into LoaderUtil using
   * {@link URLUtil#getURLForPath(URL[])}, which removes system properties
   * from the entries.  A null array is returned as an empty array.
   */
  static URL[] cleanURLs(URL[] urls) {
    if (urls == null) {
      urls = new URL[0];
    } else {
      try {
        // always clean up the URLs to remove system properties
        urls = URLUtil.getURLForPath(urls);        
      } catch (MalformedURLException e) {
        // A malformed URL becomes an unchecked exception, so getLoader declares no checked
        // exceptions.
        throw new RuntimeException(e); // allow other users to see MFE
      }
    }    
    return urls;
  }  

  
  /* ************************************************************************* */
  /* **************************** PRIVATE METHODS *************************** */  
  
  /**
   * Just create the loader via the shortest path possible.  
   * <p> 
   * With no URLs and no real parent the shared NOP loader is returned.
   * If JRL is available and not disabled, use JRL.
   * <p>
   * Otherwise we'll just use a java.net.URLClassLoader.
   */
  private static ClassLoader justGetLoader(URL[] urls, ClassLoader parent) {
    // An empty request shares one NOP_LOADER instance instead of building a new loader.
    if ((urls == null || urls.length == 0) && (parent == null || parent == NOP_PARENT))
        return NOP_LOADER;
    
    if ( !DISABLE_JRL && JRL_AVAILABLE) {
      ClassLoader jrl = LoaderUtilImpl.newJRLClassLoader(urls, parent);
      if (jrl != null)
        return jrl;
    }
    // the above might return null
    
    return new java.net.URLClassLoader(URLUtil.stripCleanedURLs(urls), parent);
  }

  public static ClassLoader getAndCacheLoader(URL[] urls, ClassLoader parent) {
    if (!isTLCacheActive()) 
      throw new IllegalStateException("Must activate the TLCache first");              
    // The key holds only hash codes, so two different URL lists with colliding hashes would share
    // a cached loader.
    String mapKey = getTLCacheKey(urls, parent);
    // first and most likely look in loader map for a cached instance
    ClassLoader ldr = tlMap.get().get(mapKey);
    if (ldr == null) { // cache miss
      ldr = justGetLoader(urls, parent);
      // The map is per thread and never evicted; clearTLCache drops it all at once.
      tlMap.get().put(mapKey, ldr);
    }
    return ldr;
  }

  /**
   * This method creates the key for the threadlocal cache of loaders from
   * the hash codes of the URLs (archive URLs taken in their jar: form) and
   * of the parent loader.
   */
  private static String getTLCacheKey(URL[] urls, ClassLoader parent) {
    StringBuilder mapKey = new StringBuilder();
    if (urls != null) {
      for (int i = 0; i < urls.length; i++) {
        String k = urls[i].toString();
        int x = k.indexOf(':');
        if (x != -1) {
          // sniff protocol
          String proto = k.substring(0, x);
          // if not jar: or zip: protocol
          if (!ADFJarUtil.isJarProtocol(urls[i]) && !proto.equals("zip")) {
            // wrap archive URLs in jar: form
            if (URLUtil.getArchiveExtension(k) != null)
              k = "jar:" + k + "!/";
          }
        }
        mapKey.append("@" + k.hashCode());
      }
    }
    // String.valueOf handles a null parent; getLoader always passes the NOP parent here.
    mapKey.append("@" + String.valueOf(parent).hashCode());
    return mapKey.toString();
  }


  /**
  * If not already active, activate the threadlocal loader cache, and
  * return TRUE, else return false.
  */
  public static boolean activateTLCache() {
    // Activation is idempotent; a second call keeps the existing map and its cached loaders.
    if (isTLCacheActive()) return false;
    // Small initial capacity, as each thread caches only a few single-URL loaders.
    tlMap.set(new HashMap<Object, ClassLoader>(4));
    return true;
  }

  public static void clearTLCache() {
    tlMap.remove();
  }

  public static boolean isTLCacheActive() {
    return tlMap.get() != null;
  }

  // A cache that keeps resource class loader handles - one per thread to support multithreading
 @CodeSharingSafe("MutableStaticField")
  private static ThreadLocal<HashMap<Object, ClassLoader>> tlMap = new ThreadLocal<HashMap<Object, ClassLoader>>();
  
  /* Dump loader structure as a string into buf */
  public static void dumpClassLoaderHierarchy(ClassLoader loader,
                                        StringBuilder buf, String prefix, String incr) {    
    // Only get the sysCL if loader is not null
    ClassLoader sysCL = (loader != null ? ClassLoader.getSystemClassLoader() : null);  
    while (loader != null) {
      // The system loader is tagged so its place in the chain is visible in the dump.
      String suffix = (sysCL == loader ? " (sysCL)" : "");
      buf.append(prefix + loader + suffix + "\n"); 
      // The prefix grows by incr each level, indenting each parent one step further.
      prefix = incr + prefix;
      loader = loader.getParent();
    }
  }

  
  /**
   * Returns a singleton parent loader that makes no parent-lookups.
   * It finds no resources or classes, and is immutable.
   */
  public static ClassLoader  getNOPParent() {
    return NOP_PARENT;
  }
    
  
  
  /**
   * This class is immutable and serves as a construct to replace
   * loaders that are effectively equal to a null loader 
   * which is a java impl specific name for the Boot Classloader.
   */
  private static class NOPParent extends ClassLoader {    
    NOPParent() {
      super(null);
    }
    protected java.net.URL findResource(String name) { 
      return null; 
    } 
    protected java.util.Enumeration<java.net.URL> findResources(String name) throws java.io.IOException {
      return NOP_ENUM; 
    } 
    protected Class<?> findClass(String name) throws ClassNotFoundException {
      throw new ClassNotFoundException(name);
    } 
    /**
     * getResource and getResources are overridden too, so no lookup ever reaches the boot loader
     * through this parent.
     */
    public java.net.URL getResource(String name) {
      return null; 
    }      
    public InputStream getResourceAsStream(String name) {
      return null; 
    } 
    
    public java.util.Enumeration<java.net.URL> getResources(String name) throws java.io.IOException {
      return NOP_ENUM;           
    }
  }
  
  
  private static class NOPEnumeration implements java.util.Enumeration<java.net.URL> {
    public boolean hasMoreElements() {
      return false;                   
    }

    public URL nextElement() {
      return null;
    }
    
  }
  
  /**
   * NOP_ENUM must be set before NOP_PARENT and NOP_LOADER, since static fields initialize in
   * order.
   */
  private static final NOPEnumeration NOP_ENUM = new NOPEnumeration();
  private static final NOPParent NOP_PARENT = new NOPParent();  
  private static final java.net.URLClassLoader NOP_LOADER = new java.net.URLClassLoader(new URL[0], NOP_PARENT);



  private static final boolean DISABLE_JRL = getDisableJRLBoolean();
  /**
   * Runs after DISABLE_JRL, but is evaluated whether or not JRL is disabled.
   */
  private static final boolean JRL_AVAILABLE = initJRLAvailable();

  private static boolean initJRLAvailable () {
    try {
      // try to create a jrl classloader.
      // NOTE: this will throw NoClassDefFound error
      // if the JRL classes are not available.
      ClassLoader cl = LoaderUtilImpl.newJRLClassLoader(new URL[0], LoaderUtil.getNOPParent());
      if (cl == null && logger.isLoggable(Level.CONFIG))
        logger.log(Level.CONFIG, "ClassLoader returned null, continuing with JRL impl", logger
            .isLoggable(Level.FINE) ? new Throwable("DIAGNOSTIC, NOT AN ERROR") : null);
      // A null loader still counts as available; only a thrown error marks JRL as missing.
      return true;
    } catch (NoClassDefFoundError ncdf) {
      if (logger.isLoggable(Level.FINE))
        logger.fine("DIAGNOSTIC AID, NOT AN ERROR: " + ncdf);
    } catch (Throwable t) {
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, "", t);
    }
    return false;
  }

  private static final boolean getDisableJRLBoolean() {
    final String JRL_DISABLE_PROPERTY = "oracle.adf.share.common.rc.util.disableJRL";
    boolean jrlEnabled = false; 
    boolean jrlDisabled = true;
    
    try {
      String disableJRL = System.getProperty(JRL_DISABLE_PROPERTY);
      
      // An explicit property wins; any value other than "true", ignoring case, enables JRL.
      if (disableJRL != null)
        return "true".equalsIgnoreCase(disableJRL);
    } catch (Exception e ) { /* fall-through */ }
    
    // With no property, JRL is disabled unless the platform uses the URL file system.
    return !new PlatformUtil().useURLFileSystem();
  }
}

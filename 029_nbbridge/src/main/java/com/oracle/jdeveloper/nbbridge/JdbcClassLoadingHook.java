/*
 * Swaps in a JDBC jar chosen at startup. The oracle.jdbc.library system property names that jar.
 * addHooks reads the property once and registers the hook only when its value is non-empty, so
 * addClassPathEntry always has a usable path in m_lib. Whenever a bundle's classpath lists
 * ojdbc6.jar or ojdbc6dms.jar, the named jar is added ahead of the other entries. The remaining
 * callbacks return null or do nothing, which leaves default class loading unchanged.
 */
package com.oracle.jdeveloper.nbbridge;

import java.io.File;
import java.io.IOException;
import java.security.ProtectionDomain;
import java.util.ArrayList;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleEntry;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleFile;
import org.eclipse.osgi.baseadaptor.hooks.ClassLoadingHook;
import org.eclipse.osgi.baseadaptor.loader.BaseClassLoader;
import org.eclipse.osgi.baseadaptor.loader.ClasspathEntry;
import org.eclipse.osgi.baseadaptor.loader.ClasspathManager;
import org.eclipse.osgi.framework.adaptor.BundleProtectionDomain;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegate;
import org.osgi.framework.FrameworkEvent;

public class JdbcClassLoadingHook implements ClassLoadingHook, HookConfigurator{
  private static final String IDE_JDBC_PROP = "oracle.jdbc.library";
  private String m_lib;
  
  public void addHooks(HookRegistry hookRegistry) {
    m_lib = System.getProperty(IDE_JDBC_PROP);
    if (m_lib != null &&  m_lib.length() > 0) {  
      hookRegistry.addClassLoadingHook(this);
    }
  }

  @Override
  public byte[] processClass(String name, byte[] classbytes, ClasspathEntry classpathEntry,
                             BundleEntry entry, ClasspathManager manager) {
    return null;
  }

  /*
   * When the classpath entry is "ojdbc6.jar" or "ojdbc6dms.jar", insert the
   * JDBC library named by the system property at the front of the classpath
   * entries. Otherwise nothing is inserted.
   */
  @Override
  public boolean addClassPathEntry(ArrayList cpEntries, String cp,
                                   ClasspathManager hostmanager, BaseData sourcedata,
                                   ProtectionDomain sourcedomain) {
    boolean retval = false;
    // This is a suffix test on the whole entry, so "lib/ojdbc6.jar" matches and "ojdbc6.jar.bak"
    // does not.
    if (cp.endsWith("ojdbc6.jar") || cp.endsWith("ojdbc6dms.jar")) {
      try {
        File jarFile = new File(m_lib);
        // Opens the file at the property's path through the bundle's own adaptor and wraps it with
        // the source bundle's protection domain.
        BundleFile bundleFile = sourcedata.getAdaptor().createBundleFile(jarFile, sourcedata);
        ClasspathEntry entry = new ClasspathEntry(bundleFile, sourcedomain);
        // Index 0 puts the configured jar first, so its classes are found before those of any
        // entry added later.
        cpEntries.add(0, entry);
        retval = true;
      }
      catch (IOException e) {
        // A failure to open the jar is reported as an ERROR framework event against the bundle.
        // The method then returns false.
        sourcedata.getAdaptor().getEventPublisher().publishFrameworkEvent(FrameworkEvent.ERROR, sourcedata.getBundle(), e);
      }

    }
    return retval;
  }

  @Override
  public BaseClassLoader createClassLoader(ClassLoader parent, ClassLoaderDelegate delegate, BundleProtectionDomain domain, BaseData data, String[] bundleclasspath) {
    return null;
  }

  @Override
  public String findLibrary(BaseData data, String libName) {
    return null;
  }

  @Override
  public ClassLoader getBundleClassLoaderParent() {
    return null;
  }

  @Override
  public void initializedClassLoader(BaseClassLoader baseClassLoader, BaseData data) {
  }
}

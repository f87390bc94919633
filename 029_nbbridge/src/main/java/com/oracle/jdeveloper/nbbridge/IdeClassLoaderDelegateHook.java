/*
 * Hooks into Equinox bundle class loading so that two kinds of lookup, which would otherwise fail
 * or stay unresolved, get an answer. When a bundle's own loader cannot find the class named by the
 * JAXBContext system property, postFindClass asks PackageAdmin which bundle exports that class's
 * package and loads the class from there. preFindResource resolves NativeLibLoader.class resources
 * through FileLocator. The hooks that always return null leave the framework's default search
 * untouched. addHooks registers the one instance for every bundle, so the per-thread counter is
 * what keeps the JAXB lookup from re-entering itself.
 */
package com.oracle.jdeveloper.nbbridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.JAXBContext;

import oracle.ide.net.FileLocator;

import org.eclipse.osgi.baseadaptor.HookConfigurator;
import org.eclipse.osgi.baseadaptor.HookRegistry;
import org.eclipse.osgi.framework.adaptor.BundleClassLoader;
import org.eclipse.osgi.framework.adaptor.BundleData;
import org.eclipse.osgi.framework.adaptor.ClassLoaderDelegateHook;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.ExportedPackage;
import org.osgi.service.packageadmin.PackageAdmin;

public class IdeClassLoaderDelegateHook implements ClassLoaderDelegateHook, HookConfigurator
{
  public Class<?> preFindClass(String name, BundleClassLoader classLoader,
                               BundleData data) throws ClassNotFoundException
  {
      return null;
  }
  /**
   * Per-thread depth of the JAXB lookup. Each call to postFindClass for the factory name
   * increments it and then decrements it again, so it is back to 0 once the call returns.
   */
  private final ThreadLocal<AtomicInteger> threadStackOverFlowProtectionCounter =
    new ThreadLocal<AtomicInteger>(){
      @Override
      protected AtomicInteger initialValue(){
        return new AtomicInteger(0);
      }
    };
  
  /**
   * Read once when the class loads. If the property is unset this is null, name.equals(null) is
   * false, and postFindClass never acts.
   */
  private static String jaxbContextFactory = System.getProperty(JAXBContext.class.getName());
  
  /**
   * Strips the last dot-separated segment, e.g. "a.b.Factory" gives "a.b". A name with no dot
   * gives null.
   */
  private static String getPackageFromFQN(String FQN){
    int indexOfLastPackageDot = FQN.lastIndexOf(".");
    if(indexOfLastPackageDot!=-1){
      int indexOfPackageEnd = indexOfLastPackageDot;
      return FQN.substring(0, indexOfPackageEnd);
    }
    return null;
  }
  
  public Class<?> postFindClass(String name, BundleClassLoader classLoader,
                                BundleData data) throws ClassNotFoundException
  {
      // Only the single configured factory class gets special handling. Any other name falls
      // through to null, so the default lookup result stands.
      if(name.equals(jaxbContextFactory)){
        // Only the outermost call on a thread does the lookup. The bundle.loadClass below can
        // re-enter this hook for the same name, and that nested call sees a non-zero counter and
        // returns null.
        if(threadStackOverFlowProtectionCounter.get().getAndIncrement()==0){
          try{
            /* The configured JAXB context factory class was not found by this bundle's
             * class loader. Locate the bundle exporting the factory's package and
             * load the class from there. The counter guards against re-entering
             * this lookup recursively.
            */
            Bundle br = classLoader.getBundle();
            // Started before its context is used, since a bundle that has never been started has
            // no BundleContext.
            br.start();
            BundleContext bundleContext =
              br.getBundleContext();
            ServiceReference ref =
              bundleContext.getServiceReference(PackageAdmin.class);
            PackageAdmin admin =
              ((PackageAdmin)(classLoader.getBundle().getBundleContext().getService(ref)));
            try{
              String packageOfJAXBFactoryValue = getPackageFromFQN(name);
              ExportedPackage exportedPackage = admin.getExportedPackage(packageOfJAXBFactoryValue);
              if(exportedPackage!=null){
                Bundle bundle = exportedPackage.getExportingBundle();
                // A ClassNotFoundException from the exporting bundle propagates to the caller.
                // Both finally blocks still release the service and restore the counter.
                return bundle.loadClass(name);
              }
            }finally{
              // Released on every path, including the return above, so each get is paired with an
              // unget.
              bundleContext.ungetService(ref);
            }
          }catch(BundleException be){
            // The bundle could not be started; leave the class unresolved.
          } finally{
            threadStackOverFlowProtectionCounter.get().getAndDecrement();
          }
        }else{
          // Undoes the increment made by getAndIncrement in the test above, which runs even when
          // the result is non-zero.
          threadStackOverFlowProtectionCounter.get().getAndDecrement();
        }
      }
    return null;
  }

  public URL preFindResource(String name, BundleClassLoader classLoader,
                             BundleData data) throws FileNotFoundException
  {
    // Applies to any resource name with this suffix. The local URL is passed through
    // FileLocator.resolve before it is returned. On an IOException or a missing resource the
    // method returns null, and the normal resource search continues.
    if(name!=null && name.endsWith("NativeLibLoader.class"))
    {
      try
      {
        URL untranslatedURL = classLoader.findLocalResource(name);
        return untranslatedURL!=null?FileLocator.resolve(untranslatedURL):untranslatedURL;
      }
      catch(IOException e)
      {}
    }
    return null;
  }

  public URL postFindResource(String name, BundleClassLoader classLoader,
                              BundleData data) throws FileNotFoundException
  {
    return null;
  }

  public Enumeration<URL> preFindResources(String name, BundleClassLoader classLoader,
                                           BundleData data) throws FileNotFoundException
  {
    return null;
  }

  public Enumeration<URL> postFindResources(String name, BundleClassLoader classLoader,
                                            BundleData data) throws FileNotFoundException
  {
    return null;
  }

  public String preFindLibrary(String name, BundleClassLoader classLoader,
                               BundleData data) throws FileNotFoundException
  {
    return null;
  }

  public String postFindLibrary(String name, BundleClassLoader classLoader,
                                BundleData data)
  {
    return null;
  }

  public void addHooks(HookRegistry hookRegistry)
  {
    // Called by the framework while it reads hook configurators. The single instance then serves
    // as the delegate hook for all bundle class loaders.
    hookRegistry.addClassLoaderDelegateHook(this);
  }
}

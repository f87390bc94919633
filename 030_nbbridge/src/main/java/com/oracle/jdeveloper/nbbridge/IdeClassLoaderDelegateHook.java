/*
 * Hooks into Equinox class-loader delegation so bundles can find three kinds of items that default
 * lookup handles differently. In the post-lookup step, postFindClass loads the class named by the
 * JAXBContext system property from whichever bundle exports its package, and a per-thread counter
 * stops that step from recursing. Before delegation, resources ending in NativeLibLoader.class are
 * found locally and resolved through FileLocator. Resource names listed in a system property are
 * kept from buddy loading by throwing in postFindResources.
 */
package com.oracle.jdeveloper.nbbridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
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

public class IdeClassLoaderDelegateHook implements ClassLoaderDelegateHook, HookConfigurator {
    public Class<?> preFindClass (String name, BundleClassLoader classloader, BundleData data) throws ClassNotFoundException {
        return null;
    }

    /**
     * Per-thread re-entry depth for postFindClass. Each thread starts at 0, and only a call that
     * sees 0 does the lookup, so a nested request for the same class made while loading it returns
     * null instead of recursing.
     */
    private final ThreadLocal<AtomicInteger> threadStackOverFlowProtectionCounter =
        new ThreadLocal<AtomicInteger>() {
            @Override
            protected AtomicInteger initialValue() {
                return new AtomicInteger(0);
            }
        };


    /**
     * Returns everything before the last dot, so "a.b.C" gives "a.b". A name with no dot gives
     * null.
     */
    private static String getPackageFromFQN ( String FQN) {
        int indexOfLastPackageDot = FQN.lastIndexOf(".");
        if (indexOfLastPackageDot != -1)
            return FQN.substring (0, indexOfLastPackageDot);
        return null;
    }

    /**
     * Class name read once from the system property keyed by JAXBContext's full class name. When
     * the property is unset this is null, and postFindClass never matches.
     */
    private static String jaxbContextFactory;
    
    static {
        jaxbContextFactory = System.getProperty(JAXBContext.class.getName());
    }
    
    public Class<?> postFindClass (String name, BundleClassLoader classloader, BundleData data)
            throws ClassNotFoundException {
        if (name.equals(jaxbContextFactory)) {
            // getAndIncrement always increments, so each path below decrements once to restore the
            // count: the finally block for the first entry, and the else branch for a nested one.
            if (threadStackOverFlowProtectionCounter.get().getAndIncrement() == 0) {
            try {
                Bundle ownerBundle = classloader.getBundle();
                // The bundle is started so it has a BundleContext to look up PackageAdmin with. A
                // BundleException here ends in the catch, which returns null.
                ownerBundle.start();
                BundleContext bundleContext = ownerBundle.getBundleContext();
                ServiceReference<PackageAdmin> ref =
                    bundleContext.getServiceReference(PackageAdmin.class);
                PackageAdmin admin =
                    (PackageAdmin) classloader.getBundle().getBundleContext().getService(ref);
                String packageOfJAXBFactoryValue = getPackageFromFQN(jaxbContextFactory);
                ExportedPackage exportedPackage;
                try {
                    exportedPackage = admin.getExportedPackage(packageOfJAXBFactoryValue);
                } finally {
                    // The service reference is released even if the package lookup throws.
                    bundleContext.ungetService(ref);
                }
                // No bundle exports the factory's package, so this hook supplies nothing.
                if (exportedPackage == null) {
                    return null;
                }
                Bundle bundle = exportedPackage.getExportingBundle();
                // Loading through the exporting bundle may re-enter this hook for the same name,
                // and the counter makes that nested call return null.
                return bundle.loadClass(name);
            } catch (BundleException e) {
                return null;
            } finally {
                threadStackOverFlowProtectionCounter.get().getAndDecrement();
            }
            } else {
                threadStackOverFlowProtectionCounter.get().getAndDecrement();
            }
        }
        return null;
    }

    public URL preFindResource(String name, BundleClassLoader classloader, BundleData data) throws FileNotFoundException {
        // Only names ending in NativeLibLoader.class are handled. The bundle's own copy is looked
        // up and its URL is passed through FileLocator.resolve. A missing copy or an IOException
        // yields null, so normal lookup goes on.
        if (name != null && name.endsWith("NativeLibLoader.class")) {
            try {
                URL untranslatedURL = classloader.findLocalResource(name);
                return untranslatedURL != null ? FileLocator.resolve(untranslatedURL) : untranslatedURL;
            } catch (IOException e) { }
        }
        return null;
    }

    public URL postFindResource(String name, BundleClassLoader classloader, BundleData data) throws FileNotFoundException {
        return null;
    }

    public Enumeration<URL> preFindResources(String name, BundleClassLoader classloader, BundleData data) throws FileNotFoundException {
        return null;
    }

    /**
     * Exact resource names, taken from a comma-separated system property, for which
     * postFindResources stops further search. Entries are not trimmed, so "a.xml, b.xml" stores "
     * b.xml" with a leading space.
     */
    private static List<String> RESOURCE_EXEMPT_PATHS;
    static {
        RESOURCE_EXEMPT_PATHS = new ArrayList<String>();
        String buddyDelegationResourceExempts =
            System.getProperty("oracle.ide.osgi.buddy.delegate.resource.exempt.paths");
        if (buddyDelegationResourceExempts != null) {
            String[] exemptPaths = buddyDelegationResourceExempts.split(",");
            for (String exemptPath : exemptPaths) {
                if (exemptPaths != null) {
                    RESOURCE_EXEMPT_PATHS.add(exemptPath);
                }
            }
        }
    }
    public Enumeration<URL> postFindResources (String name, BundleClassLoader classloader, BundleData data) throws FileNotFoundException {
        // need to skip certain resources to avoid problematic class loading from buddies
        // should normally return null
        for (String resourceExemptPath : RESOURCE_EXEMPT_PATHS) {
            // Matching uses exact string equality, so a name must be listed exactly as it is
            // requested.
            if (resourceExemptPath.equals(name)) {
                throw new FileNotFoundException ("not an error: this is used as flow control to " +
                                                 "skip buddy loading of resources");
            }
        }
        return null;
    }

    public String preFindLibrary(String name, BundleClassLoader classloader, BundleData data) throws FileNotFoundException {
        return null;
    }

    public String postFindLibrary(String name, BundleClassLoader classloader, BundleData data) {
        return null;
    }

    /**
     * Registers this one instance, so its per-thread counter and static settings are shared by
     * every lookup routed through it.
     */
    public void addHooks(HookRegistry hookRegistry) {
        hookRegistry.addClassLoaderDelegateHook(this);
    }
}

package oracle.adf.share.common.rc.util;

import java.lang.reflect.Method;
import java.util.Iterator;

import oracle.adf.share.codesharing.audit.annotation.CodeSharingSafe;
import oracle.adf.share.common.ClassUtils;

/**
 * A simple service-provider loading facility.
 *
 * <p> The work is delegated by reflection to java.util.ServiceLoader when
 * the running Java version provides it, otherwise to sun.misc.Service.
 */
@CodeSharingSafe("StaticInitializer")
public final class ServiceLoader<S> implements Iterable<S> {
    // Flag set to see whether to call new class
    @CodeSharingSafe("MutableStaticField")
    private static boolean useNew = false;
    // Contains either the provider Iterator from sun.misc.Service OR a java.util.ServiceLoader
    private Object theImpl = null;

    private ServiceLoader(Object theImpl) {
        this.theImpl = theImpl;
    }

    /**
     * Clear this loader's provider cache so that all providers will be
     * reloaded.
     *
     * <p> Only supported when java.util.ServiceLoader is used.  </p>
     */
    public void reload() {
        // Without java.util.ServiceLoader there is no reload method to call.
        if (!useNew)
            throw new UnsupportedOperationException("reload not supported, use JDK 1.6");
        invoke(RELOAD, theImpl, null);
    }

    /**
     * Lazily loads the available providers of this loader's service.
     */
    public Iterator<S> iterator() {
        if (!useNew)
            return (Iterator<S>) theImpl;
        return (Iterator<S>) invoke(ITERATOR, theImpl, null);
    }

    /**
     * Creates a new service loader for the given service type and class
     * loader.
     *
     * @param   <S>  The type of the service to be loaded by this loader
     *
     * @param  service  The interface or abstract class representing the service
     *
     * @param  loader   The class loader to be used to load provider-configuration files
     *                  and instantiate provider classes
     *
     * @return A new service loader
     */
    public static <S> ServiceLoader<S> load(Class<S> service,
                                            ClassLoader loader) {
        Object[] args = { service, loader };
        return new ServiceLoader<S>(invoke(LOAD1, null, args));
    }

    /**
     * Creates a new service loader for the given service type.
     *
     * @param   <S> the class of the service type
     *
     * @param  service The interface or abstract class representing the service
     *
     * @return A new service loader
     */
    public static <S> ServiceLoader<S> load(Class<S> service) {
        Object[] args = { service };
        return new ServiceLoader<S>(invoke(LOAD2, null, args));
    }

    /**
     * Creates a new service loader for the given service type that only
     * finds installed providers.
     *
     * @param   <S> the class of the service type
     *
     * @param  service The interface or abstract class representing the service
     *
     * @return A new service loader
     */
    public static <S> ServiceLoader<S> loadInstalled(Class<S> service) {
        Object[] args = { service };
        return new ServiceLoader<S>(invoke(LOAD_INSTALLED, null, args));
    }

    public String toString() {
        return (String) invoke(TO_STRING, theImpl, null);
    }

    private static final Object invoke(int index, Object target, Object[] args) {
        try {
            // A static method call passes a null target; a failure, including a missing method
            // slot, surfaces as RuntimeException.
            return METHODS[index].invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final Class[] EMPTY_TYPES = new Class[0];
    private static final String OLD_CLASS_NAME = "sun/misc/Service.class";

    private static void initImpl() throws ClassNotFoundException,
                                          NoSuchMethodException {
        String className = OLD_CLASS_NAME;
        int major = 1;
        int minor = 6;
        try {
            // With no property, "1.6" is assumed, which selects java.util.ServiceLoader.
            String ver = System.getProperty("java.version", "1.6");
            int dotIndex = ver.indexOf('.');
            if (dotIndex != -1) {
                major = Integer.parseInt(ver.substring(0, dotIndex));
                int prevDot = dotIndex;

                if ((-1) != (dotIndex = ver.indexOf('.', dotIndex + 1)))
                    minor = Integer.parseInt(ver.substring(prevDot + 1, dotIndex));
                else if (major != 1) {
                    // We found a major version and don't have a minor version, set the minor version to 0.
                    minor = 0;
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        // Any major above 1, or 1.6 and later, selects java.util.ServiceLoader.
        if (major > 1 || (major == 1 && minor > 5)) {
            className = NEW_CLASS_NAME;
            METH_NAMES = newMethodNames;
            useNew = true;
        }
        Object resource = null;
        while (true) {
            resource =
                            ClassUtils.getClassLoader(ServiceLoader.class).getResource(className);
            if (resource != null) { // Found resource
                // Strip off ".class" from the end of the resource
                String forNameStyle =
                    className.substring(0, className.length() - 6).replace('/',
                                                                           '.');
                clazz = ClassUtils.forName(forNameStyle, ServiceLoader.class);
                // Get all of the methods on the core Service impl and their 
                // corresponding strings
                Class[] paramsLoad = { Class.class, ClassLoader.class };
                Class[] paramsOne = { Class.class };
                METHODS[LOAD1] = clazz.getMethod(METH_NAMES[LOAD1], paramsLoad);
                METHODS[LOAD2] = clazz.getMethod(METH_NAMES[LOAD2], paramsOne);
                METHODS[LOAD_INSTALLED] =
                        clazz.getMethod(METH_NAMES[LOAD_INSTALLED], paramsOne);
                METHODS[TO_STRING] =
                        clazz.getMethod(METH_NAMES[TO_STRING], EMPTY_TYPES);
                if (useNew) {
                    METHODS[RELOAD] =
                            clazz.getMethod(METH_NAMES[RELOAD], EMPTY_TYPES);
                    METHODS[ITERATOR] =
                            clazz.getMethod(METH_NAMES[ITERATOR], EMPTY_TYPES);
                }
                break;
            } else if (!useNew)
                throw new ClassNotFoundException(className);
            // fall back to sun.misc.Service
            className = OLD_CLASS_NAME;
            METH_NAMES = oldMethodNames;
            useNew = false;
        }
    }

    // Constants for sun.misc.Service
    private static final String[] oldMethodNames =
    { "providers", "providers", "installedProviders", "toString", null, null };
    // Constants for java.util.ServiceLoader
    private static final String NEW_CLASS_NAME = "java/util/ServiceLoader.class";
    private static final String[] newMethodNames = { "load", "load",
                                                     "loadInstalled",
                                                     "toString", "reload",
                                                     "iterator" };
    private static final int LOAD1 = 0;
    private static final int LOAD2 = 1;
    private static final int LOAD_INSTALLED = 2;
    private static final int TO_STRING = 3;
    private static final int RELOAD = 4;
    private static final int ITERATOR = 5;

    @CodeSharingSafe("MutableStaticField")
    private static String[] METH_NAMES = oldMethodNames;
    @CodeSharingSafe("MutableStaticField")
    private static Class clazz = null;
    @CodeSharingSafe("MutableStaticField")
    private static Method[] METHODS = new Method[METH_NAMES.length];

    // Initialize the fields
    static {
        try {
            initImpl();
        } catch (Exception e) {
            // A failure is only printed; later calls then hit null METHODS entries and throw from
            // invoke.
            e.printStackTrace();
        }
    }
}

package oracle.javatools.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;

import oracle.ide.util.Assert;

/**
 * Support for JNDI in the IDE using an entirely local context.  In general,
 * a localContextFactoryBuilder is just a redirect to a plausible factory
 * that is able to return factories that construct a JNDI context which
 * is local in-memory binding to a particular service or group of services.
 * 
 */
public class LocalInitialContextFactoryBuilder implements InitialContextFactoryBuilder {
    /**
     * Environment key under which a ClassLoader may be supplied for loading
     * instances of InitialContextFactory.  If the ClassLoader is left
     * unspecified, a default will be chosen.
     */
    public static String INITIAL_CONTEXT_FACTORY_LOADER = "oracle.javatools.jndi.factorybuilder.loader";
    
    /**
     * Shared by every call that names LocalInitialContextFactory, so all such callers receive the
     * same factory instance.
     */
    LocalInitialContextFactory localFactory = new LocalInitialContextFactory();

    /**
     * Creates InitialContextFactories.  If the environment names
     * LocalInitialContextFactory, the shared local factory is returned.
     * Otherwise, the factory class named in the environment is loaded and
     * instantiated reflectively.
     */
    public InitialContextFactory createInitialContextFactory(Hashtable<?,?> env) throws NamingException {
        env = modified(env);
        Object initialContextFactory = (env != null) ? env.get(Context.INITIAL_CONTEXT_FACTORY) : null;
        // A null or absent factory name compares unequal here, so it reaches the null check below
        // rather than returning the local factory.
        if(LocalInitialContextFactory.class.getName().equals(initialContextFactory)) {
            return localFactory;
        } else {
            // A non-String value under INITIAL_CONTEXT_FACTORY fails this cast with
            // ClassCastException outside the try block, so it is not wrapped.
            String className = (env != null) ? (String)env.get(Context.INITIAL_CONTEXT_FACTORY) : null;
            if (className == null) {
                NoInitialContextException ne = new NoInitialContextException(
                    "Need to specify class name in environment or system property, or as an applet parameter, or in an application resource file:  " + Context.INITIAL_CONTEXT_FACTORY);
                throw ne;
            }

            // Every failure inside this block, including ClassCastException from the loader or
            // factory casts and any Error, is wrapped in a NoInitialContextException whose root
            // cause is the original throwable.
            try {
                // See if there is a supplied class loader to use to load the
                // initial context factory.
                ClassLoader cl = (ClassLoader)env.get(INITIAL_CONTEXT_FACTORY_LOADER);
                
                // If there is no supplied class loader, load it using default
                // settings.
                if (cl == null) {
                    return createInitialFactoryWithDefaults(className, env);
                } else {
                    return createInitialFactoryWithLoader(className, cl);
                }
            } catch (Throwable e) {
                // Control never returns normally from this call.
                throwNoInitialContextException(className, e);
            }
        }
        
        // Not reached: throwNoInitialContextException always throws.
        return null;
    }
    
    // Create an InitialContextFactory with some workable defaults if no class loader was supplied.
    private InitialContextFactory createInitialFactoryWithDefaults(String className, Hashtable<?,?> env) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        ClassLoader tCL = Thread.currentThread().getContextClassLoader();
        
        // Use the context class loader first only if the environment asks for it; otherwise use our own loader.
        ClassLoader cl = env.get("bug13425354.threadfirst") != null ? tCL : getClass().getClassLoader();
        try {
            return createInitialFactoryWithLoader(className, cl);
        }
        catch (ClassNotFoundException cnf) {
            // If we had a failure, try the context class loader.
            ClassLoader myCL = Thread.currentThread().getContextClassLoader();
            // Only a context loader distinct from the one already tried gets a second attempt; if
            // they are the same object, the original ClassNotFoundException propagates. If the
            // context loader is null here, equals returns false and the retry fails with
            // NullPointerException, which the caller wraps.
            if (! cl.equals(myCL)) {
                InitialContextFactory instance = createInitialFactoryWithLoader(className, myCL);
                
                // If we got here, we found it with the context loader but not with the other one. In
                // this case, print a stack trace to alert developers to fix this.
                Assert.printStackTrace("JDeveloper modules should be a registered buddy of oracle.javatools-jndi-local rather than using the context class loader");
                
                return instance;
            }
            else {
                // If we are already using this class loader, retrying with it would not help,
                // so just re-throw the exception.
                throw cnf;
            }
        }
    }
    
    // Load the InitialContextFactory class using the supplied class loader.
    private InitialContextFactory createInitialFactoryWithLoader(String className, ClassLoader cl) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // A fresh factory instance is created on every call; the class needs an accessible
        // no-argument constructor.
        return (InitialContextFactory)cl.loadClass(className).newInstance();
    }

    /**
     * A piece of work that makes a context (or anything else) and may fail with E.
     */
    public interface Block<T, E extends Exception> {
        T call() throws E;
    }

    /** The entries this thread's calls of callWithModifiedEnvironment add to the environment. */
    private static final ThreadLocal<Hashtable<String, Object>> MODIFIED = ThreadLocal.withInitial(Hashtable::new);

    /**
     * Runs block with key set to value in the environment of each initial context factory made
     * on this thread meanwhile (a null value takes the key out); the earlier value comes back after.
     */
    public static <T, E extends Exception> T callWithModifiedEnvironment(String key, Object value, Block<T, E> block) throws E {
        Hashtable<String, Object> modified = MODIFIED.get();
        Object earlier = modified.get(key);
        if (value == null) modified.remove(key); else modified.put(key, value);
        try {
            return block.call();
        } finally {
            if (earlier == null) modified.remove(key); else modified.put(key, earlier);
        }
    }

    // The environment with this thread's modifications over it.
    private static Hashtable<?,?> modified(Hashtable<?,?> env) {
        Hashtable<String, Object> modified = MODIFIED.get();
        if (modified.isEmpty()) {
            return env;
        }
        Hashtable<Object, Object> result = env != null ? new Hashtable<Object, Object>(env) : new Hashtable<Object, Object>();
        result.putAll(modified);
        return result;
    }

    /*
     * Throws an appropriate exception if we cannot properly initialize the factory.
     */
    private final void throwNoInitialContextException(String className, Throwable e) throws NoInitialContextException
    {
        NoInitialContextException ne = new NoInitialContextException("Cannot instantiate class: " + className);
        if (e != null) {
            ne.setRootCause(e);
        }
        throw ne;
    }
}

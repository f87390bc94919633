/*
 * Serves JNDI contexts backed by one map per factory instance, so every context that instance
 * creates sees the same bindings. Each context keeps only its own copy of the environment. Names
 * are used as flat string keys: the Name overloads pass name.toString() to the String forms, and
 * subcontext operations are refused. Listing works from a snapshot of the map taken when list or
 * listBindings is called.
 */
package oracle.javatools.jndi;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Makes contexts over one local, in-memory set of bindings: what a service binds under a name in
 * one context, every other context of this factory looks up under the same name. The names are
 * flat (no subcontexts).
 */
public class LocalInitialContextFactory implements InitialContextFactory {
    /**
     * Shared by all LocalContext instances of this factory; a ConcurrentHashMap rejects null keys
     * and values, so binding null throws NullPointerException and a null from get always means
     * "not bound".
     */
    private final Map<String, Object> bindings = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        return new LocalContext(environment);
    }

    /**
     * Non-static so every context reaches the enclosing factory's bindings.
     */
    private class LocalContext implements Context {
        private final Hashtable<Object, Object> env = new Hashtable<Object, Object>();

        /**
         * Copies the caller's table, so later changes to it or to this context's environment do
         * not affect each other.
         */
        LocalContext(Hashtable<?, ?> environment) {
            if (environment != null) {
                env.putAll(environment);
            }
        }

        public Object lookup(String name) throws NamingException {
            // The empty name is the context itself; a new context over a copy of this environment
            // is returned.
            if (name.isEmpty()) {
                return new LocalContext(env);
            }
            Object value = bindings.get(name);
            if (value == null) {
                throw new NameNotFoundException(name);
            }
            return value;
        }

        public void bind(String name, Object obj) throws NamingException {
            // putIfAbsent checks and binds in one atomic step, so two concurrent binds of one name
            // cannot both succeed.
            if (bindings.putIfAbsent(name, obj) != null) {
                throw new NameAlreadyBoundException(name);
            }
        }

        public void rebind(String name, Object obj) {
            bindings.put(name, obj);
        }

        public void unbind(String name) {
            bindings.remove(name);
        }

        /**
         * rename("a","b") looks up a (NameNotFoundException if absent) and binds b
         * (NameAlreadyBoundException if taken) before removing a, so on either failure a stays
         * bound; renaming a name to itself always fails at the bind.
         */
        public void rename(String oldName, String newName) throws NamingException {
            bind(newName, lookup(oldName));
            unbind(oldName);
        }

        public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
            // The class name is taken from the bound value, which cannot be null here.
            return entries(name, e -> new NameClassPair(e.getKey(), e.getValue().getClass().getName()));
        }

        public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
            return entries(name, e -> new Binding(e.getKey(), e.getValue()));
        }

        private <T> NamingEnumeration<T> entries(String name, Function<Map.Entry<String, Object>, T> item)
                throws NamingException {
            if (!name.isEmpty()) {
                throw new OperationNotSupportedException("No subcontexts: " + name);
            }
            // Iterates a HashMap copy, so binds during enumeration are not seen and cause no
            // concurrent-modification error; order is unspecified.
            final Iterator<Map.Entry<String, Object>> it = new HashMap<String, Object>(bindings).entrySet().iterator();
            return new NamingEnumeration<T>() {
                public boolean hasMore() {
                    return it.hasNext();
                }

                public T next() {
                    return item.apply(it.next());
                }

                public boolean hasMoreElements() {
                    return it.hasNext();
                }

                // When exhausted this throws NoSuchElementException, as Enumeration requires.
                public T nextElement() {
                    if (!it.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    return next();
                }

                public void close() {
                }
            };
        }

        public void destroySubcontext(String name) throws NamingException {
            throw new OperationNotSupportedException("No subcontexts: " + name);
        }

        public Context createSubcontext(String name) throws NamingException {
            throw new OperationNotSupportedException("No subcontexts: " + name);
        }

        public Object lookupLink(String name) throws NamingException {
            return lookup(name);
        }

        /**
         * Parses names with composite-name syntax, whose toString gives back the slash-separated
         * text used as the key.
         */
        public NameParser getNameParser(String name) {
            return CompositeName::new;
        }

        /**
         * composeName("x","env") gives "env/x"; with an empty prefix the name is returned
         * unchanged.
         */
        public String composeName(String name, String prefix) {
            return prefix.isEmpty() ? name : prefix + "/" + name;
        }

        /**
         * Returns the previous value; Hashtable throws NullPointerException for a null name or
         * value.
         */
        public Object addToEnvironment(String propName, Object propVal) {
            return env.put(propName, propVal);
        }

        public Object removeFromEnvironment(String propName) {
            return env.remove(propName);
        }

        /**
         * Returns a copy, so callers cannot change this context's environment through it.
         */
        public Hashtable<?, ?> getEnvironment() {
            return new Hashtable<Object, Object>(env);
        }

        public void close() {
        }

        /**
         * Every context is the root of the one flat namespace.
         */
        public String getNameInNamespace() {
            return "";
        }

        public Object lookup(Name name) throws NamingException {
            return lookup(name.toString());
        }

        public void bind(Name name, Object obj) throws NamingException {
            bind(name.toString(), obj);
        }

        public void rebind(Name name, Object obj) {
            rebind(name.toString(), obj);
        }

        public void unbind(Name name) {
            unbind(name.toString());
        }

        public void rename(Name oldName, Name newName) throws NamingException {
            rename(oldName.toString(), newName.toString());
        }

        public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
            return list(name.toString());
        }

        public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
            return listBindings(name.toString());
        }

        public void destroySubcontext(Name name) throws NamingException {
            destroySubcontext(name.toString());
        }

        public Context createSubcontext(Name name) throws NamingException {
            return createSubcontext(name.toString());
        }

        public Object lookupLink(Name name) throws NamingException {
            return lookupLink(name.toString());
        }

        public NameParser getNameParser(Name name) {
            return getNameParser(name.toString());
        }

        /**
         * Clones the prefix first so the caller's Name is not changed by addAll.
         */
        public Name composeName(Name name, Name prefix) throws NamingException {
            return ((Name) prefix.clone()).addAll(name);
        }
    }
}

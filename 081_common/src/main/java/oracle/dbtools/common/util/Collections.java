/*
 * Static helpers over Java collections. clone copies a collection by calling its public clone
 * method through reflection. first returns the first element of an Iterable. removeAll removes
 * from a set, in place, every item an iterator yields, and returns that same set.
 */
package oracle.dbtools.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class Collections {

    /**
     * Make a clone of a collection.
     * @param <E> the element type
     * @param <C> the Collection type
     * @param collection to clone
     * @return clone
     */
    @SuppressWarnings("unchecked")
    public static <E, C extends Collection<E>> C clone(final C collection)
    {
        try
        {
            // getMethod finds only public methods, including inherited ones; a class with no
            // public clone fails with NoSuchMethodException, which is rethrown as
            // IllegalStateException.
            final Method m = collection.getClass().getMethod("clone");
            if(!Modifier.isPublic(m.getModifiers()))
            {
                throw new IllegalStateException(collection.getClass() + " is not cloneable");
            }

            // The cast is unchecked; the result is whatever clone returns, for example a shallow
            // copy for an ArrayList.
            return (C)m.invoke(collection);
        }
        catch(final SecurityException e)
        {
            throw new RuntimeException(e);
        }
        catch(final NoSuchMethodException e)
        {
            throw new IllegalStateException(collection.getClass() + " is not cloneable", e);
        }
        catch(final IllegalArgumentException e)
        {
            throw new RuntimeException(e);
        }
        catch(final IllegalAccessException e)
        {
            throw new RuntimeException(e);
        }
        catch(final InvocationTargetException e)
        {
            // InvocationTargetException wraps any exception thrown by the clone method itself.
            throw new RuntimeException(e);
        }
    }

    public static <T> T first(final Iterable<T> values)
    {
        final Iterator<T> iter = values.iterator();
        // An empty Iterable yields null, so null is also returned when the first element is itself
        // null.
        return iter.hasNext() ? iter.next() : null;
    }

    public static <T> Set<T> removeAll(final Set<T> items, final Iterator<T> toRemove)
    {
        while(toRemove.hasNext())
        {
            // Items absent from the set are ignored; the iterator is read to its end.
            items.remove(toRemove.next());
        }
        return items;
    }
}

package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Utility for working with {@link Iterable}s.
 * <p> 
 * An {@link Iterable} returned by {@link #transform(Iterable, Transform)} can be
 * {@link Closeable#close() closed} to close the underlying {@link Iterable}.
 */
public class Iterables
{
    /**
     * Adds all of the items contained within the {@link Iterable} to a {@link Collection}.
     * <p>
     * Any <code>null</code> items will be kept and added to the {@link Collection}.
     * @param collection to populate.
     * @param items to add to the collection.
     */
    public static <T> void add(final Collection<T> collection, final Iterable<? extends T> items)
    {
        add(collection, items, false);
    }

    /**
     * Adds all of the items contained within the {@link Iterable} to a {@link Collection}.
     * <p>
     * @param collection to populate.
     * @param items to add to the collection.
     * @param skipNullItems if <code>true</code> then any <code>null</code> (not just empty) entries will be ignored
     */
    public static <T> void add(final Collection<T> collection, final Iterable<? extends T> items,final boolean skipNullItems)
    {
        // A null Iterable is passed on as a null iterator.
        Iterators.add(collection, null == items ? null : items.iterator(),skipNullItems);
    }

    public static <T extends Object & Comparable<? super T>> int compare(final Iterable<? extends T> i1, final Iterable<? extends T> i2)
    {
        return Iterators.compare(i1.iterator(), i2.iterator());
    }

    public static <T> boolean contains(final Iterable<? extends T> items, final Selector<? extends T> condition)
    {
        // A matching null element counts as not contained, because selectFirst returns null for
        // it.
        return null != selectFirst(items, condition);
    }

    public static <T> Iterable<T> empty()
    {
        // A shared immutable list; adding to it through a cast fails.
        return java.util.Collections.<T>emptyList();
    }

    public static <T> boolean equals(final Iterable<? extends T> i1, final Iterable<? extends T> i2)
    {
        return Iterators.equals(i1.iterator(), i2.iterator());
    }

    public static final <T> T first(final Iterable<? extends T> items)
    {
        if(null == items)
        {
            return null;
        }
        return Iterators.nextOrNull(items.iterator());
    }
    
    /**
     * Creates a quick {@link Iterable} over an array of any type or explicitly.
     */
    public static final <T> Iterable<T> iterable(final T... items)
    {
        // Use an Array for compatibility with varargs
        return new ArrayIterable<T>(items);
    }

    public static String join(final Iterable<?> items, final String seperator)
    {
        return Iterators.join(items.iterator(), seperator);
    }

    /**
     * The items' texts, in order.
     */
    public static Iterable<String> asStrings(final Iterable<? extends CharSequence> items)
    {
        final java.util.List<String> strings = new java.util.ArrayList<String>();
        for (final CharSequence item : items) {
            strings.add(item == null ? null : item.toString());
        }
        return strings;
    }

    public static String asString(Iterable<?> items)
    {
        final StringBuilder b = new StringBuilder("[");
        b.append(join(items, ", "));
        b.append("]");
        return b.toString();
    }

    /**
     * Returns the existing items combined with the items specified.
     * <p>
     * Duplicates will be ignored. Insertion order is retained; new items will be added
     * to the end.
     */
    public static <T> Iterable<T> merge(final Iterable<? extends T> existingItems, final Iterable<? extends T> items)
    {
        // Items that will be added
        final Collection<T> newItems = new ArrayList<T>();
        // Existing items come first and equal items collapse. For example, existing [a, b] merged
        // with [b, c, c] gives [a, b, c]. The result is a LinkedHashSet, not a live view.
        add(newItems, items);

        // Merged items
        final Collection<T> mergedItems = new LinkedHashSet<T>();
        add(mergedItems, existingItems);

        // Remove new items that match existing
        for(final T existing : existingItems)
        {
            for(Iterator<T> n = newItems.iterator(); n.hasNext(); )
            {
                final T newItem = n.next();
                final boolean matched = existing == newItem || (null != existing && existing.equals(newItem));
                if(matched)
                {
                    n.remove();
                }
            }
        }

        // Add new items
        mergedItems.addAll(newItems);

        return mergedItems;
    }

    /**
     * @return a copy of the items in the reverse of their iteration order
     */
    public static <T> Iterable<T> reverse(final Iterable<? extends T> items)
    {
        final java.util.List<T> reversed = new ArrayList<T>();
        add(reversed, items);
        java.util.Collections.reverse(reversed);
        return reversed;
    }

    public static final <T> Iterable<T> select(final Iterable<? extends T> items, final Selector<? extends T> condition)
    {
        // Lazy: the condition is applied anew each time iterator() is called.
        return new Iterable<T>() {
            @Override
            public Iterator<T> iterator()
            {
                return Iterators.<T>select(items.iterator(), condition);
            }

            @Override
            public String toString()
            {
                final StringBuilder b = new StringBuilder();
                b.append("[");
                b.append(items);
                b.append(",");
                b.append(condition);
                b.append("]");
                return b.toString();
            }
        };
    }

    public static final <T> T selectFirst(final Iterable<? extends T> items, final Selector<? extends T> condition)
    {
        // Returns null when nothing matches and also when the first match is null.
        return Iterators.<T>nextOrNull(Iterators.select(items.iterator(), condition));
    }

    public static final <T> Iterable<T> subsequent(final Iterable<T> items)
    {
        // An iterator is opened only to test emptiness at call time. An Iterable that is empty
        // then yields empty(); otherwise the view re-skips the first item on every iteration.
        Iterator<T> iter = items.iterator();
        if(iter.hasNext())
        {
            iter.next();
            return new SubsequentIterable<T>(items);
        }
        return empty();
    }

    /**
     * Transform an {@link Iterable} into another type.
     */
    public static final <X, Y> Iterable<Y> transform(final Iterable<X> items, final Transform<X, Y> transform)
    {
        // Lazy: items are transformed as they are iterated, and the result can be closed to close
        // items.
        return new IterableTransform<X, Y>(items, transform);
    }

    private Iterables()
    {}

    private static final class ArrayIterable<T> implements Iterable<T>
    {
        private final T[] items;
        /**
         * Keeps the caller's array itself, without copying it.
         */
        private ArrayIterable(final T[] items)
        {
            this.items = items;
        }
        
        @Override
        public Iterator<T> iterator()
        {
            return Iterators.<T>iterator(this.items);
        }

        @Override
        public String toString()
        {
            return java.util.Arrays.toString(items);
        }
    }

    private static final class IterableTransform<X, Y> implements Iterable<Y>, Closeable
    {
        private final Iterable<X> items;
        private final Transform<X, Y> transform;

        private IterableTransform(final Iterable<X> items, final Transform<X, Y> transform)
        {
            this.items = items;
            this.transform = transform;
        }

        @Override
        public void close() throws IOException
        {
            // Closes the source Iterable, not iterators already obtained from it.
            Closeables.close(this.items);
        }

        @Override
        public Iterator<Y> iterator()
        {
            return Iterators.<X, Y>transform(this.items.iterator(), this.transform);
        }

        @Override
        public String toString()
        {
            final StringBuilder b = new StringBuilder();
            b.append("[");
            b.append(this.items);
            b.append(",");
            b.append(this.transform);
            b.append("]");
            return b.toString();
        }
    }

    private static final class SubsequentIterable<T> implements Iterable<T>
    {
        private final Iterable<T> items;

        private SubsequentIterable(final Iterable<T> items)
        {
            this.items = items;
        }

        @Override
        public Iterator<T> iterator()
        {
            // The returned iterator is the source's own, advanced past its first item.
            Iterator<T> iter = this.items.iterator();
            if(iter.hasNext())
            {
                iter.next();
                return iter;
            }
            return Iterators.empty();
        }

        @Override
        public String toString()
        {
            return asString(this);
        }
    }
    /**
     * The number of items.
     */
    public static int size(final Iterable<?> items)
    {
        int size = 0;
        for (final Iterator<?> iter = items.iterator(); iter.hasNext(); iter.next())
        {
            size++;
        }
        return size;
    }

}

/*
 * Static helpers that build, wrap, compare and drain java.util.Iterator objects. Most factories
 * return a private adapter class that passes hasNext and next to a source iterator and adds one
 * behaviour: filtering, transforming, truncating, chaining, closing extra resources, or replaying
 * items already read. Four of the adapters also implement Closeable and hand their sources or
 * resources to Closeables.close when closed. The shared EMPTY and EMPTY_REWINDABLE constants are
 * built during class initialisation from the varargs iterator factory called with no arguments.
 */
package oracle.dbtools.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public final class Iterators
{
   private Iterators ()
   {
   }
   
   /**
    * Adds every item, nulls included.
    */
   public static <T> void add (Collection<T> c, Iterator<T> items)
   {
      add (c, items, false);
   }
   
   /**
    * Drains items into c in iteration order. A null collection or iterator does nothing, and with
    * ignoreNulls set, null items are skipped rather than added.
    */
   public static <T> void add (Collection<T> c, Iterator<? extends T> items, boolean ignoreNulls)
   {
      if ((c == null) || (items == null)) return;
      while (items.hasNext ())
      {
         T item = items.next ();
         if (ignore (item, ignoreNulls)) continue;
         c.add (item);
      }
   }
   
   public static <T> Iterator<T> alsoClose (Iterator<T> items, Object... backingResources)
   {
      return new AlsoCloseIterator<> (items, backingResources);
   }
   
   /**
    * Lexicographic comparison: the first unequal pair decides, and otherwise the shorter sequence
    * is smaller. For [1, 2] against [1, 2, 3] the loop ends with c 0 while i2 still holds 3, so
    * the result is -1; [1, 3] against [1, 2, 3] stops at 3 versus 2 and returns 1. Both iterators
    * are left partly consumed.
    */
   public static <T extends Object & Comparable<? super T>> int compare (Iterator<? extends T> i1, Iterator<? extends T> i2)
   {
      int c = 0;
      while (i1.hasNext ())
      {
         T v1 = i1.next ();
         if (!i2.hasNext ())
         {
            // i1 still had an item when i2 ran out, so i1 is the longer sequence and sorts after.
            c = 1;
            break;
         }
         
         T v2 = i2.next ();
         c = v1.compareTo (v2);
         if (c != 0) break;
      }
      // Reached with c 0 only when i1 ran out and every pair was equal; a leftover item in i2
      // makes i1 the smaller.
      if ((c == 0) && i2.hasNext ()) c = -1;
      return c;
   }
   
   /**
    * Returns the shared EMPTY instance for every element type; it has no items, so no element of a
    * wrong type is ever returned through the cast.
    */
   @SuppressWarnings ("unchecked")
   public static final <T> Iterator<T> empty ()
   {
      return EMPTY;
   }
   
   /**
    * Adapts an Iterator to the older Enumeration interface. Reads go straight to items, so the two
    * advance together.
    */
   public static final <T> Enumeration<T> enumeration (final Iterator<T> items)
   {
      return new Enumeration<T> ()
      {
      
         @Override
         public boolean hasMoreElements ()
         {
            return items.hasNext ();
         }
      
         @Override
         public T nextElement ()
         {
            return items.next ();
         }
         
         @Override
         public String toString ()
         {
            return items.toString ();
         }
      
      };
   }
   
   /**
    * Element-wise equality that accepts nulls: two nulls match, and a null against a non-null does
    * not. Sequences of different length are unequal; for example, [a] against [a, b] passes the
    * loop and then fails on the final check of i2.
    */
   public static <T> boolean equals (Iterator<? extends T> i1, Iterator<? extends T> i2)
   {
      while (i1.hasNext ())
      {
         T v1 = i1.next ();
         if (!i2.hasNext ()) return false;
         
         T v2 = i2.next ();
         boolean equal = (v1 == v2) || ((v1 != null) && v1.equals(v2));
         if (!equal) return false;
      }
      if (i2.hasNext ()) return false;
      return true;
   }
   
   /**
    * Adapts an Enumeration to Iterator. remove is unsupported because Enumeration has no way to
    * delete.
    */
   public static final <T> Iterator<T> iterator (final Enumeration<T> items)
   {
      return new Iterator<T> ()
      {
      
         @Override
         public boolean hasNext ()
         {
            return items.hasMoreElements ();
         }
      
         @Override
         public T next ()
         {
            return items.nextElement ();
         }
      
         @Override
         public void remove ()
         {
            throw new UnsupportedOperationException ();
         }
         
         @Override
         public String toString ()
         {
            return items.toString ();
         }
      
      };
   }
   
   /**
    * Wraps the Iterable's own iterator, widening its element type from ? extends T to T. A null
    * Iterable gives null. remove is passed through, and toString shows the Iterable rather than
    * the iterator.
    */
   public static <T> Iterator<T> iterator (final Iterable<? extends T> src)
   {
      if (src == null) return null;
      
      final Iterator<? extends T> iter = src.iterator ();
      
      return new Iterator<T> ()
      {
      
         @Override
         public boolean hasNext ()
         {
            return iter.hasNext ();
         }
      
         @Override
         public T next ()
         {
            return iter.next ();
         }
      
         @Override
         public void remove ()
         {
            iter.remove ();
         }
         
         @Override
         public String toString ()
         {
            return src.toString ();
         }
      
      };
   }
   
   /**
    * Iterates the given array in place. Called with no arguments, it yields nothing, which is how
    * EMPTY is built.
    */
   public static final <T> Iterator<T> iterator (T ... items)
   {
      return new ArrayIterator<> (items);
   }
   
   /**
    * The separator goes only between items, never after the last: a, b, c joined with ", " gives
    * "a, b, c". Null items append as the text null, and an empty iterator gives an empty string.
    */
   public static String join (Iterator<?> iter, String separator)
   {
      StringBuilder b = new StringBuilder ();
      while (iter.hasNext ())
      {
         Object i = iter.next ();
         b.append (i);
         if (iter.hasNext ()) b.append (separator);
      }
      return b.toString ();
   }
   
   /**
    * Returns the greatest item by compareTo. Only a strictly greater item replaces the candidate,
    * so the earliest of several equal maxima wins. The first next() runs without a hasNext check,
    * so an empty iterator fails there.
    */
   public static <T extends Object & Comparable<? super T>> T max (Iterator<? extends T> i)
   {
      T candidate = i.next ();
      while (i.hasNext ())
      {
         T next = i.next ();
         if (next.compareTo (candidate) > 0) candidate = next;
      }
      return candidate;
   }
   
   /**
    * Like nextOrNull, but a null result throws; a null item in the sequence is therefore reported
    * the same way as exhaustion.
    */
   public static final <T> T next (Iterator<? extends T> items)
   {
      T next = nextOrNull (items);
      if (next == null) throw new IllegalStateException ("no more items");
      return next;
   }
   
   public static final <T> T nextOrNull (Iterator<? extends T> items)
   {
      return items.hasNext () ? items.next () : null;
   }
   
   /**
    * A null source gives null, and a source with nothing left gets the shared EMPTY_REWINDABLE
    * instead of a new recorder.
    */
   public static final <T> RewindableIterator<T> rewindable (Iterator<T> items)
   {
      if (items == null) return null;
      if (!items.hasNext ()) return EMPTY_REWINDABLE;
      return new Rewindable<> (items);
   }
   
   public static final <T> Iterator<T> select (Iterator<? extends T> items, Selector<? extends T> condition)
   {
      return new SelectorIterator<> (items, condition);
   }
   
   /**
    * Flattens an iterator of iterators into one stream, in order; SequencedIterator decides how
    * empty and null children are handled.
    */
   public static final <T> Iterator<T> sequence (Iterator<Iterator<T>> items)
   {
      return new SequencedIterator<> (items);
   }
   
   /**
    * Yields at most count items from the source and never advances the source past them.
    */
   public static <T> Iterator<T> subset (Iterator<? extends T> items, int count)
   {
      return new SubSetIterator<> (items, count);
   }
   
   /**
    * Applies the transform to each item as it is iterated; a null transform returns the items unchanged.
    */
   public static final <X, Y> Iterator<Y> transform (Iterator<X> items, Transform<X, Y> transform)
   {
      if (transform == null) return (Iterator<Y>) items;
      return new TransformIterator<> (items, transform);
   }
   
   /**
    * True only for a null item when nulls are to be skipped.
    */
   private static <T> boolean ignore (T item, boolean ignoreNulls)
   {
      return ignoreNulls && (item == null);
   }
   
   /**
    * Shared transform to text that keeps null as null instead of producing the string "null".
    */
   public static final AsString AS_STRING = new AsString ();
   
   
   /**
    * Passes iteration through to items; close releases only backingResources and leaves items
    * itself to the caller.
    */
   private static final class AlsoCloseIterator<T> implements Iterator<T>, Closeable
   {
      private final Object[] backingResources;
      private final Iterator<T> items;
      
      public AlsoCloseIterator (Iterator<T> items, Object[] backingResources)
      {
         super ();
         this.items = items;
         this.backingResources = backingResources;
      }
   
      @Override
      public void close () throws IOException
      {
         Closeables.close (backingResources);
      }
      
      @Override
      public boolean hasNext ()
      {
         return items.hasNext ();
      }
   
      @Override
      public T next ()
      {
         return items.next ();
      }
   
      @Override
      public void remove ()
      {
         items.remove ();
      }
      
      @Override
      public String toString ()
      {
         return items.toString ();
      }
      
   }
   
   
   /**
    * Walks the given array by index without copying it, so changes made to the array show up in
    * later calls to next.
    */
   private static final class ArrayIterator<T> implements Iterator<T>
   {
      private final T[] items;
      
      private ArrayIterator (T ... items)
      {
         super ();
         this.items = items;
      }
   
      @Override
      public boolean hasNext ()
      {
         // next() does not check hasNext(), so reading past the end throws
         // ArrayIndexOutOfBoundsException. A null array (e.g. a request's getCookies() when there
         // are none) has no items.
         return items != null && pos < items.length;
      }
   
      @Override
      public T next ()
      {
         T item = items[pos];
         pos++;
         return item;
      }
   
      @Override
      public void remove ()
      {
         throw new UnsupportedOperationException ();
      }
      
      @Override
      public String toString ()
      {
         return Arrays.toString (items);
      }
      
      /**
       * Index of the next item to return, from 0 up to items.length.
       */
      private int pos = 0;
      
   }
   
   
   /**
    * Records each item as it passes through next, so that rewind can replay those items ahead of
    * whatever target still holds. rewind works only once.
    */
   private static class Rewindable<T> implements RewindableIterator<T>, Closeable
   {
      private Rewindable (Iterator<T> target)
      {
         super ();
         this.target = target;
      }
      
      @Override
      public boolean hasNext ()
      {
         return target.hasNext ();
      }
   
      @Override
      public T next ()
      {
         // Items are recorded only when they are consumed here; anything read from target directly
         // is not replayed.
         T value = target.next ();
         values.add (value);
         return value;
      }
   
      @Override
      public void remove ()
      {
         target.remove ();
      }
   
      @Override
      public void close () throws IOException
      {
         Closeables.close (target);
      }
     
      /**
       * Builds a two-element array of iterators, the recorded values and then target, and chains
       * them with sequence. For example, after next returned a and b from a, b, c, the rewound
       * iterator gives a, b, c. A second call throws IllegalStateException.
       */
      @Override
      public Iterator<T> rewind ()
      {
         if (rewound) throw new IllegalStateException ("Already rewound");
         Iterator<T> items = Iterators.sequence (Iterators.iterator (values.iterator(), target));
         rewound = true;
         return items;
      }
      
      private final List<T> values = new ArrayList<T> ();
      private final Iterator<T> target;
      private boolean rewound = false;
      
   }
   
   
   private static final class AsString implements Transform<Object, String>
   {
      @Override
      public String apply (Object x)
      {
         if (x == null) return null;
         return x.toString ();
      }
   }
   
   
   /**
    * Filters items by condition; the raw Selector cast lets an item of type ? extends T reach
    * apply.
    */
   private static class SelectorIterator<T> extends AbstractIterator<T> implements Iterator<T>
   {
      public SelectorIterator (Iterator<? extends T> items, Selector<? extends T> condition)
      {
         super ();
         this.items = items;
         this.condition = condition;
      }
      
      @Override
      public String toString ()
      {
         StringBuilder builder = new StringBuilder ();
         builder.append ("SelectorIterator [");
         if (items != null)
         {
            builder.append ("items=");
            builder.append (items);
            builder.append (", ");
         }
         if (condition != null)
         {
            builder.append ("condition=");

            builder.append (condition);
         }
         builder.append ("]");
         return builder.toString ();
      }
   
      
      @Override
      protected T advance ()
      {
         // Pulls items until one is accepted; if the source runs out first, null is returned in
         // place of an item.
         T item = null;
         boolean selected = false;
         while (!selected && items.hasNext ())
         {
            item = items.next ();
            selected = ((Selector) condition).apply (item);
         }
         return selected ? item : null;
      }
      
      private final Selector<? extends T> condition;
      private final Iterator<? extends T> items;
      
   }
   
   
   /**
    * Chains child iterators taken one at a time from items; current is the child being read, or
    * null between children.
    */
   private static class SequencedIterator<T> extends AbstractIterator<T> implements Closeable
   {
      public SequencedIterator (Iterator<Iterator<T>> items)
      {
         super ();
         this.items = items;
      }
      
      @Override
      public void close () throws IOException
      {
         // Closes the child in progress and every child not yet reached.
         Closeables.close (current);
         while (items.hasNext ()) Closeables.close (items.next ());
      }
   
      @Override
      protected final T advance ()
      {
         T item = null;
         // Loops until a non-null item turns up, so null items inside a child are passed over, as
         // well as exhausted children.
         while ((item == null))
         {
            while (current == null && items.hasNext ())
            {
               Iterator<T> next = items.next ();
               // Null or already-empty children are closed at once and skipped, so current only
               // ever holds a child that had an item when it was chosen.
               if ((next == null) || (!next.hasNext ()))
               {
                  Closeables.close (next);
                  continue;
               }
               current = next;
            }
            // No child is left with items, and the null returned marks the end.
            if (current == null) break;
            if (current.hasNext ())
            {
               item = current.next ();
               continue;
            }
            // The current child is exhausted; clearing it makes the inner loop fetch the next
            // child.
            current = null;
         }
         return item;
      }
      
      private Iterator<T> current = null;
      private final Iterator<Iterator<T>> items;
      
   }
   
   
   /**
    * Caps the source at count items. A call to next past the cap returns null instead of reading
    * on, and a count of 0 or less yields nothing.
    */
   private static class SubSetIterator<T> implements Iterator<T>
   {
      
      private int pos = 0;
      private final int count;
      private final Iterator<? extends T> iter;
      
      public SubSetIterator (Iterator<? extends T> iter, int count)
      {
         super ();
         this.iter = iter;
         this.count = count;
      }
      
      @Override
      public boolean hasNext ()
      {
         return iter.hasNext ()&& (pos < count);
      }
      
      @Override
      public T next ()
      {
         T next = null;
         if (pos < count)
         {
            next = iter.next ();
            pos++;
         }
         
         return next;
      }
      
      @Override
      public void remove ()
      {
         throw new UnsupportedOperationException ();
      }
      
   }
   
   
   /**
    * Applies transform to each item only as next is called; close hands items to Closeables.
    */
   private static class TransformIterator<X, Y> implements Iterator<Y>, Closeable
   {
      private final Iterator<X> items;
      private final Transform<X, Y> transform;
      
      TransformIterator (Iterator<X> items, Transform<X, Y> transform)
      {
         super ();
         this.items = items;
         this.transform = transform;
      }
      
      @Override
      public void close () throws IOException
      {
         Closeables.close (items);
      }
      
      @Override
      public boolean hasNext ()
      {
         return items.hasNext();
      }
   
      @Override
      public Y next ()
      {
         return transform.apply (items.next());
      }
   
      @Override
      public void remove()
      {
         throw new UnsupportedOperationException ();
      }
      
      @Override
      public String toString ()
      {
         return items.toString ();
      }
      
   }
   
   
   /**
    * The varargs iterator() called with no arguments iterates an empty array; this one instance is
    * shared for every type.
    */
   private static final Iterator EMPTY = iterator ();
   /**
    * Shared empty rewindable. rewind is overridden to return EMPTY on every call, so Rewindable's
    * once-only rule does not apply to it.
    */
   private static final RewindableIterator EMPTY_REWINDABLE = new Rewindable (EMPTY)
   {
      
      @Override
      public Iterator rewind ()
      {
         return EMPTY;
      }
      
   };
   
}

/*
 * Implementations of MultiAssociativeArray. Builder is the only mutable store. The put, remove and
 * replace methods of Base never change the receiver; they return a Merged, Removed or Replaced
 * view that reads both operands on every call, so views can be stacked and later changes to a
 * Builder show through them. FromArray adapts a single-valued AssociativeArray, and
 * stringSerializer writes and reads pairs as a URL query string.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MultiAssociativeArrays
{
   private MultiAssociativeArrays ()
   {
   }
   
   /**
    * An array that already holds several values per key is returned as it is; any other is
    * wrapped, not copied.
    */
   @SuppressWarnings ("unchecked")
   public static <K, V> MultiAssociativeArray<K, V> array (final AssociativeArray<K, V> values)
   {
      if (values instanceof MultiAssociativeArray) return (MultiAssociativeArray<K, V>) values;
      return new FromArray<K, V> (values);
   }
   
   public static <K, V> Builder<K, V> builder ()
   {
      return new Builder<K, V> ();
   }
   
   /**
    * Wraps a single pair, so the one-pair operations can reuse the ones that take an array.
    */
   private static <K, V> MultiAssociativeArray<K, V> array (K key, V value)
   {
      return MultiAssociativeArrays.<K, V>builder ().pair (key, value).build ();
   }
   
   
   public static abstract class Base<K, V> extends AssociativeArrays.Base<K, V> implements MultiAssociativeArray<K, V>
   {
      
      @Override
      public MultiAssociativeArray<K, V> put (AssociativeArray<K, V> values)
      {
         // values becomes the child and this the parent, so lookups list this array's values
         // before the new ones: a=[1] put a=2 gives values(a) [1, 2] and get(a) 1.
         return new Merged<K, V> (array (values), this);
      }
      
      @Override
      public MultiAssociativeArray<K, V> put (K key, V value)
      {
         return put (array (key, value));
      }
      
      @Override
      public MultiAssociativeArray<K, V> remove (K key, V value)
      {
         return remove (array (key, value));
      }
      
      @Override
      public MultiAssociativeArray<K, V> remove (MultiAssociativeArray<K, V> toRemove)
      {
         return new Removed<K, V> (this, toRemove);
      }
      
      @Override
      public MultiAssociativeArray<K, V> replace (K key, V value)
      {
         return replace (array (key, value));
      }
      
      @Override
      public MultiAssociativeArray<K, V> replace (MultiAssociativeArray<K, V> toReplace)
      {
         return new Replaced<K, V> (this, toReplace);
      }
      
   }
   
   
   /**
    * Mutable store: values keeps each distinct pair once, in insertion order, and byKey indexes
    * the same pairs by key.
    */
   public static class Builder<K, V> extends Base<K, V>
   {
      private Builder ()
      {
         super ();
      }
      
      /**
       * Returns this builder itself, so pairs added later also appear in the built array and in
       * any view over it.
       */
      public MultiAssociativeArray<K, V> build ()
      {
         return this;
      }
      
      @Override
      public V get (Object key)
      {
         return Iterables.first (values (key));
      }
      
      @Override
      public Iterator<K> iterator ()
      {
         return byKey.keySet ().iterator ();
      }
      
      public Builder<K, V> add (K key, V value)
      {
         return pair (key, value);
      }

      public Builder<K, V> pair (K key, V value)
      {
         // A pair the set already holds, by Pair's equals, is ignored, so byKey never lists the
         // same value twice for a key.
         if (values.add (Pair.pair (key, value)))
         {
            List<V> values = byKey.get (key);
            if (values == null)
            {
               values = new ArrayList<V> ();
               byKey.put (key, values);
            }
            values.add (value);
         }
         return this;
      }
      
      @Override
      public Iterable<Pair<K, V>> values ()
      {
         return values;
      }
      
      /**
       * Null for a key that was never added, not an empty list.
       */
      @Override
      public List<V> values (Object key)
      {
         return byKey.get (key);
      }
      
      private final Map<K, List<V>> byKey = new LinkedHashMap<K, List<V>> ();
      private final Set<Pair<K, V>> values = new LinkedHashSet<Pair<K, V>> ();
      
   }
   
   
   /**
    * Each key has at most the one value of the wrapped array, and reads pass through to it.
    */
   private static class FromArray<K, V> extends Base<K, V>
   {
      private FromArray (final AssociativeArray<K, V> values)
      {
         super ();
         this.values = values;
      }
      
      @Override
      public V get (Object key)
      {
         return values.get (key);
      }
      
      @Override
      public Iterator<K> iterator ()
      {
         return values.iterator ();
      }
      
      @Override
      public Iterable<Pair<K, V>> values ()
      {
         // A fresh list is built on every call from the wrapped array's current keys.
         List<Pair<K, V>> values = new ArrayList<Pair<K, V>> ();
         for (K key : this.values)
         {
            V value = this.values.get (key);
            values.add (Pair.pair (key, value));
         }
         return values;
      }
      
      @Override
      public List<V> values (Object key)
      {
         // An unknown key gives null, as in the builder, so a merged view takes no null from it.
         V value = get (key);
         return value == null ? null : Arrays.asList (value);
      }
      
      private final AssociativeArray<K, V> values;
      
   }
   
   
   /**
    * Union of two arrays: keys, pairs and per-key values are gathered from parent and then child
    * into LinkedHashSets, so duplicates appear once and parent entries come first.
    */
   private static class Merged<K, V> extends Base<K, V>
   {
      private Merged (MultiAssociativeArray<K, V> child, MultiAssociativeArray<K, V> parent)
      {
         super ();
         this.child = child;
         this.parent = parent;
      }
      
      @Override
      public V get (Object key)
      {
         return Iterables.first (values (key));
      }
      
      @Override
      public Iterator<K> iterator ()
      {
         Set<K> keys = new LinkedHashSet<K> ();
         Iterables.add (keys, parent);
         Iterables.add (keys, child);
         return keys.iterator ();
      }
      
      @Override
      public Iterable<Pair<K, V>> values ()
      {
         Set<Pair<K, V>> values = new LinkedHashSet<Pair<K, V>> ();
         Iterables.add (values, parent.values ());
         Iterables.add (values, child.values ());
         return values;
      }
      
      @Override
      public List<V> values (Object key)
      {
         Set<V> values = new LinkedHashSet<V> ();
         Iterables.add (values, parent.values (key));
         Iterables.add (values, child.values (key));
         return new ArrayList<V> (values);
      }
      
      private final MultiAssociativeArray<K, V> child;
      private final MultiAssociativeArray<K, V> parent;
      
   }
   
   
   /**
    * View of existing without the pairs of removed; each call recomputes the result from both.
    */
   private static class Removed<K, V> extends Base<K, V>
   {
      private Removed (final MultiAssociativeArray<K, V> existing, final MultiAssociativeArray<K, V> removed)
      {
         super ();
         this.existing = existing;
         this.removed = removed;
      }
      
      @Override
      public V get (Object key)
      {
         // Any key that removed has a value for reads as null; any other key reads existing's
         // value.
         V value = removed.get (key);
         if (value == null) return existing.get (key);
         return null;
      }
      
      @Override
      public Iterator<K> iterator ()
      {
         // Keys are taken from the remaining pairs, one per pair, in their order.
         Iterator<Pair<K, V>> values = values ().iterator ();
         return Iterators.transform (values, new Transform<Pair<K, V>, K> ()
         {
            
            @Override
            public K apply (Pair<K, V> x)
            {
               return x.first ();
            }
            
         });
      }
      
      @Override
      public Iterable<Pair<K, V>> values ()
      {
         Iterable<Pair<K, V>> values = removed.values ();
         if (NullOrEmpty.nullOrEmpty (values)) return existing.values ();
         // The local list shadows the field removed. ArrayList.remove drops only the first equal
         // pair, so each removal pair cancels one occurrence.
         List<Pair<K, V>> removed = new ArrayList<Pair<K, V>> ();
         Iterables.add (removed, existing.values ());
         for (Pair<K, V> pair : values)
         {
            removed.remove (pair);
         }
         return removed;
      }
      
      @Override
      public List<V> values (Object key)
      {
         Iterable<V> values = removed.values (key);
         if (NullOrEmpty.nullOrEmpty (values)) return existing.values (key);
         List<V> removed = new ArrayList<V> ();
         Iterables.add (removed, existing.values (key));
         for (V value : values)
         {
            removed.remove (value);
         }
         return removed;
      }
      
      private final MultiAssociativeArray<K, V> existing;
      private final MultiAssociativeArray<K, V> removed;
      
   }
   
   
   /**
    * View in which each key held by replaced takes its whole value list from replaced, while other
    * keys keep existing's list.
    */
   private static class Replaced<K, V> extends Base<K, V>
   {
      private Replaced (final MultiAssociativeArray<K, V> existing, final MultiAssociativeArray<K, V> replaced)
      {
         super ();
         this.existing = existing;
         this.replaced = replaced;
      }
      
      @Override
      public V get (Object key)
      {
         return Iterables.first (values (key));
      }
      
      @Override
      public Iterator<K> iterator ()
      {
         Set<K> keys = new LinkedHashSet<K> ();
         Iterables.add (keys, existing);
         Iterables.add (keys, replaced);
         return keys.iterator ();
      }
      
      @Override
      public Iterable<Pair<K, V>> values ()
      {
         Iterable<Pair<K, V>> values = replaced.values ();
         // With nothing to replace, existing's pairs are returned unchanged. Otherwise, pairs are
         // rebuilt per key from this view's keys, existing's keys first. For example, existing
         // a=[1, 2], b=[3] with replaced a=[9] gives (a, 9), (b, 3).
         if (NullOrEmpty.nullOrEmpty (values)) return existing.values ();
         // The local list shadows the field, which is read below as this.replaced.
         List<Pair<K, V>> replaced = new ArrayList<Pair<K, V>> ();
         for (K key : this)
         {
            List<V> replacedValues = this.replaced.values (key);
            if (replacedValues == null) replacedValues = existing.values (key);
            for (V value : replacedValues)
            {
               replaced.add (Pair.pair (key, value));
            }
         }
         return replaced;
      }
      
      @Override
      public List<V> values (Object key)
      {
         List<V> values = replaced.values (key);
         // A non-null list from replaced wins whole, even an empty one.
         if (values != null) return values;
         return existing.values (key);
      }
      
      private final MultiAssociativeArray<K, V> existing;
      private final MultiAssociativeArray<K, V> replaced;
      
   }
   
   /**
    * Writes an array to a stream and reads it back.
    */
   public interface Serializer<K, V>
   {
      MultiAssociativeArray<K, V> read (InputStream in) throws IOException;

      void write (MultiAssociativeArray<K, V> values, OutputStream out) throws IOException;
   }

   /**
    * @return a serializer of text pairs in the form of a URL query: {@code name=value&name=value},
    *         each part URL encoded, in UTF-8
    */
   public static Serializer<String, String> stringSerializer ()
   {
      // Reads the entire input stream and leaves both streams open.
      return new Serializer<String, String> ()
      {
         @Override
         public MultiAssociativeArray<String, String> read (InputStream in) throws IOException
         {
            final Builder<String, String> values = builder ();
            // Decodes the whole input as UTF-8 and splits it on &. A part is kept only when it has
            // '=' after at least one character, and the value runs from the first '=' on. For
            // example, a=1&b=x%3Dy&=z&c gives a→1 and b→x=y, while =z and c are dropped. Empty
            // input gives an empty array.
            for (String pair : new String (in.readAllBytes (), StandardCharsets.UTF_8).split ("&"))
            {
               final int eq = pair.indexOf ('=');
               if (eq > 0)
                  values.add (URLDecoder.decode (pair.substring (0, eq), StandardCharsets.UTF_8),
                              URLDecoder.decode (pair.substring (eq + 1), StandardCharsets.UTF_8));
            }
            return values.build ();
         }

         @Override
         public void write (MultiAssociativeArray<String, String> values, OutputStream out) throws IOException
         {
            final StringBuilder text = new StringBuilder ();
            for (Pair<String, String> pair : values.values ())
            {
               // & goes before every pair but the first. Names and values are URL encoded so that
               // &, = and spaces inside them survive the round trip through read.
               text.append (text.length () == 0 ? "" : "&").append (URLEncoder.encode (pair.first (), StandardCharsets.UTF_8))
                   .append ('=').append (URLEncoder.encode (pair.second (), StandardCharsets.UTF_8));
            }
            out.write (text.toString ().getBytes (StandardCharsets.UTF_8));
         }
      };
   }

}

/*
 * Static helpers for java.util.Map: subset tests, joining to text, selection by key, conversion
 * from Properties, from a plugin Configuration and from servlet init parameters, merging, and a
 * small builder. The maps built here are LinkedHashMaps, so iteration follows insertion order,
 * apart from the Properties result of asProperties and a SORTED builder, which builds a TreeMap.
 */
package oracle.dbtools.common.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.ServletContext;

public final class Maps
{
   private Maps ()
   {
   }

   /**
    * True when each key of subset maps, in items, to a non-null value equal to subset's value; an
    * empty subset always passes. A key whose value in items is null fails, even if subset also
    * holds null there.
    */
   public static final <K, V> boolean contains (Map<K, V> items, Map<K, V> subset)
   {
      for (K k : subset.keySet ())
      {
         V expected = items.get (k);
         V actual = subset.get (k);
         if ((expected == null) || !expected.equals (actual)) return false;
      }
      return true;
   }

   /**
    * Writes each key, the delimiter and the value, with the separator between entries: {a=1, b=2}
    * with "=" and "&" gives "a=1&b=2".
    */
   public static String join (Map<?, ?> items, String delimiter, String separator)
   {
      StringBuilder b = new StringBuilder ();
      for (Iterator<?> iter = items.keySet ().iterator (); iter.hasNext ();)
      {
         Object k = iter.next ();
         Object v = items.get (k);
         b.append (k);
         b.append (delimiter);
         b.append (v);
         if (iter.hasNext ()) b.append (separator);
      }
      return b.toString ();
   }

   /**
    * Keeps the entries whose key passes condition and yields their values, in the map's entry
    * order.
    */
   public static final <K, V> Iterable<V> select (Map<K, V> items, final Selector<K> condition)
   {
      return Iterables.transform (Iterables.select (items.entrySet (), new Selector<Map.Entry<K, V>> ()
      {

         @Override
         public Boolean apply (Map.Entry<K, V> x)
         {
            return condition.apply (x.getKey ());
         }

      }), new Transform<Map.Entry<K, V>, V> ()
      {

         @Override
         public V apply (Map.Entry<K, V> x)
         {
            return x.getValue ();
         }

      });
   }

   /**
    * Value of the first entry whose key passes, or null when none passes or when that entry's
    * value is null.
    */
   public static final <K, V> V selectFirst (Map<K, V> items, final Selector<K> condition)
   {
      return Iterators.nextOrNull (Maps.select (items, condition).iterator ());
   }

   /**
    * Arguments alternate key and value, and the i++ inside the body steps over the value. For
    * example, ("a", "1", "b", "2") gives {a=1, b=2}. The count must be even, or the last key reads
    * past the end of the array.
    */
   public static Map<String, String> toMap (String ... propertyPairs)
   {
      Map<String, String> properties = new LinkedHashMap<String, String> ();
      for (int i = 0; i < propertyPairs.length; i++)
      {
         String key = propertyPairs[i++];
         String value = propertyPairs[i];
         properties.put (key, value);
      }
      return properties;
   }

   /**
    * The string-valued entries of the properties, defaults included.
    */
   public static Map<String, String> asMap (Properties properties)
   {
      Map<String, String> map = new LinkedHashMap<String, String> ();
      for (String name : properties.stringPropertyNames ())
      {
         map.put (name, properties.getProperty (name));
      }
      return map;
   }

   /**
    * The settings of the configuration, by name, as they are stored.
    */
   public static Map<String, String> asMap (oracle.dbtools.plugin.api.conf.Configuration conf)
   {
      Map<String, String> map = new LinkedHashMap<String, String> ();
      for (String name : conf.propertyNames ())
      {
         map.put (name, conf.get (name));
      }
      return map;
   }

   /**
    * The entries of the map with a value, as properties.
    */
   public static Properties asProperties (Map<String, String> map)
   {
      Properties properties = new Properties ();
      for (Map.Entry<String, String> entry : map.entrySet ())
      {
         if (entry.getValue () != null)
         {
            properties.setProperty (entry.getKey (), entry.getValue ());
         }
      }
      return properties;
   }

   /**
    * The init parameters of the servlet context.
    */
   public static Map<String, String> asMap (ServletContext context)
   {
      Map<String, String> map = new LinkedHashMap<String, String> ();
      for (Enumeration<String> names = context.getInitParameterNames (); names.hasMoreElements ();)
      {
         String name = names.nextElement ();
         map.put (name, context.getInitParameter (name));
      }
      return map;
   }

   /**
    * The entries of both maps; where both hold a key, the value of first wins, unless it is null.
    */
   public static <K, V> Map<K, V> merge (Map<K, V> first, Map<K, V> second)
   {
      // Starts from second, so its keys come first, and then lays the entries of first over it.
      // For example, first {a=null, b=1} and second {a=2, c=3} give {a=2, c=3, b=1}.
      Map<K, V> merged = new LinkedHashMap<K, V> (second);
      for (Map.Entry<K, V> entry : first.entrySet ())
      {
         if (entry.getValue () != null || !merged.containsKey (entry.getKey ()))
         {
            merged.put (entry.getKey (), entry.getValue ());
         }
      }
      return merged;
   }

   /**
    * A new empty map, which the caller may fill.
    */
   public static <K, V> Map<K, V> empty ()
   {
      return new LinkedHashMap<K, V> ();
   }

   public static <K, V> Builder<K, V> builder ()
   {
      return new Builder<K, V> ();
   }

   /**
    * The order of a built map's keys: as added, or sorted.
    */
   public enum Kind
   {
      INSERTION_ORDER, SORTED
   }

   /**
    * Builder of a map.
    */
   public static final class Builder<K, V>
   {
      private Builder ()
      {
      }

      public Builder<K, V> add (K key, V value)
      {
         map.put (key, value);
         return this;
      }

      public Builder<K, V> add (Map<? extends K, ? extends V> entries)
      {
         map.putAll (entries);
         return this;
      }

      /**
       * Copies into a fresh map on each call, so later adds do not change maps already built.
       * SORTED needs keys that are non-null and mutually comparable, as TreeMap requires.
       */
      public Map<K, V> build ()
      {
         Map<K, V> built = Kind.SORTED == kind ? new TreeMap<K, V> () : new LinkedHashMap<K, V> ();
         built.putAll (map);
         return built;
      }

      /**
       * Typed by the caller, so that a chain begun with builder () can take the caller's types.
       */
      @SuppressWarnings ("unchecked")
      public <X extends K, Y extends V> Builder<X, Y> kind (Kind kind)
      {
         this.kind = kind;
         return (Builder<X, Y>) this;
      }

      public Builder<K, V> put (K key, V value)
      {
         return add (key, value);
      }

      private Kind kind = Kind.INSERTION_ORDER;
      /**
       * Collects entries in insertion order whatever the kind; the kind is applied only in build.
       */
      private final Map<K, V> map = new LinkedHashMap<K, V> ();
   }

}

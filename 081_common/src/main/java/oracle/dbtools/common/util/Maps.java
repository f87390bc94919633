package oracle.dbtools.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps
{
   private Maps ()
   {
   }

   /**
    * True when every key of subset maps to an equal value in items. A null value in items counts
    * as a mismatch, and an empty subset always gives true.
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
    * The separator goes between entries only: {a=1, b=2} with "=" and "&" gives "a=1&b=2".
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
    * Values whose key passes condition, in entry-set order.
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
    * Null when no key matches.
    */
   public static final <K, V> V selectFirst (Map<K, V> items, final Selector<K> condition)
   {
      return Iterators.nextOrNull (Maps.select (items, condition).iterator ());
   }

   /**
    * Expects alternating key and value, with the inner i++ stepping two per pass. "a","1","b","2"
    * gives {a=1, b=2}. A repeated key keeps its last value, in first-insertion order.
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

}

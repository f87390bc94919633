/*
 * Static tests, one overload per kind of container, that treat null and empty alike.
 */
package oracle.dbtools.common.util;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

public class NullOrEmpty
{
   private NullOrEmpty ()
   {
      super ();
   }
   
   public static boolean nullOrEmpty (CharSequence s)
   {
      return (s == null) || (s.length () == 0);
   }

   public static <T> boolean nullOrEmpty (Collection<T> items)
   {
      return (items == null) || items.isEmpty ();
   }
   
   public static <T> boolean nullOrEmpty (Iterable<T> items)
   {
      // Emptiness is judged by asking for an iterator and checking hasNext.
      return (items == null) || (!items.iterator ().hasNext ());
   }

   public static <K, V> boolean nullOrEmpty (Map<K, V> items)
   {
      return (items == null) || items.isEmpty ();
   }
   
   public static <K, V> boolean nullOrEmpty (oracle.dbtools.plugin.api.collections.MultiMap<K, V> items)
   {
      // Judged by whether entries yields anything.
      return (items == null) || !items.entries ().iterator ().hasNext ();
   }

   public static boolean nullOrEmpty (MaybeEmpty e)
   {
      return (e == null) || e.isEmpty ();
   }
   
   public static boolean nullOrEmpty (StringWriter s)
   {
      // Looks at the length of the writer's buffer.
      return (s == null) || (s.getBuffer().length() == 0);
   }
   
   public static <T> boolean nullOrEmpty (T[] items)
   {
      return (items == null) || (items.length == 0);
   }
}

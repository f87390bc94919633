/*
 * An associative array that can hold several values per key. It exposes every key-value pair and
 * the value list for one key, and each put, remove and replace returns a MultiAssociativeArray.
 */
package oracle.dbtools.common.util;

import java.util.List;

public interface MultiAssociativeArray<K,V> extends AssociativeArray<K, V>
{
   public Iterable<Pair<K, V>> values ();
   
   public List<V> values (Object key);
   
   public MultiAssociativeArray<K, V> put (K key, V value);
   
   public MultiAssociativeArray<K, V> put (AssociativeArray<K, V> values);
   
   public MultiAssociativeArray<K, V> remove (K key, V value);
   
   public MultiAssociativeArray<K, V> remove (MultiAssociativeArray<K, V> toRemove);
   
   public MultiAssociativeArray<K, V> replace (K key, V value);
   
   public MultiAssociativeArray<K, V> replace (MultiAssociativeArray<K, V> toReplace);

}

/*
 * A Properties whose key views come out in natural order. keys(), keySet() and toString() each
 * build a fresh TreeSet of the current keys, so they are sorted snapshots rather than live views.
 * Keys must be mutually comparable, as Strings are, or the TreeSet throws ClassCastException. put
 * treats a null value as removal instead of failing.
 */
package oracle.dbtools.common.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * This simple class represents properties with a sorted keys and 
 * enumerated keys.
 */
public class SortedProperties extends Properties
{
  public SortedProperties() {
  }

  /**
   * Properties holding a copy of the given ones.
   */
  public SortedProperties(final Properties properties) {
    if( properties != null ) {
      // Copies only entries whose key and value are both Strings, including those from the
      // source's defaults, since stringPropertyNames covers both.
      for( final String name : properties.stringPropertyNames() ) {
        setProperty(name, properties.getProperty(name));
      }
    }
  }

  /**
   * Properties holding the given names and values, in pairs: name, value, name, value ...
   */
  public SortedProperties(final String... namesAndValues) {
    // A trailing name with no value is ignored; e.g. three arguments copy one pair.
    for( int i = 0; i + 1 < namesAndValues.length; i += 2 ) {
      put(namesAndValues[i], namesAndValues[i + 1]);
    }
  }

  @Override
  public synchronized String toString() 
  {
    final StringBuilder b = new StringBuilder();
    b.append("{");
    // Entries appear as key=value joined by ", " in key order, e.g. {a=1, b=2}.
    b.append( Iterables.join( Iterables.transform( sortedKeys(), new Transform<Object,String>() {
      @Override
      public String apply(final Object key) {
        final StringBuilder b = new StringBuilder();
        final Object value = SortedProperties.this.get(key);
        b.append(key);
        b.append("=");
        b.append(value);
        return b.toString(); 
      }
    } ), ", " ) );
    b.append("}");
    return b.toString();
  }
  
  @Override
  public synchronized Enumeration<Object> keys() {
    return Iterators.enumeration( sortedKeys().iterator() );
  }
  
  @Override
  public Set<Object> keySet() {
    return sortedKeys();
  }
    
  @Override
  public synchronized Object put(final Object key, final Object value) {
    // Hashtable rejects null values, so a null removes the key and returns its old value instead.
    if( value == null ) {
      return remove(key);
    }
    else {
      return super.put(key, value);
    }
  }

  private Set<Object> sortedKeys()
  {
    // super.keys() is required here, because this class's keys() calls sortedKeys and would
    // recurse.
    final Enumeration<Object> keys = super.keys();
    final TreeSet<Object> sorted = new TreeSet<Object>();
    while(keys.hasMoreElements()) {
      sorted.add(keys.nextElement());
    }
    
    return sorted;
  }
}

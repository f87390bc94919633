package oracle.dss.util.persistence;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements a set on top of a <tt>HashSet</tt> whose elements
 * are wrapped in identity keys.  It is similar to <tt>HashSet</tt>
 * ,but compares 
 * elements using reference equality instead of object equality, and is
 * serializable.  Iterators returned by {@link #iterator() <tt>iterator</tt>} 
 * are <i>fail-fast</i>: if the set is structurally
 * modified at any time after the iterator is created, in any way except
 * through the iterator's own {@link Iterator#remove() <tt>remove</tt>} method,
 * the iterator will throw a <tt>ConcurrentModificationException</tt>.  Thus,
 * in the face of concurrent modification, the iterator fails quickly and
 * cleanly, rather than risking arbitrary, non-deterministic behavior at an
 * undetermined time in the future.
 */
public final class SerializableIdentityHashSet implements  Serializable
{
    /**
     * Fixed so that stored sets still deserialize after compatible changes.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Holds only IdentityHashKey wrappers, never raw elements. Every method wraps on the way in
     * and unwraps on the way out.
     */
    private final HashSet m_set;

    /**
     * Constructs a new, empty identity hash set.
     */
    public SerializableIdentityHashSet() {
        this.m_set = new HashSet();
    }
    
    /**
     * Constructs a new, empty identity hash set with the specified initial
     * capacity.
     *
     * @param      initialCapacity   the initial capacity of the set.
     */
    public SerializableIdentityHashSet(int initialCapacity) {
        this.m_set = new HashSet(initialCapacity);
    }

    /**
     * Returns the number of elements in this set.
     *
     * @return Returns the number of elements in this set (its cardinality).
     */
    public int size() {
        return this.m_set.size();
    }

    /**
     * Returns <tt>true</tt> if this set contains no elements.
     *
     * @return <tt>true</tt> if this set contains no elements.
     */
    public boolean isEmpty() {
        return this.m_set.isEmpty();
    }

    /**
     * Returns <tt>true</tt> if this set contains the specified element.
     *
     * @param obj element whose presence in this set is to be tested.
     * @return <tt>true</tt> if this set contains the specified element.
     */
    public boolean contains(Object obj) {
        // A short-lived key is enough for lookup, because key equality depends only on the wrapped
        // reference.
        IdentityHashKey resolver = new IdentityHashKey(obj);
        return this.m_set.contains(resolver);
    }

    /**
     * Returns an iterator over the elements in this set.  The elements
     * are returned in no particular order.
     *
     * @return Returns an iterator over the elements in this set.
     */
    public Iterator iterator() {
        // Wraps the backing iterator so callers get the elements rather than the keys. It is still
        // fail-fast, and remove goes through to the backing set.
        return new IdentityHashMapIterator(this.m_set.iterator());
    }

    /**
     * Returns an array containing the same elements as this set.
     *
     * <p>Obeys the general contract of the <tt>Set.toArray</tt> method.
     *
     * @return an array containing the same elements as this set.
     */
    public Object[] toArray() {
        // fill up a copy of the set contrained as an array of keys, and then convert the values
        Object[] _objArray = new Object[size()];
        return toArray(_objArray);
    }

    /**
     * Returns an array containing the same elements as this set; the
     * runtime type of the returned array is that of the specified array.
     * Obeys the general contract of the <tt>Set.toArray(Object[])</tt>
     * method.
     *
     * @param a the array into which the elements of this set are to be
     *        stored, if it is big enough; otherwise, a new array of the
     *        same runtime type is allocated for this purpose.
     * @return an array containing the elements of this set.
     */
    public Object[] toArray(Object[] a) {
        // compute the size of the target array
      int _size = size();

        // create a new array of the same type if the given array is too small
      if ( a.length < _size )
        {
        // Keeps the caller's component type. For example, passing String[0] for three elements
        // returns a new String[3].
        a = (Object[])Array.newInstance(a.getClass().getComponentType(), _size);
      }

      Iterator _it = this.m_set.iterator();
      
      // Reads exactly size() keys. The set must not change during the copy, or next() fails.
      for (int i = 0; i < _size; i++)
        {
            IdentityHashKey _key = (IdentityHashKey)_it.next();
            a[i] = _key.getObject();
        }
        if (a.length > _size)
        {
            // A caller's array that is longer than needed gets null right after the last element,
            // as the Set.toArray contract requires. Later slots are left untouched.
            a[_size] = null;
        }
        
        return a;
    }

    /**
     * Adds the specified element to this set if it is not already present.
     *
     * @param obj element to be added to this set.
     * @return <tt>true</tt> if the set did not already contain the specified
     *         element.
     */
    public boolean add(Object obj) {
        IdentityHashKey resolver = new IdentityHashKey(obj);
        // Two distinct but equal() objects are both added, because each wrapper compares by
        // reference.
        return this.m_set.add(resolver);
    }

    /**
     * Removes the specified element from this set if it is present.
     *
     * @param obj object to be removed from this set, if present.
     * @return <tt>true</tt> if the set contained the specified element.
     */
    public boolean remove(Object obj) {
        IdentityHashKey resolver = new IdentityHashKey(obj);
        return this.m_set.remove(resolver);
    }

    /**
     * Removes all the elements from this set.
     */
    public void clear() {
        this.m_set.clear();
    }

    /**
     * Compares the specified object with this set for equality.  Elements
     * are compared with reference equality.
     *
     * @param  other object to be compared for equality with this set.
     * @return <tt>true</tt> if the specified object is equal to this set.
     */
    public boolean equals(Object other) {
        if ( other instanceof SerializableIdentityHashSet)
        {
            SerializableIdentityHashSet _typedOther = (SerializableIdentityHashSet)other;
            // Two of these sets are equal only when they hold exactly the same object references.
            return this.m_set.equals(_typedOther.m_set);
        }
        else if (other instanceof Set)
        {
            Set _typedOther = (Set)other;
            if (_typedOther.size() != size())
            {
                return false;
            }
            Iterator _it = _typedOther.iterator();
            while (_it.hasNext())
            {
                if (!contains(_it.next()))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the hash code value for this set.  The hash code of a set is
     * the sum of the system hash codes of the elements in the set.
     *
     * @return Returns the hash code value for this set.
     */
    public int hashCode() {
        // Sums the keys' identity hash codes, so the result stays consistent with equals between
        // two of these sets.
        return this.m_set.hashCode();
    }

    /**
     * This wrapper class is used in the backing HashSet to
     * force an identity hash comparison to occur by ensuring
     * that the hashcode returned for each key is the identity
     * hash code and that keys are equal only when they wrap
     * the same object.
     */
    private static class IdentityHashKey implements Serializable {
        private static final long serialVersionUID = 1L;
        
        /**
         * May be null. Null elements are allowed, and all null keys are equal to each other.
         */
        private Object _object;
        
        public IdentityHashKey(Object ptr) {
            this._object = ptr;
        }
        
        public Object getObject () {return this._object;}
        
        /**
         * Two keys are equal only when they wrap the very same object.
         */
        public boolean equals (Object val) {
            if (val instanceof IdentityHashKey)
            {
                // Reference comparison, so an element's own equals() is never consulted.
                return (this._object == ((IdentityHashKey)val)._object);
            }
            return false;
        }

        /**
         * Hashcode is defined to use the system identity hashcode so that
         * an overridden hashCode of the wrapped object has no bearing on
         * where the key is stored.
         */
        public int hashCode() {
            if (this._object != null)
            {
                return System.identityHashCode(this._object);
                
            }
            // A null element hashes to 0, so at most one null can be stored.
            return 0;
        }        
    }
    
    private static class IdentityHashMapIterator implements Iterator
    {
        private final Iterator m_iterator;
        
        
        IdentityHashMapIterator(Iterator iterator)
        {
            this.m_iterator = iterator;
        }

        public void remove()
        {
            this.m_iterator.remove();
        }

        public boolean hasNext()
        {
            return this.m_iterator.hasNext();
        }

        public Object next()
        {
            Object next = this.m_iterator.next();
            if (next != null)
            {
                // Unwraps the key so callers never see IdentityHashKey.
                return ((IdentityHashKey)next).getObject();
                
            }
            return null;
        }
        
    }

}

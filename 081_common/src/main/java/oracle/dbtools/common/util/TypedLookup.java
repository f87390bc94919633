package oracle.dbtools.common.util;

/**
 * Values looked up by key and given as the type asked for.
 */
public interface TypedLookup {
	/**
	 * @return the key's value converted to the type, null when there is none
	 */
	<V> V get(Object key, Class<V> valueType);
}

package oracle.dbtools.common.stmt.jdbc;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.util.TypedLookup;

/**
 * Result of a call statement.
 * 
 */
public interface BindableCallResults extends ImmutableMap<String, Object>,
		TypedLookup {

	/**
	 * Number of rows affected by data manipulation statements.
	 * 
	 * @return number of rows modified
	 */
	int rowsAffected();

	/**
	 * Keys are outbound parameter names and generated column names.
	 */
	@Override
	Object get(Object key);

	<V> V get(Object key, Class<V> valueType);
}

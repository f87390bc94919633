package oracle.dbtools.common.stmt.jdbc;

import oracle.dbtools.common.immutables.FilteredMap;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.util.PrimitiveTypes;

/**
 * Call results implementation.
 * 
 */
public final class BindableCallResultsImpl extends FilteredMap<String, Object>
		implements BindableCallResults {

	/**
	 * Create map of results for an update.
	 * 
	 * @param rowsAffected
	 *            modifications count
	 * @param results
	 *            outgoing parameters
	 */
	public BindableCallResultsImpl(int rowsAffected,
			ImmutableMap<String, Object> results) {
		super(results);
		this.rowsAffected = rowsAffected;
	}

	/**
	 * Changed rows.
	 */
	private final int rowsAffected;

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Looks up the value for <code>key</code> and converts it using primitive
	 * conversion.
	 * </p>
	 * 
	 */
	@Override
	public <V> V get(Object key, Class<V> valueType) {
		// Fallback to primitives.
		Object value = get(key);
		// Unchecked cast; the conversion decides whether the value fits valueType, and a missing
		// key passes null to it.
		return PrimitiveTypes.valueOf(value, valueType);
	}

	@Override
	public int rowsAffected() {
		// Always 0 for batched calls.
		return rowsAffected;
	}
}

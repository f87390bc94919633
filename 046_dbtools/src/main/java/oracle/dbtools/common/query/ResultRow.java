package oracle.dbtools.common.query;

/**
 * A row of a query's results.
 */
public interface ResultRow {
	/**
	 * @param column the column's position, from 1
	 * @return the column's value as the type, null for a null value
	 */
	<T> T get(int column, Class<T> type);
}

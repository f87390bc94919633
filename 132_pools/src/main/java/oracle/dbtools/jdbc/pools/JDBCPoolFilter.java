package oracle.dbtools.jdbc.pools;

/**
 * Gives a pool the services served alongside it (see {@link JDBCPool#modify()}).
 */
public interface JDBCPoolFilter {
	JDBCPool apply(JDBCPool existing);

	/**
	 * Leaves a pool as it is.
	 */
	JDBCPoolFilter NONE = existing -> existing;
}

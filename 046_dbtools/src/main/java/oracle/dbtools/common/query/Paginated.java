package oracle.dbtools.common.query;

/**
 * A query read one page at a time.
 */
public interface Paginated {
	/**
	 * @return the page asked for, -1 when not paginated
	 */
	long pageOffset();

	/**
	 * @return the rows asked for the page, 0 when not paginated
	 */
	long pageSize();
}

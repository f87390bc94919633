package oracle.dbtools.plugin.api.pagination;

/**
 * How the results of a resource are split into pages.
 */
public enum PaginationStrategy {
	/**
	 * No strategy was chosen: the results are not paginated unless a page size is given.
	 */
	NONE,
	/**
	 * The results are never paginated.
	 */
	NOT_PAGINATED,
	/**
	 * Pages start at an item offset ({@code offset} and {@code limit}).
	 */
	ITEM_OFFSET,
	/**
	 * Pages are numbered ({@code page}).
	 */
	PAGE_OFFSET;

	/**
	 * @return true if the strategy splits results into pages
	 */
	public static boolean paginated(final PaginationStrategy strategy) {
		return strategy == ITEM_OFFSET || strategy == PAGE_OFFSET;
	}
}

package oracle.dbtools.plugin.api.pagination;

/**
 * The paging of one response: which items of the source (read in order, from the page's offset)
 * are shown, and the links to the other pages.
 */
public interface PaginationState {
	/**
	 * The paging of a response that is not paginated: every item shown, no links.
	 */
	PaginationState NOT_PAGINATED = new PaginationState() {
		@Override
		public long offset() {
			return 0L;
		}

		@Override
		public long limit() {
			return 0L;
		}

		@Override
		public boolean showItem(final long position) {
			return true;
		}

		@Override
		public boolean finished() {
			return false;
		}

		@Override
		public String first() {
			return null;
		}

		@Override
		public String next() {
			return null;
		}

		@Override
		public String previous() {
			return null;
		}
	};

	/**
	 * @return the position of the page's first item in the whole collection
	 */
	long offset();

	/**
	 * @return the number of rows asked of the source for the page: the page's size and one more,
	 *         which tells whether a further page exists; 0 when not paginated
	 */
	long limit();

	/**
	 * @param position the item's position in the whole collection
	 * @return true when the item belongs to the page; false marks that the collection goes on
	 *         past the page
	 */
	boolean showItem(long position);

	/**
	 * @return true once an item past the page was seen
	 */
	boolean finished();

	/**
	 * @return the link to the first page, null when not paginated
	 */
	String first();

	/**
	 * @return the link to the next page, null when there is none
	 */
	String next();

	/**
	 * @return the link to the previous page, null on the first page
	 */
	String previous();
}
